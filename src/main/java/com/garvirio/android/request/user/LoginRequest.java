/*
 * Sends the user login call with an email and password through the shared HTTP manager, and turns
 * the JSON reply into the session key it returns. When the key is not empty, three steps run in
 * order: the key is stored, the device is registered and local favorites are uploaded. A login
 * intent is sent even when the key is empty. Any failure inside the parse returns null.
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
import com.garvirio.android.util.LocalFavorites;

import org.json.JSONObject;

public class LoginRequest extends VelaJsonObjectRequest {

    private static final ILogger logger = LoggerFactory.getLogger("LoginRequest");

    public LoginRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_LOGIN, listener);
        setSid();
    }

    public void get(String email, String passwd) {
        addRequiredParam("email", email);
        addRequiredParam("pwd", passwd);

        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        String sessionKey = null;
        try {
            JSONObject jsonObject = (JSONObject) object;
            // optString returns an empty string rather than null when the field is missing, so the
            // emptiness check below covers both a missing key and an empty one.
            sessionKey = jsonObject.optString("sessionkey");
            if (!TextUtils.isEmpty(sessionKey)) {
                AppUtil.handleSessionKey(AppUtil.getAppContext(), 1, sessionKey);
                AppUtil.registerDevice(AppUtil.getAppContext());
                LocalFavorites.getInstance().upload();
            }
            logger.v("sessionKey = " + (TextUtils.isEmpty(sessionKey) ? "" : "***"));
            AppUtil.sendLoginIntent();
        } catch (Exception e) {
            // A reply that is not a JSONObject, or a failure in any step above, gives null even if
            // a key had already been read.
            e.printStackTrace();
            sessionKey = null;
        }
        return sessionKey;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.login";
    }
}
