/*
 * Volley JSON request that accepts an absolute cache age and an explicit cache key, and decodes
 * bodies with the charset taken from the response headers.
 */
package com.garvirio.android.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LitbJsonObjectRequest extends JsonObjectRequest {

    /**
     * Stays 0 unless HttpManager sets a positive age; exposed through getMaxAge().
     */
    private long mMaxAge = 0;
    private String mCacheKey = null;

    public LitbJsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setMaxAge(long maxAge) {
        mMaxAge = maxAge;
    }

    public long getMaxAge() {
        return mMaxAge;
    }

    public void setCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        // Falls back to Volley's default, the request URL, when no key was set, as happens when
        // caching is off.
        return mCacheKey != null ? mCacheKey : super.getCacheKey();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;
        try {
            // Encoding and JSON failures become ParseError responses, which Volley hands to the
            // error listener instead of the success one.
            String jsonString = new String(response.data, LitbHttpHeaderParser.parseCharset(response.headers));
            result = Response.success(new JSONObject(jsonString), LitbHttpHeaderParser.parseCacheHeaders(this, response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

}
