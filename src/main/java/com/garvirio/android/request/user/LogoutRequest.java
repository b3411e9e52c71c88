/*
 * Sends the user logoff call, which adds no parameters of its own, through the shared HTTP
 * manager. The reply object is passed back unchanged as the success result.
 */
package com.garvirio.android.request.user;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

public class LogoutRequest extends VelaJsonObjectRequest {

    public LogoutRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_LOGOFF, listener);
        setSid();
    }

    public void get() {
        HttpManager.getInstance().get(this);
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.logoff";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return object;
    }
}
