/*
 * Fetches a page of the user's addresses with vela.user.addresses.get, and the RequestType given
 * to the constructor chooses both the query and the parsing. The bill types send address_type
 * bill, and the format types send format_address true. parseSuccessResult then reads
 * billing_addresses or shipping_addresses, into Address objects for the plain types or into
 * AddressFormat objects for the format types. get() and the parse branch on the same stored type,
 * so each instance serves one kind of list.
 */
package com.garvirio.android.request.user;

import com.garvirio.android.model.Address;
import com.garvirio.android.model.AddressFormat;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressesRequest extends VelaJsonObjectRequest {

	/**
	 * get() and the parse steps branch on this field; it is set once, in the constructor.
	 */
	private RequestType mRequestType;

	public AddressesRequest(RequestType requestType, RequestResultListener listener) {
		super(requestType, listener);
		setSid();
		this.mRequestType = requestType;
	}

	/**
	 * start is sent unchanged as page_no, and size as page_size. For
	 * TYPE_USER_SHIP_FORMAT_ADDRESSES_GET the request carries address_type ship and format_address
	 * true. Any type that is neither a bill type nor a format type falls back to ship and false.
	 */
	public void get(int start, int size) {
		if (this.mRequestType == RequestType.TYPE_USER_BILL_ADDRESSES_GET || this.mRequestType == RequestType.TYPE_USER_BILL_FORMAT_ADDRESSES_GET) {
			addRequiredParam("address_type", "bill");
		} else {
			addRequiredParam("address_type", "ship");
		}
		if (this.mRequestType == RequestType.TYPE_USER_BILL_FORMAT_ADDRESSES_GET || this.mRequestType == RequestType.TYPE_USER_SHIP_FORMAT_ADDRESSES_GET) {
			addRequiredParam("format_address", true);
		} else {
			addRequiredParam("format_address", false);
		}
		addRequiredParam("page_no", start);
		addRequiredParam("page_size", size);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		Object result;
		switch (mRequestType) {
		case TYPE_USER_BILL_ADDRESSES_GET:
		case TYPE_USER_SHIP_ADDRESSES_GET:
			result = parseAddress(obj);
			break;
		case TYPE_USER_BILL_FORMAT_ADDRESSES_GET:
		case TYPE_USER_SHIP_FORMAT_ADDRESSES_GET:
			result = parseFormatAddress(obj);
			break;
		// Types other than the four address types return null, although get() still sent a ship
		// request for them.
		default:
			result = null;
			break;
		}
		return result;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.addresses.get";
	}

	private Object parseAddress(Object obj) {
		try {
			ArrayList<Address> addresses = new ArrayList<Address>();
			JSONObject info = (JSONObject) obj;
			JSONArray arrAddress;
			if (mRequestType == RequestType.TYPE_USER_BILL_ADDRESSES_GET) {
				arrAddress = info.optJSONArray("billing_addresses");
			} else {
				arrAddress = info.optJSONArray("shipping_addresses");
			}
			// A missing array gives null, while an empty array gives an empty list, so the two
			// cases differ. An element that is not a JSONObject makes the cast throw, and the
			// catch then returns null for the whole page.
			if (arrAddress != null) {
				for (int i = 0; i < arrAddress.length(); i++) {
					JSONObject objItem = (JSONObject) arrAddress.opt(i);
					if (objItem != null) {
						Address address = new Address(objItem);
						addresses.add(address);
					}
				}
				return addresses;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	private Object parseFormatAddress(Object obj) {
		try {
			ArrayList<AddressFormat> formatAddressList = new ArrayList<AddressFormat>();
			JSONObject info = (JSONObject) obj;
			JSONArray arrFormatAddress;
			if (mRequestType == RequestType.TYPE_USER_BILL_FORMAT_ADDRESSES_GET) {
				arrFormatAddress = info.optJSONArray("billing_addresses");
			} else {
				arrFormatAddress = info.optJSONArray("shipping_addresses");
			}
			if (arrFormatAddress != null) {
				for (int i = 0; i < arrFormatAddress.length(); i++) {
					AddressFormat formatAddress = new AddressFormat();
					JSONObject objItem = (JSONObject) arrFormatAddress.opt(i);
					if (objItem != null) {
						// The fields are copied one by one. Missing strings become empty strings,
						// and a missing is_valid becomes false.
						formatAddress.address_book_id = objItem.optString("address_book_id");
						formatAddress.address_type = objItem.optString("address_type");
						formatAddress.full_name = objItem.optString("full_name");
						formatAddress.full_address = objItem.optString("full_address");
						formatAddress.full_address_extra = objItem.optString("full_address_extra");
						formatAddress.country_title = objItem.optString("country_title");
						formatAddress.full_phone = objItem.optString("full_phone");
						formatAddress.single_line_address = objItem.optString("single_line_address");
						formatAddress.is_valid = objItem.optBoolean("is_valid");
						formatAddressList.add(formatAddress);
					}
				}
				return formatAddressList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
}
