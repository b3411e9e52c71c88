package com.garvirio.android.request.system;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

/**
 * Fetches the country list through vela.sys.countries.get. The parser below returns null for every
 * response.
 */
public class CountryRequest extends VelaJsonObjectRequest {

	private static final ILogger logger = LoggerFactory.getLogger("CountryRequest");

	public CountryRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_COUNTRIES_GET, listener);
		setSid();
	}

	/**
	 * Sends the request without any parameters.
	 */
	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		return null;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.countries.get";
	}
}
