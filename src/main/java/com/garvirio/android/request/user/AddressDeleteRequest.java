/*
 * Removes an address with vela.user.address.remove and returns the reply's delete_status string.
 */
package com.garvirio.android.request.user;

import android.text.TextUtils;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class AddressDeleteRequest extends VelaJsonObjectRequest {

	public AddressDeleteRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_ADDRESS_REMOVE, listener);
		setSid();
	}

	public void get(String address_book_id) {
		// A null or empty id is left out, and the request is then sent without address_book_id.
		if (!TextUtils.isEmpty(address_book_id)) {
			addRequiredParam("address_book_id", address_book_id);
		}
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		// There is no try block here, so a reply that is not a JSONObject throws from this method.
		// A missing delete_status gives an empty string.
		JSONObject info = (JSONObject) obj;
		return info.optString("delete_status");
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.address.remove";
	}
}
