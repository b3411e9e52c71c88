/*
 * Reads three sort lists from the sorts object of a vela.sys.sorts.get reply. Each list is saved
 * as a JSON string through FileUtil under its own key, and the method returns true once all three
 * are written.
 */
package com.garvirio.android.request.system;

import com.garvirio.android.request.VelaJsonObjectRequest;
import com.garvirio.android.util.FileUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysSortsRequest extends VelaJsonObjectRequest {

	@Override
	protected Object parseSuccessResult(Object obj) {
		boolean result = false;
		try {
			JSONObject info = (JSONObject) obj;
			// The get* calls throw when a key is missing. So nothing is saved unless sorts and all
			// three arrays are present, and in that case the result stays false.
			JSONObject sorts = info.getJSONObject("sorts");
			JSONArray nsSorts = sorts.getJSONArray("ns_sorts");
			JSONArray cateSorts = sorts.getJSONArray("category_sorts");
			JSONArray searchSorts = sorts.getJSONArray("search_sorts");
			
			FileUtil.saveString("ns_sorts", nsSorts.toString());
			FileUtil.saveString("category_sorts", cateSorts.toString());
			FileUtil.saveString("search_sorts", searchSorts.toString());
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.sorts.get";
	}

	protected SysSortsRequest() {
		super(null, null);
	}

	public static class SortItem implements Serializable {
		public String text;
		public String code;

		public SortItem(String text, String code) {
			this.text = text;
			this.code = code;
		}
	}
}
