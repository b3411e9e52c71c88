package com.garvirio.android.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Reads the charset and the cache entry of a response. Only requests given a max age are cached:
 * their max age is already an absolute time in ms (Long.MAX_VALUE = for ever).
 */
public class LitbHttpHeaderParser {

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * The charset named by the Content-Type header, UTF-8 when none is named.
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = getHeader(headers, "Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=", 2);
                if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0].trim())) {
                    String charset = pair[1].trim().replace("\"", "");
                    if (charset.length() > 0) {
                        return charset;
                    }
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    /**
     * A cache entry living until the request's max age, or null for a request that is not cached.
     */
    public static Cache.Entry parseCacheHeaders(LitbJsonObjectRequest request, NetworkResponse response) {
        long maxAge = request.getMaxAge();
        if (maxAge <= 0) {
            return null;
        }
        Map<String, String> headers = response.headers;
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = getHeader(headers, "ETag");
        String date = getHeader(headers, "Date");
        if (date != null) {
            entry.serverDate = HttpHeaderParser.parseDateAsEpoch(date);
        }
        String lastModified = getHeader(headers, "Last-Modified");
        if (lastModified != null) {
            entry.lastModified = HttpHeaderParser.parseDateAsEpoch(lastModified);
        }
        entry.ttl = maxAge;
        entry.softTtl = maxAge;
        entry.responseHeaders = headers;
        entry.allResponseHeaders = response.allHeaders;
        return entry;
    }

    private static String getHeader(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        String value = headers.get(name);
        if (value == null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (name.equalsIgnoreCase(header.getKey())) {
                    return header.getValue();
                }
            }
        }
        return value;
    }

}
