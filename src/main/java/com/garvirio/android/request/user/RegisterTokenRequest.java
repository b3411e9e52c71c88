/*
 * Fetches a register token through the shared HTTP manager and returns it as the success result,
 * taken from the reply's register_token field.
 */
package com.garvirio.android.request.user;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class RegisterTokenRequest extends VelaJsonObjectRequest {

    public RegisterTokenRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_REGISTER_TOKEN_GET, listener);
        setSid();
    }

    public void get() {
        HttpManager.getInstance().get(this);
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.register.token.get";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        String registerToken = null;
        try {
            JSONObject jsonObject = (JSONObject) object;
            // A missing field gives an empty string. Null comes only from a failed cast or another
            // exception.
            registerToken = jsonObject.optString("register_token");
        } catch (Exception e) {
            e.printStackTrace();
            registerToken = null;
        }
        return registerToken;
    }

}
