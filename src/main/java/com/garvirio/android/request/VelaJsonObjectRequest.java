/*
 * Base for calls to the host from getHostVela(): it adds that API's fixed parameters, signs the
 * required ones with MD5 and builds the final URL through getUrlWithQueryString when getUrl()
 * runs.
 */
package com.garvirio.android.request;

import android.text.TextUtils;

import com.garvirio.android.match.MatchInterfaceFactory;
import com.garvirio.android.util.AppUtil;
import com.garvirio.android.util.FileUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public abstract class VelaJsonObjectRequest extends BaseJsonObjectRequest {

    public VelaJsonObjectRequest(RequestType type,
            RequestResultListener listener) {
        super(type, listener);
    }

    /**
     * Added as optional, so the session id is excluded from both the signature and the cache key.
     */
    protected void setSid() {
        addOptionalParam("sid", FileUtil.loadString("pref_sid"));
    }

    @Override
    protected void addDefaultParams() {
        super.addDefaultParams();
        addRequiredParam("v", "1.2");
        addRequiredParam("format", "json");
        addRequiredParam("app_secret", "YOUR_APP_SECRET");
        addRequiredParam("sign_method", "md5");
        // The subclass's getRequestMethod() value becomes a required parameter, so it is signed
        // and part of the cache key.
        addRequiredParam("method", getRequestMethod());
        addRequiredParam("country", "CHN");
        addRequiredParam("country_code", "CN");
        // The session key is added only when non-empty.
        String sessionKey = AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null);
        if(!TextUtils.isEmpty(sessionKey)) {
            addRequiredParam("sessionkey", sessionKey);
        }
    }

    @Override
    protected void setSign() {
        // Example: required {b=2, a=1} sort to keys "a,b" and sign source "a1b2"; sign is the
        // upper-case MD5 of that, and optional params are never signed. Defaults are added first,
        // so cutting the last comma never meets an empty builder.
        TreeMap<String, String> map = new TreeMap<String, String>(mParams);
        StringBuilder keysBuilder = new StringBuilder(map.size());
        StringBuilder signBuilder = new StringBuilder(map.size());

        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            keysBuilder.append(entry.getKey());
            keysBuilder.append(",");

            signBuilder.append(entry.getKey());
            signBuilder.append(entry.getValue());
        }
        String keys = keysBuilder.toString().substring(0,
                keysBuilder.length() - 1);
        addOptionalParam("keys", keys);

        String md5src = signBuilder.toString();
        String md5 = AppUtil.MD5(md5src);
        addOptionalParam("sign", md5.toUpperCase());
    }

    @Override
    protected String getUrl() {
        String requestUrl = MatchInterfaceFactory.getMatchInterface().getHostVela();
        return getUrlWithQueryString(requestUrl);
    }

}
