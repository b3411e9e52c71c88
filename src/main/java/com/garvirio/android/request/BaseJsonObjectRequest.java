/*
 * Base for one API call: it gathers required and optional query parameters, builds a signed URL
 * plus a cache key from them, and hands the server's answer to a RequestResultListener.
 * HttpManager drives it by calling getUrl(), which subclasses route through getUrlWithQueryString,
 * then reading getTag(), getMaxAge() and getCacheKey(), and later calling onSuccess or onFailure.
 * getCacheKey() is only filled once the URL has been built, so that call order matters.
 */
package com.garvirio.android.request;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.garvirio.android.R;
import com.garvirio.android.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseJsonObjectRequest {

    private RequestType mRequestType;
    protected HashMap<String, String> mParams;
    private HashMap<String, String> mOptionalParams;
    private RequestResultListener mRequestResultListener;

    /**
     * 0 means no caching, since HttpManager only applies ages above zero; the setters store
     * Long.MAX_VALUE or an absolute expiry in milliseconds, not a duration.
     */
    private long mMaxAge = 0;
    private String mCacheKey = null;

    public BaseJsonObjectRequest(RequestType type, RequestResultListener listener) {
        mRequestType = type;
        mParams = new HashMap<String, String>();
        mOptionalParams = new HashMap<String, String>();
        mRequestResultListener = listener;
    }

    /**
     * 设置永久缓存
     */
    public void setPermanentCache() {
        mMaxAge = Long.MAX_VALUE;
    }

    /**
     * 设置Day ttl 缓存
     * @param daysMaxAge 缓存时间
     */
    public void setDaysCache(int daysMaxAge) {
        // The 24L literal makes the arithmetic long, so large counts don't overflow int; e.g. 2
        // days adds 172,800,000 ms to the current time.
        mMaxAge = System.currentTimeMillis() + daysMaxAge * 24L * 60 * 60 * 1000;
    }

    /**
     * 设置Hour ttl 缓存
     * @param hoursMaxAge 缓存时间
     */
    public void setHoursCache(int hoursMaxAge) {
        mMaxAge = System.currentTimeMillis() + hoursMaxAge * 60L * 60 * 1000;
    }

    protected long getMaxAge() {
        return mMaxAge;
    }

    protected String getCacheKey() {
        return mCacheKey;
    }

    /**
     * The listener doubles as the tag, so HttpManager.cancelAll(listener) cancels the queued
     * requests built with that listener.
     */
    protected Object getTag() {
        return mRequestResultListener;
    }

    protected void onSuccess(Object data) {
        Object result = parseSuccessResult(data);
        if (null != mRequestResultListener) {
            mRequestResultListener.onSuccess(mRequestType, result);
        }
    }

    protected void onFailure(Object data) {
        Object result = parseFailureResult(data);
        if (null != mRequestResultListener) {
            mRequestResultListener.onFailure(mRequestType, result);
        }
    }

    protected abstract String getUrl();

    protected abstract String getRequestMethod();

    protected abstract void setSign();

    protected abstract Object parseSuccessResult(Object data);

    /**
     * Defaults are added before signing because setSign reads mParams; building the URL again
     * re-puts the same keys with a new timestamp.
     */
    protected String getUrlWithQueryString(String url) {
        if (url == null) {
            return null;
        }
        addDefaultParams();
        setSign();

        Uri.Builder builder = Uri.parse(url).buildUpon();
        // The second builder gets only values that stay the same between calls: e.g. required
        // {method=x, timestamp=t} plus optional {keys=k, sign=s} give a cache key carrying only
        // method=x and keys=k.
        Uri.Builder cacheBuilder = Uri.parse(url).buildUpon();
        Iterator<Map.Entry<String, String>> it = mParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            builder.appendQueryParameter(key, value);
            // Session id, app version and timestamp are left out so they don't split the cache
            // between sessions, releases or calls.
            if (!("sid".equals(key))
                    && !("cv".equals(key))
                    && !("timestamp".equals(key))) {
                cacheBuilder.appendQueryParameter(key, value);
            }
        }
        it = mOptionalParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            builder.appendQueryParameter(key, value);
            if (!("sign".equals(key))
                    && !("sid".equals(key))) {
                cacheBuilder.appendQueryParameter(key, value);
            }
        }
        // Set as a side effect; getCacheKey() returns null until this has run.
        mCacheKey = cacheBuilder.toString();
        return builder.build().toString();
    }

    /**
     * Null keys or values are dropped without notice; a repeated key replaces the earlier value.
     */
    protected void addRequiredParam(String key, String value) {
        if (null != key && null != value) {
            mParams.put(key, value);
        }
    }

    protected void addRequiredParam(String key, int value) {
        if (null != key) {
            mParams.put(key, String.valueOf(value));
        }
    }

    protected void addRequiredParam(String key, boolean value) {
        if (null != key) {
            mParams.put(key, String.valueOf(value));
        }
    }

    protected void addOptionalParam(String key, String value) {
        if (null != key && null != value) {
            mOptionalParams.put(key, value);
        }
    }

    protected void addDefaultParams() {
        addRequiredParam("app_key", "YOUR_APP_KEY");
        addRequiredParam("client", "ouku_android");
        addRequiredParam("timestamp", getTimeStamp());
        addRequiredParam("cv", AppUtil.getAppVersion());
        addRequiredParam("language", "cn");
        addRequiredParam("currency", "CNY");
    }

    /**
     * A missing or non-object info on success throws, is printed, and leaves info null while
     * result still reads success.
     */
    protected RequestResult parseRequestResult(JSONObject jsonObj) {
        RequestResult result = new RequestResult();
        try {
            result.code = jsonObj.optInt("code");
            result.result = jsonObj.optString("result");
            if ("success".equals(result.result)) {
                result.info = jsonObj.getJSONObject("info");
            } else {
                result.errorMsg = jsonObj.optString("error_msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only String payloads are rewritten: an invalid session starts a new login and keeps the
     * text, host and timeout messages become a generic retry hint, and one credential error
     * becomes a localized tip; anything else passes through.
     */
    private Object parseFailureResult(Object data) {
        if (data instanceof String) {
            String errorMessage = (String) data;
            if (AppUtil.matchInvalidSessionKey(errorMessage)) {
                //登录过期用户重新登录
                AppUtil.login(AppUtil.getAppContext(), null);
            } else if ("can't resolve host".equalsIgnoreCase(errorMessage)
                    || "socket time out".equalsIgnoreCase(errorMessage)) {
                data = "error, please try again";
            } else if ("[\"Invalid email or password (User)\"]".equals(errorMessage)) {
                data = AppUtil.getAppContext().getString(R.string.TipEmailRegister);
            }
        }
        return data;
    }

    /**
     * 获取时间戳,格式：yyyy-MM-dd HH:mm:ss
     */
    @SuppressLint("SimpleDateFormat")
    private String getTimeStamp() {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; it
        // uses the default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

}
