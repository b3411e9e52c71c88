package com.garvirio.android.request.reward;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
 * Reads the app reward's status for this device and user: 0 = not yet claimed. The result is
 * never null.
 */
public class RewardStatusRequest extends VelaJsonObjectRequest {

	/** Returned when the reply holds no status, so nothing is claimed. */
	private static final int STATUS_UNKNOWN = -1;

	public RewardStatusRequest(RequestResultListener listener) {
		super(RequestType.TYPE_APPREWARD_REWARD_STATUS, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod() {
		return "vela.appreward.status.get";
	}

	public void get(String deviceUid) {
		addRequiredParam("device_uid", deviceUid);
		HttpManager.getInstance().get(this);
	}

	/**
	 * {"reward_status":0}
	 */
	@Override
	protected Object parseSuccessResult(Object object) {
		int status = STATUS_UNKNOWN;
		if (object instanceof JSONObject) {
			status = ((JSONObject) object).optInt("reward_status", STATUS_UNKNOWN);
		}
		return Integer.valueOf(status);
	}

}
