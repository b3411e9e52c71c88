/*
 * Static shortcuts that configure and start common requests: a session-id fetch only when none is
 * stored, and three lookup lists held in the permanent cache.
 */
package com.garvirio.android.request;

import android.content.Context;
import android.text.TextUtils;

import com.garvirio.android.request.system.CountryRequest;
import com.garvirio.android.request.system.KnowledgeRequest;
import com.garvirio.android.request.system.PhoneCodecRequest;
import com.garvirio.android.request.system.SessionIdRequest;
import com.garvirio.android.util.FileUtil;

public class RequestUtil {
    public static boolean getSessionId(Context context,
            RequestResultListener listener) {
        boolean hasSession = true;
        // Same preference key that VelaJsonObjectRequest.setSid reads; an empty or missing value
        // counts as no session.
        String sid = FileUtil.loadString(context, "pref_sid");
        if (TextUtils.isEmpty(sid)) {
            hasSession = false;
            SessionIdRequest sessionIdRequest = new SessionIdRequest(listener);
            sessionIdRequest.get();
        }
        // true means an id was already stored and nothing was sent; false means a SessionIdRequest
        // was started with the given listener.
        return hasSession;
    }

    public static void getCountryList(RequestResultListener listener) {
        CountryRequest countryRequest = new CountryRequest(listener);
        // The permanent cache gives a positive max age, so HttpManager caches the response under
        // the stable-parameter key.
        countryRequest.setPermanentCache();
        countryRequest.get();
    }

    public static void getPhoneCodesList(RequestResultListener listener) {
        PhoneCodecRequest phoneCodecRequest = new PhoneCodecRequest(listener);
        phoneCodecRequest.setPermanentCache();
        phoneCodecRequest.get();
    }

    public static void getKnowledgeUrlList(RequestResultListener listener) {
        KnowledgeRequest knowledgeRequest = new KnowledgeRequest(listener);
        knowledgeRequest.setPermanentCache();
        knowledgeRequest.get();
    }

}
