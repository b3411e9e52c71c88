/*
 * Sends a user registration call through the shared HTTP manager. It carries the email and
 * password, a confirmation copy of each, a register token, a default country id and a privacy flag
 * that is always true. When the reply holds a non-empty session key, the key is stored and local
 * favorites are uploaded. Unlike login, no device registration or login intent follows. The result
 * is the key, or null when the parse fails.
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

public class RegisterRequest extends VelaJsonObjectRequest {

    private static final ILogger logger = LoggerFactory.getLogger("RegisterRequest");

    public RegisterRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_REGISTER, listener);
        setSid();
    }

    public void get(String email, String conformEmail, String passwd, String confirmPasswd,
            String registerToken, String defaultCountryId) {

        addRequiredParam("email", email);
        addRequiredParam("confirm_email", conformEmail);
        addRequiredParam("pwd", passwd);
        addRequiredParam("confirm_pwd", confirmPasswd);
        addRequiredParam("agree_privacy", true);// 是否同意隐私权 true:同意
        addRequiredParam("register_token", registerToken);
        addRequiredParam("default_country_id", defaultCountryId);// 国家ID

        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        String sessionKey = null;
        try {
            JSONObject jsonObject = (JSONObject) object;
            // A missing field gives an empty string, so the storage step is skipped and the empty
            // string, not null, is returned.
            sessionKey = jsonObject.optString("sessionkey");
            if (!TextUtils.isEmpty(sessionKey)) {
                AppUtil.handleSessionKey(1, sessionKey);
                LocalFavorites.getInstance().upload();
            }
            logger.v("sessionKey = " + (TextUtils.isEmpty(sessionKey) ? "" : "***"));
        } catch (Exception e) {
            // A failed cast or any failure in storing the key or uploading favorites gives null,
            // even after a key was read.
            e.printStackTrace();
            sessionKey = null;
        }
        return sessionKey;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.register";
    }

}
