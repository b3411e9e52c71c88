/*
 * Removes items from the user's favorites through vela.user.favorite.remove and parses the reply
 * into a FavoriteRemoveStatus. It follows the same steps as the add request: construct it, then
 * call removeItem for one id or removeItems for an already joined id string. Either call
 * dispatches through HttpManager.
 */
package com.garvirio.android.request.favorite;

import com.garvirio.android.model.FavoriteRemoveStatus;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class FavoriteRemoveRequest extends VelaJsonObjectRequest{

	public FavoriteRemoveRequest(){
		this(null);
	}
	
	public FavoriteRemoveRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_FAVORITE_REMOVE, listener);
		
		setSid();

	}
	
	public void removeItem(String pid){
		addRequiredParam("item_id", pid);
		HttpManager.getInstance().get(this);
	}
	
	public void removeItems(String pid){
		addRequiredParam("item_ids", pid);
		HttpManager.getInstance().get(this);
	}

	/**
	{"favorite_times":0,"delete_status":true}
	 */
	@Override
	protected Object parseSuccessResult(Object content) {
		JSONObject info = (JSONObject)content;
		FavoriteRemoveStatus faRemoveStatus = new FavoriteRemoveStatus();
		// Absent keys read as 0 and false, so an empty reply object reports delete_status false
		// instead of throwing.
		faRemoveStatus.favorite_times = info.optInt("favorite_times");
		faRemoveStatus.delete_status = info.optBoolean("delete_status");
		return faRemoveStatus;
	}

	@Override
	protected String getRequestMethod() {
		
		return "vela.user.favorite.remove";
	}
	
}
