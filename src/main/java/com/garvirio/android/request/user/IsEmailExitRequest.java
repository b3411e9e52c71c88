/*
 * Asks vela.user.isExists whether an email is registered and returns the is_exist flag as a
 * Boolean.
 */
package com.garvirio.android.request.user;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class IsEmailExitRequest extends VelaJsonObjectRequest {

	public IsEmailExitRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_IS_EXISTS, listener);
		setSid();
	}

	public void get(String email) {
		addRequiredParam("email", email);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		Boolean result = null;
		try {
			JSONObject info = (JSONObject) obj;
			// A missing flag reads as false. The result stays null only when the reply is not a
			// JSONObject and the catch is taken.
			result = info.optBoolean("is_exist");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.isExists";
	}
}
