package com.garvirio.android.request.reward;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
 * Asks whether this device should be told about the app reward. The result is never null.
 */
public class RewardPromptRequest extends VelaJsonObjectRequest {

	public RewardPromptRequest(RequestResultListener listener) {
		super(RequestType.TYPE_APPREWARD_IS_SHOW_REWARDS_PROMPT, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod() {
		return "vela.appreward.prompt.get";
	}

	public void get(String deviceUid) {
		addRequiredParam("device_uid", deviceUid);
		HttpManager.getInstance().get(this);
	}

	/**
	 * {"is_show_prompt":true}; anything else reads as false.
	 */
	@Override
	protected Object parseSuccessResult(Object object) {
		boolean isShow = false;
		if (object instanceof JSONObject) {
			isShow = ((JSONObject) object).optBoolean("is_show_prompt");
		}
		return Boolean.valueOf(isShow);
	}

}
