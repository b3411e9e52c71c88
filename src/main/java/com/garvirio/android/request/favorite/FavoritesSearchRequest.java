/*
 * Looks up favorite item ids through the /favorites/search method and returns the ids from
 * favorites_item_ids as a HashSet of strings. The session key is read from
 * AppUtil.handleSessionKey once, in the constructor. get then adds itemIds and dispatches through
 * HttpManager.
 */
package com.garvirio.android.request.favorite;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusJsonObjectRequest;
import com.garvirio.android.util.AppUtil;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesSearchRequest extends ZeusJsonObjectRequest{

	public FavoritesSearchRequest(RequestResultListener listener) {
		super(RequestType.TYPE_FAVORITES_SEARCH, listener);

		addRequiredParam("sessionkey", AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null));
	}// FavoritesSearchRequest

	public void get(String pidList) {
		addRequiredParam("itemIds", pidList);
		HttpManager.getInstance().get(this);
	}// get

	@Override
	protected Object parseSuccessResult(Object content) {
		
		HashSet<String> pidList = null;
		JSONObject object = null;
		try {
			object = (JSONObject)content;
			// getJSONArray throws when favorites_item_ids is missing, and the catch then returns
			// null, so callers see null rather than an empty set.
			JSONArray array = object.getJSONArray("favorites_item_ids");
			pidList = new HashSet<String>(array.length());
			for(int i = 0; i < array.length(); i++){
				// The set drops repeats: ids a, a, b give two entries.
				pidList.add(array.optString(i));
			}// for
		} catch (JSONException e) {
			e.printStackTrace();
			pidList = null;
		}// JSONException
		
		return pidList;
		
	}// parseSuccessResult

	@Override
	protected String getRequestMethod() {
		return "/favorites/search";
	}// getRequestMethod
}// FavoritesSearchRequest
