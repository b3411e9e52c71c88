/*
 * Fetches one page of the user's favorite items through vela.user.favorites.get and turns the
 * favorite_items array into a list of ProductInfo. get adds page_no and page_size, adds fields
 * only when it is non-null, then dispatches through HttpManager.
 */
package com.garvirio.android.request.favorite;

import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesGetRequest extends VelaJsonObjectRequest {

	public FavoritesGetRequest(RequestResultListener listener){
		super(RequestType.TYPE_USER_FAVORITES_GET,listener);
		setSid();

	}

	public void get(int pageNo, int pageSize, String fields){
		
		addRequiredParam("page_no", pageNo);
		addRequiredParam("page_size", pageSize);
		
		// A null fields value leaves the parameter off entirely rather than sending it empty.
		if(fields != null){
			addRequiredParam("fields", fields);
		}
		
		HttpManager.getInstance().get(this);
	}
	

	/**
	 * Returns the parsed favorite items, or null when the response has no "favorite_items" array.
	 */
	@Override
	protected Object parseSuccessResult(Object content) {
		ArrayList<ProductInfo> list = null;
		try {
			// Content that is not a JSONObject throws ClassCastException here, and the catch turns
			// it into a null result.
			JSONObject info = (JSONObject)content;
			if(info != null){
				list = new ArrayList<ProductInfo>();
				JSONArray jarry = info.optJSONArray("favorite_items");
				if (jarry != null){
					// Entries are parsed in array order, so the list keeps the server's order, and
					// an empty array gives an empty list rather than null.
					for(int i=0;i<jarry.length();i++){
						JSONObject jobj =jarry.optJSONObject(i);
						ProductInfo p = ProductInfo.parseItem(jobj);
						list.add(p);
					}
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected String getRequestMethod() {
		
		return "vela.user.favorites.get";
	}

}
