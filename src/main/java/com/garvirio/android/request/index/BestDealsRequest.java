/*
 * Fetches the home page's best-deals products. get adds the optional field list and hands this
 * request to the shared HttpManager. The response later comes back through parseSuccessResult,
 * which turns the "best_deals_items" array into a list of ProductInfo.
 */
package com.garvirio.android.request.index;

import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页best deals
 */
public class BestDealsRequest extends VelaJsonObjectRequest{

	public BestDealsRequest(RequestResultListener listener) {
		super(RequestType.TYPE_INDEX_BESTDEALS_GET, listener);
		setSid();
	}

	public void get(String fields){
		// Only null is filtered here, so an empty string is still sent as "fields".
		if(fields != null){
			addRequiredParam("fields", fields);
		}

		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		ArrayList<ProductInfo> result = null;
		try {
			JSONObject jsonObject = (JSONObject) obj;
			JSONArray array = jsonObject.optJSONArray("best_deals_items");

			// A response without "best_deals_items" leaves array null, so length() throws and the
			// catch below returns null instead of an empty list.
			result = new ArrayList<ProductInfo>(array.length());
			JSONObject item = null;
			for (int i = 0; i < array.length(); i++) {
				item = array.optJSONObject(i);
				result.add(ProductInfo.parseItem(item));
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.index.bestdeals.get";
	}

}
