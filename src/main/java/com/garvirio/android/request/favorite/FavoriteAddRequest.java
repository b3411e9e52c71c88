/*
 * Adds items to the user's favorites through the vela.user.favorite.add method and turns the reply
 * into a FavoriteAddStatus. The constructor sets the request type and calls setSid. addItem or
 * addItems then attaches the id and hands the request to the shared HttpManager.
 */
package com.garvirio.android.request.favorite;

import com.garvirio.android.model.FavoriteAddStatus;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class FavoriteAddRequest extends VelaJsonObjectRequest{

	public FavoriteAddRequest(){
		this(null);
	}
	
	public FavoriteAddRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_FAVORITE_ADD, listener);
		
		setSid();

	}
	
	public void addItem(String pid){
		addRequiredParam("item_id", pid);
		HttpManager.getInstance().get(this);
	}
	
	/**
	 * Sends the string unchanged as item_ids, so several ids must already be joined by the caller.
	 */
	public void addItems(String pid){
		addRequiredParam("item_ids", pid);
		HttpManager.getInstance().get(this);
	}

	/**
	{"favorite_times":1,"add_status":true}
	 */
	@Override
	protected Object parseSuccessResult(Object content) {
		JSONObject info = (JSONObject)content;
		FavoriteAddStatus favoriteAddStatus = new FavoriteAddStatus();
		// A missing key gives 0 or false here rather than an error.
		favoriteAddStatus.favorite_times = info.optInt("favorite_times");
		favoriteAddStatus.add_status = info.optBoolean("add_status");
		return favoriteAddStatus;
	}

	@Override
	protected String getRequestMethod() {
		
		return "vela.user.favorite.add";
	}
	
}
