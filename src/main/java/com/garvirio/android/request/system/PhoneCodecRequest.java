/*
 * Fetches the country_phone_codes object with vela.sys.country.phonecodes.get and copies it into a
 * HashMap keyed by country id. It stores that map in AppConfigUtil and also returns it.
 */
package com.garvirio.android.request.system;

import com.garvirio.android.model.PhoneCodec;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;
import com.garvirio.android.util.AppConfigUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PhoneCodecRequest extends VelaJsonObjectRequest {

	public PhoneCodecRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_COUNTRY_PHONECODES_GET, listener);
		setSid();
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object parseSuccessResult(Object obj) {
		HashMap<String, String> phoneCodecMap = null;
		try {
			JSONObject info = (JSONObject) obj;
			JSONObject codes = info.optJSONObject("country_phone_codes");
			phoneCodecMap = new HashMap<String, String>();
			// Each key of the JSON object is a country id and its value is the code. JSON keys are
			// unique, so no entry overwrites another. If country_phone_codes is absent, codes is
			// null and keys() throws, which the catch turns into a null result.
			for (Iterator<String> iter = codes.keys(); iter.hasNext();) {
				String country_id = iter.next();
				String codec_id = codes.optString(country_id);
				PhoneCodec p = new PhoneCodec();
				p.codec_id = codec_id;
				p.country_id = country_id;
				phoneCodecMap.put(country_id, codec_id);
			}
			// The map reaches AppConfigUtil only after the loop has finished, so an exception
			// inside the loop stores nothing.
			AppConfigUtil.getInstance().setPhoneCodecMap(phoneCodecMap);
		} catch (Exception e) {
			e.printStackTrace();
			phoneCodecMap = null;
		}
		return phoneCodecMap;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.country.phonecodes.get";
	}
}
