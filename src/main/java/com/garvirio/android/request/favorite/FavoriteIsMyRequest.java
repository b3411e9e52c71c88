/*
 * Asks through vela.user.favorite.isMy whether one item is among the user's favorites, and parses
 * the reply into an IsMyFavorite. The constructor sets the type and calls setSid, and get adds
 * item_id and dispatches through HttpManager.
 */
package com.garvirio.android.request.favorite;

import com.garvirio.android.model.IsMyFavorite;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class FavoriteIsMyRequest extends VelaJsonObjectRequest {
	
	public FavoriteIsMyRequest(RequestResultListener listener){
		super(RequestType.TYPE_USER_FAVORITE_ISMY,listener);
		setSid();

	}

	public void 	get(String pid){
		this.addRequiredParam("item_id", pid);
		HttpManager.getInstance().get(this);
	}
	
	/** keyname="favorite_times" keyvalue="2" 
	 * keyname="is_favorited" keyvalue="true" */
	@Override
	protected Object parseSuccessResult(Object content) {
		JSONObject info = (JSONObject)content;
		IsMyFavorite isMyFavorite = new IsMyFavorite();
		// optInt and optBoolean give 0 and false for absent keys, so a reply without is_favorited
		// reads as not favorited.
		isMyFavorite.favorite_times = info.optInt("favorite_times");
		isMyFavorite.is_favorited = info.optBoolean("is_favorited");
		return isMyFavorite;
	}
	
	@Override
	protected String getRequestMethod() {
		return "vela.user.favorite.isMy";
	}

}
