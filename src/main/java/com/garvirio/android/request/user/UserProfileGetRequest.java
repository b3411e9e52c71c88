/*
 * Fetches the user profile through the shared HTTP manager and turns the reply's nested user
 * object into a User model, which becomes the success result.
 */
package com.garvirio.android.request.user;

import com.garvirio.android.model.User;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class UserProfileGetRequest extends VelaJsonObjectRequest {

    public UserProfileGetRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_PROFILE_GET, listener);
        setSid();
    }

    public void get() {
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        JSONObject jsonObject = (JSONObject) object;
        // There is no try block here, so a reply that is not a JSONObject throws out of this
        // method. A missing user field gives null, and that null is passed on to
        // User.parseJsonObject.
        jsonObject = jsonObject.optJSONObject("user");
        return User.parseJsonObject(jsonObject);
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.profile.get";
    }

}
