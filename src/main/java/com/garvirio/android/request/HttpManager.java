/*
 * Single gateway that turns BaseJsonObjectRequest objects into Volley requests on one disk-cached
 * queue. sendRequest builds the URL, attaches a per-request user agent, retry policy, weak tag and
 * optional cache settings, then enqueues; the Volley callbacks unpack the JSON envelope and call
 * the request's onSuccess or onFailure. Cancellation goes through the same queue by tag.
 */
package com.garvirio.android.request;

import android.content.Context;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.garvirio.android.R;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.util.AppUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class HttpManager {

    private static final ILogger logger = LoggerFactory
            .getLogger("HttpManager");

    private LitbRequestQueue mRequestQueue;
    private Context mContext;
    private static HttpManager mInstance;

    /**
     * true表示是测试网络
     */
    private boolean mInTestNetwork = false;

    private HttpManager() {
        mContext = AppUtil.getAppContext();
        mRequestQueue = newRequestQueue();
    }

    /**
     * Lazy and synchronized, so concurrent first calls share one instance and one started queue.
     */
    public static synchronized HttpManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpManager();
        }
        return mInstance;
    }

    public boolean isTestEnvironment() {
        return mInTestNetwork;
    }

    /**
     * Only stored here and read back by isTestEnvironment(); sending requests does not consult it.
     */
    public void setInTestNetwork(boolean inTestNetwork) {
        mInTestNetwork = inTestNetwork;
    }

    public void get(BaseJsonObjectRequest request) {
        sendRequest(Request.Method.GET, request);
    }

    public void post(BaseJsonObjectRequest request) {
        sendRequest(Request.Method.POST, request);
    }

    /**
     * Pass the listener given to the requests; LitbRequestQueue compares it by identity through
     * the weak tag and rejects null.
     */
    public void cancelAll(final Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    private void sendRequest(int requestMethod, final BaseJsonObjectRequest request) {
        // request.getUrl() runs here, before getMaxAge() and getCacheKey() below, which is what
        // fills the cache key.
        LitbJsonObjectRequest jsonObjectRequest = new LitbJsonObjectRequest(requestMethod, request.getUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RequestResult result = request.parseRequestResult(response);
                        // Any result other than "success" goes to onFailure with the server's
                        // error_msg.
                        if ("success".equals(result.result)) {
                            request.onSuccess(result.info);
                        } else {
                            request.onFailure(result.errorMsg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Connectivity errors go straight to the network-error tip without reading
                        // a body.
                        if (error instanceof NetworkError) {
                            request.onFailure(mContext.getString(R.string.TipNetworkError));
                        } else {
                            RequestResult result = null;
                            // Other HTTP errors are read as the same JSON envelope; a missing
                            // response, bad charset or bad JSON falls back to the network-error
                            // tip and returns early.
                            try {
                                String json = new String(
                                        error.networkResponse.data,
                                        LitbHttpHeaderParser.parseCharset(
                                                error.networkResponse.headers));
                                JSONObject jsonObj = new JSONObject(json);
                                result = request.parseRequestResult(jsonObj);
                            } catch (Exception e) {
                                request.onFailure(mContext.getString(R.string.TipNetworkError));
                                return;
                            }
                            request.onFailure(result.errorMsg);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are rebuilt for each call, so the user agent reflects the network type
                // at send time.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-agent", HttpManager.getUserAgent());
                return headers;
            }
        };

        // 60 s socket timeout and one retry; with multiplier 1.0 Volley raises the retry's timeout
        // to 120 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 1, 1.0f));
        Object tag = request.getTag();
        if (null != tag) {
            // The weak reference keeps a queued request from holding the listener alive;
            // LitbRequestQueue.cancelAll unwraps it.
            WeakReference<Object> realTag = new WeakReference<Object>(tag);
            jsonObjectRequest.setTag(realTag);
        }

        long maxAge = request.getMaxAge();
        // Only positive ages turn caching on; at 0 the request keeps Volley's default key and
        // cache handling.
        if (maxAge > 0) {
            jsonObjectRequest.setMaxAge(maxAge);
            jsonObjectRequest.setCacheKey(request.getCacheKey());
        }
        mRequestQueue.add(jsonObjectRequest);
    }

    private static String getUserAgent() {
        // Produces "<prefix> <appVersion>(Android; <sdk>; <release>; <width>_<height>; <network>;
        // <brand>; <model>; <language>)"; spaces in brand and model become underscores so each
        // field stays one token.
        StringBuilder ua = new StringBuilder(64);
        ua.append("LightInTheBox ");
        ua.append(AppUtil.getAppVersion());
        ua.append("(Android; ");
        ua.append(Build.VERSION.SDK_INT);
        ua.append("; ");
        ua.append(Build.VERSION.RELEASE);
        ua.append("; ");
        ua.append(AppUtil.getScreenWidth());
        ua.append("_");
        ua.append(AppUtil.getScreenHeight());
        ua.append("; ");
        ua.append(AppUtil.getNetWorkType());
        ua.append("; ");
        ua.append(Build.BRAND.replaceAll(" ", "_"));
        ua.append("; ");
        ua.append(Build.MODEL.replaceAll(" ", "_"));
        ua.append("; ");
        ua.append(Locale.getDefault().getLanguage());
        ua.append(")");
        return ua.toString();
    }

    private LitbRequestQueue newRequestQueue() {
        File cacheDir = new File(mContext.getCacheDir(), "volley");
        logger.d("cacheDir:" + cacheDir);
        // 8388608 bytes gives an 8 MiB response cache in a "volley" folder under the app's cache
        // directory.
        Cache cache = new DiskBasedCache(cacheDir, 8388608);
        LitbHurlStack stack = new LitbHurlStack();
        Network network = new BasicNetwork(stack);
        LitbRequestQueue queue = new LitbRequestQueue(cache, network);
        // Started once here; requests added later are dispatched by the queue's worker threads.
        queue.start();
        return queue;
    }

}
