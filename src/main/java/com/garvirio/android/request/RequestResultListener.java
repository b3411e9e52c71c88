/*
 * Receives each finished call's type plus its parsed or rewritten result.
 */
package com.garvirio.android.request;

public interface RequestResultListener {

    void onSuccess(RequestType type, Object result);

    void onFailure(RequestType type, Object result);

}
