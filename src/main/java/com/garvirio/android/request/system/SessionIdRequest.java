/*
 * Obtains a session id with vela.sys.sessionid.get, saves it under pref_sid through FileUtil and
 * returns it. Unlike the other requests here, its constructor does not call setSid().
 */
package com.garvirio.android.request.system;

import android.text.TextUtils;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;
import com.garvirio.android.util.FileUtil;

import org.json.JSONObject;

public class SessionIdRequest extends VelaJsonObjectRequest {

	public SessionIdRequest() {
		this(null);
	}

	public SessionIdRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_SID_GET, listener);
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		try {
			JSONObject info = (JSONObject) obj;
			String sid = info.optString("sid");
			// An empty or missing sid is neither saved nor returned. The method then falls through
			// to return null.
			if (!TextUtils.isEmpty(sid)) {
				FileUtil.saveString("pref_sid", sid);
				return sid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.sessionid.get";
	}
}
