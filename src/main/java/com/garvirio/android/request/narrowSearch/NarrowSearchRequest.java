/*
 * Builds a filtered product search request and turns its JSON reply into a NarrowSearchResult. The
 * caller constructs it with a listener and calls get, which adds the query parameters and hands
 * the request to the shared HttpManager. parseSuccessResult then turns the reply into attribute
 * groups, each holding its selectable values, along with the product list and the total count.
 */
package com.garvirio.android.request.narrowSearch;

import com.garvirio.android.model.NarrowCategory;
import com.garvirio.android.model.NarrowSearchResult;
import com.garvirio.android.model.ProductInfo;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NarrowSearchRequest extends VelaJsonObjectRequest {

	public NarrowSearchRequest(RequestResultListener listener) {
		
		super(RequestType.TYPE_NS_DETAIL_GET, listener);

		setSid();

	}

	/**
	 * is_contain_oos and is_recommond_first are sent as false on every call. attributes and fields
	 * are added only when they are non-null, so passing null leaves those parameters out of the
	 * request.
	 */
	public void get(String cid, int pageNo, int pageSize, String attributes,
			String sortBy, boolean isHD, String fields) {

		addRequiredParam("cid", cid);

		addRequiredParam("page_no", pageNo);

		addRequiredParam("page_size", pageSize);

		addRequiredParam("sort_by", sortBy);

		addRequiredParam("is_hd", isHD);
		
		addRequiredParam("is_contain_oos", false);
		
		addRequiredParam("is_recommond_first", false);

		if (attributes != null) {

			addRequiredParam("selected_attributes", attributes);

		}

		if (fields != null) {

			addRequiredParam("fields", fields);

		}

		HttpManager.getInstance().get(this);

	}

	@Override
	protected String getRequestMethod() {

		return "vela.ns.detail.get";
	}

	@Override
	protected Object parseSuccessResult(Object object) {

		NarrowSearchResult result = new NarrowSearchResult();
		
		try {

			JSONObject info = (JSONObject) object;

			if (info != null) {

				JSONObject obj = info.optJSONObject("attributeGroup");

				if (obj != null) {

					// Each key of attributeGroup becomes one top-level NarrowCategory. The key
					// itself is not stored; only the group and attributesTitle fields of its value
					// are kept.
					Iterator<String> iter = obj.keys();

					while (iter.hasNext()) {

						JSONObject infoItem = obj.optJSONObject(iter.next());

						NarrowCategory item = new NarrowCategory();

						item.group = infoItem.optString("group", "");

						item.display_text = infoItem
								.optString("attributesTitle", "");

						JSONArray subList = infoItem
								.optJSONArray("attributesValuesList");

						if (subList != null) {

							// Every entry of attributesValuesList becomes a child NarrowCategory.
							// When a field is missing, count falls back to the text "0" and the
							// other fields fall back to empty strings.
							for (int j = 0, len = subList.length(); j < len; j++) {

								JSONObject arrayItem = (JSONObject) subList.get(j);

								NarrowCategory subItem = new NarrowCategory();

								subItem.cid = arrayItem.optString(
										"attr_value_id", "");

								subItem.count = arrayItem.optString("count", "0");

								subItem.display_text = arrayItem.optString(
										"attributesValuesTitle", "");

								subItem.group = arrayItem.optString(
										"attr_value_key", "");

								subItem.key = arrayItem.optString(
										"attributesValuesId", "");

								item.subItemList.add(subItem);

							}

						}

						result.resultList.add(item);

					}

				}

				// An exception anywhere in parsing is caught below, and the partly filled result
				// is still returned. Groups and products parsed before the failure are kept.
				JSONArray jsonArray = info.optJSONArray("productInfo");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					ProductInfo productInfo = ProductInfo
							.parseItem(jsonObject);
					result.productItems.add(productInfo);
				}
				
				result.total = info.optString("total");
				
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
	

}
