/*
 * Registers the device with vela.sys.device.register. get() adds six required parameters (device
 * uid, token, OS, OS version, name and timezone) and hands the request to HttpManager, and
 * parseSuccessResult reduces the reply to a boolean taken from its save_status field.
 */
package com.garvirio.android.request.system;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class DeviceRequest extends VelaJsonObjectRequest {

	private static final ILogger logger = LoggerFactory.getLogger("DeviceRequest");

	public DeviceRequest() {
		this(null);
	}

	public DeviceRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_DEVICE_REGISTER, listener);
		setSid();
	}

	public void get(String device_uid, String device_token, String device_os, String device_version, String device_name, String timezone) {
		addRequiredParam("device_uid", device_uid);
		addRequiredParam("device_token", device_token);
		addRequiredParam("device_os", device_os);
		addRequiredParam("device_version", device_version);
		addRequiredParam("device_name", device_name);
		addRequiredParam("timezone", timezone);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		boolean result = false;
		try {
			JSONObject info = (JSONObject) obj;
			String save_status = info.optString("save_status");
			// The check ignores case, so "OK" and "ok" both count as success. Any other value
			// gives false and is logged, including the empty string that optString returns for a
			// missing field.
			if ("ok".equalsIgnoreCase(save_status)) {
				result = true;
			} else {
				logger.d("save_status:" + save_status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.device.register";
	}
}
