/*
 * Sends a profile update through the shared HTTP manager and returns the reply's nested user
 * object parsed into a User. Three get overloads all lead to the five-argument one. That method
 * always sends the first and last name, and adds gender, describes and company only when each is
 * non-empty.
 */
package com.garvirio.android.request.user;

import android.text.TextUtils;

import com.garvirio.android.model.User;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class UserProfileUpdateRequest extends VelaJsonObjectRequest {

    public UserProfileUpdateRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_PROFILE_UPDATE, listener);
        setSid();
    }

    /**
     * Sends empty strings for both name fields. Only the company is added as an optional
     * parameter.
     */
    public void get(String company) {
        get("", "", null, null, company);
    }

    /**
     * Sends the names and gender. Describes and company are null, so they are left out.
     */
    public void get(String firstName, String lastName, String gender) {
        get(firstName, lastName, gender, null, null);
    }

    public void get(String firstName, String lastName, String gender, String describes,
            String company) {

        addRequiredParam("firstname", firstName);
        addRequiredParam("lastname", lastName);

        // TextUtils.isEmpty treats null and "" alike, so either value drops the parameter.
        if (!TextUtils.isEmpty(gender)) {
            addOptionalParam("gender", gender);
        }
        if (!TextUtils.isEmpty(describes)) {
            addOptionalParam("describes", describes);
        }
        if (!TextUtils.isEmpty(company)) {
            addOptionalParam("company", company);
        }
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        JSONObject jsonObject = (JSONObject) object;
        jsonObject = jsonObject.optJSONObject("user");
        return User.parseJsonObject(jsonObject);
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.profile.update";
    }

}
