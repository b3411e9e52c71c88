/*
 * Posts the device uid through HttpManager, unlike the GET used by the other reward requests. The
 * listener gets the reply's claim_status flag as a Boolean.
 */
package com.garvirio.android.request.reward;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
 * Claims the app reward for this device and the logged-in user.
 */
public class RewardClaimRequest extends VelaJsonObjectRequest {

	public RewardClaimRequest(RequestResultListener listener) {
		super(RequestType.TYPE_APPREWARD_CLAIM, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod() {
		return "vela.appreward.claim";
	}

	public void post(String deviceUid) {
		addRequiredParam("device_uid", deviceUid);
		HttpManager.getInstance().post(this);
	}

	/**
	 * {"claim_status":true}
	 */
	@Override
	protected Object parseSuccessResult(Object object) {
		// Starts false, so a reply that is not a JSONObject, or that lacks claim_status, reads as
		// not claimed.
		boolean claimed = false;
		if (object instanceof JSONObject) {
			claimed = ((JSONObject) object).optBoolean("claim_status");
		}
		return Boolean.valueOf(claimed);
	}

}
