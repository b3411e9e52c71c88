/*
 * Requests the country list with the vela.sys.countries.get method and turns the reply's countries
 * array into an ArrayList of Country. The constructor binds the request type and listener, get()
 * hands the request to HttpManager, and parseSuccessResult builds the list.
 */
package com.garvirio.android.request.system;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.Country;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the country list through vela.sys.countries.get, as an ArrayList of Country.
 */
public class CountryRequest extends VelaJsonObjectRequest {

	private static final ILogger logger = LoggerFactory.getLogger("CountryRequest");

	public CountryRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_COUNTRIES_GET, listener);
		setSid();
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		ArrayList<Country> countries = new ArrayList<Country>();
		// A missing countries key leaves list null, and the loop's null check then gives an empty
		// list instead of throwing.
		JSONArray list = ((JSONObject) obj).optJSONArray("countries");
		for (int i = 0; list != null && i < list.length(); i++) {
			countries.add(new Country(list.optJSONObject(i)));
		}
		return countries;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.countries.get";
	}
}
