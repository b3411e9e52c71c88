/*
 * Adds an address with vela.user.address.add. get() adds fourteen required parameters and hands
 * the request to HttpManager, and parseSuccessResult returns the new address_book_id from the
 * reply.
 */
package com.garvirio.android.request.user;

import android.text.TextUtils;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class AddressAddRequest extends VelaJsonObjectRequest {

	public AddressAddRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_ADDRESS_ADD, listener);
		setSid();
	}

	public void get(String firstname, String lastname, String address_type, String address, String address_extra,
			String city, String state, String country_id, String zone_id, String tax_code_type, String tax_code, String postcode,
			String phone_area_code, String phone_number) {
		addRequiredParam("firstname", firstname);
		addRequiredParam("lastname", lastname);
		addRequiredParam("address_type", address_type);
		addRequiredParam("address", address);
		addRequiredParam("address_extra", address_extra);
		addRequiredParam("city", city);
		addRequiredParam("state", state);
		addRequiredParam("country_id", country_id);
		// A null or empty zone_id is sent as "0", so the request always carries a zone. For
		// example, "" becomes "0", while "12" is sent as is.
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
			// optString returns an empty string when the id is missing. The result is therefore
			// null only if the reply is not a JSONObject.
			address_book_id = info.optString("address_book_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address_book_id;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.address.add";
	}
}
