/*
 * Request queue whose cancelAll matches tags wrapped in WeakReference, as HttpManager sets them.
 */
package com.garvirio.android.request;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;

public class LitbRequestQueue extends RequestQueue {

    public LitbRequestQueue(Cache cache, Network network) {
        super(cache, network);
    }

    @Override
    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException(
                    "Cannot cancelAll with a null tag");
        }
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Requests without a tag never match, nor does a cleared reference, since the tag
                // is non-null; comparison is by identity, not equals().
                WeakReference<Object> realTag = (WeakReference<Object>) request.getTag();
                return realTag != null && realTag.get() == tag;
            }
        });
    }

}
