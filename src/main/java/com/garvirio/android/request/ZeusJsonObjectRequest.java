package com.garvirio.android.request;

import com.garvirio.android.match.MatchInterfaceFactory;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base request for the Zeus interface: adds the default params, the signature
 * and builds the url.
 * 
 */
public abstract class ZeusJsonObjectRequest extends BaseJsonObjectRequest {

	public ZeusJsonObjectRequest(RequestType requestType,
			RequestResultListener listener) {
		super(requestType, listener);
	}

	/**
	 * add the default Zeus Param
	 */
	@Override
	protected void addDefaultParams() {
		super.addDefaultParams();
		addRequiredParam("v", "1.1");
		String sid = FileUtil.loadString("pref_sid");
		addRequiredParam("sid", sid);
	}

	/**
	 * generate Signature and add this param
	 */
	@Override
	protected void setSign() {
		// The TreeMap orders params by key, so the signed string is each key followed by its value
		// in key order. For example, {v=1.1, sid=x} gives "sidxv1.1".
		TreeMap<String, String> sortMap = new TreeMap<String, String>(mParams);
		StringBuilder stringBuilder = new StringBuilder(sortMap.size());
		for (Map.Entry<String, String> entry : sortMap.entrySet()) {

			stringBuilder.append(entry.getKey());
			stringBuilder.append(entry.getValue());
		}

		String sig = AppUtil.MD5(stringBuilder.toString()).toUpperCase();
		// The sorted copy was taken before this call, so the new sign value is not part of its own
		// input.
		addOptionalParam("sign", sig);
	}

	/**
	 * build the request url from the Zeus host and the request method
	 */
	@Override
	protected String getUrl() {
		String host = MatchInterfaceFactory.getMatchInterface().getHostZeus();
		String url = host + getRequestMethod();
		return getUrlWithQueryString(url);
	}

	protected void addCountryOptionalParams() {
		addOptionalParam("country", "CHN");
		addOptionalParam("country_code", "CN");
	}
}
