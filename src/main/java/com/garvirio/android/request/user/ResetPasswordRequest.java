/*
 * Sends the password-forget call for one email through the shared HTTP manager and reads the reply
 * the way login does. A non-empty session key is stored and returned. Otherwise the empty key, or
 * null on failure, is returned. No device registration, favorites upload or intent follows.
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

import org.json.JSONObject;

public class ResetPasswordRequest extends VelaJsonObjectRequest {

    private static final ILogger logger = LoggerFactory.getLogger("ResetPasswordRequest");

    public ResetPasswordRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_PASSWORD_FORGET, listener);
        setSid();
    }

    public void get(String email) {
        addRequiredParam("email", email);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        String sessionKey = null;
        try {
            JSONObject jsonObject = (JSONObject) object;
            // A missing key gives an empty string, so storage is skipped and the empty string is
            // the result.
            sessionKey = jsonObject.optString("sessionkey");
            if (!TextUtils.isEmpty(sessionKey)) {
                AppUtil.handleSessionKey(1, sessionKey);
            }
            logger.v("sessionKey: " + (TextUtils.isEmpty(sessionKey) ? "" : "***"));
        } catch (Exception e) {
            e.printStackTrace();
            sessionKey = null;
        }
        return sessionKey;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.password.forget";
    }
}
