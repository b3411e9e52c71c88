/*
 * Logs in with a Facebook profile through vela.user.social.login and returns the session key from
 * the reply. Along the way it stores the key, uploads local favorites, saves any sid and sends the
 * login intent.
 */
package com.garvirio.android.request.user;

import android.text.TextUtils;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;
import com.garvirio.android.util.LocalFavorites;

import org.json.JSONObject;

public class FacebookBindingRequest extends VelaJsonObjectRequest {

	private static final ILogger logger = LoggerFactory.getLogger("FacebookBindingRequest");

	public FacebookBindingRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_SOCIAL_LOGIN, listener);
		setSid();
	}

	public void get(String user_profile) {
		addRequiredParam("provider", "facebook");
		addRequiredParam("user_profile", user_profile);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		String key = null;
		try {
			JSONObject info = (JSONObject) obj;
			key = info.optString("sessionkey");
			// Only a non-empty key is stored through AppUtil.handleSessionKey and followed by the
			// favorites upload. The logs record only whether the key and the sid arrived, not
			// their values.
			if (!TextUtils.isEmpty(key)) {
				AppUtil.handleSessionKey(AppUtil.getAppContext(), 1, key);
				LocalFavorites.getInstance().upload();
			}
			logger.v("sessionkey received = " + !TextUtils.isEmpty(key));
			String sid = info.optString("sid");
			if (!TextUtils.isEmpty(sid)) {
				FileUtil.saveString("pref_sid", sid);
			}
			logger.v("sid received = " + !TextUtils.isEmpty(sid));
			// This runs even when no session key came back. The method then returns an empty
			// string, and it returns null only if an exception is caught.
			AppUtil.sendLoginIntent();
		} catch (Exception e) {
			e.printStackTrace();
			key = null;
		}
		return key;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.social.login";
	}
}
