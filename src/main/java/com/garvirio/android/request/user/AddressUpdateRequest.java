/*
 * Updates an address with vela.user.address.update. It sends the same fields as the add request
 * plus address_book_id, and returns the address_book_id found in the reply.
 */
package com.garvirio.android.request.user;

import android.text.TextUtils;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class AddressUpdateRequest extends VelaJsonObjectRequest {

	public AddressUpdateRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_ADDRESS_UPDATE, listener);
		setSid();
	}

	public void get(String address_book_id, String firstname, String lastname, String address_type, String address,
			String address_extra, String city, String state, String country_id, String zone_id, String tax_code_type, String tax_code,
			String postcode, String phone_area_code, String phone_number) {
		// The id is added only when it is non-empty. Without it, the request carries the other
		// fields and no address_book_id.
		if (!TextUtils.isEmpty(address_book_id)) {
			addRequiredParam("address_book_id", address_book_id);
		}
		addRequiredParam("firstname", firstname);
		addRequiredParam("lastname", lastname);
		addRequiredParam("address_type", address_type);
		addRequiredParam("address", address);
		addRequiredParam("address_extra", address_extra);
		addRequiredParam("city", city);
		addRequiredParam("state", state);
		addRequiredParam("country_id", country_id);
		// A null or empty zone_id is replaced with "0" before sending; for example, "" goes out as
		// "0".
		zone_id = TextUtils.isEmpty(zone_id) ? "0" : zone_id;
		addRequiredParam("zone_id", zone_id);
		addRequiredParam("tax_code_type", tax_code_type);
		addRequiredParam("tax_code", tax_code);
		addRequiredParam("postcode", postcode);
		addRequiredParam("phone_area_code", phone_area_code);
		addRequiredParam("phone_number", phone_number);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		String address_book_id = null;
		try {
			JSONObject info = (JSONObject) obj;
			// A missing field gives an empty string, not null. Null is returned only when the
			// reply cannot be cast to JSONObject.
			address_book_id = info.optString("address_book_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address_book_id;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.address.update";
	}
}
