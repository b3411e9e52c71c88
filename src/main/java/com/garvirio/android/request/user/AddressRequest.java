/*
 * Loads one address by address_book_id with vela.user.address.get and turns the reply's address
 * object into an Address.
 */
package com.garvirio.android.request.user;

import com.garvirio.android.model.Address;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class AddressRequest extends VelaJsonObjectRequest {

	public AddressRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_ADDRESS_GET, listener);
		setSid();
	}

	public void get(String address_book_id) {
		addRequiredParam("address_book_id", address_book_id);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		Address address = null;
		try {
			JSONObject info = (JSONObject) obj;
			JSONObject addressObject = info.optJSONObject("address");
			// A missing or non-object address leaves the result null. A reply of another type also
			// gives null through the catch, so the caller gets null, never an empty Address.
			if (addressObject != null) {
				address = new Address(addressObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.address.get";
	}
}
