/*
 * One parsed response envelope: code, result text, error_msg and info.
 */
package com.garvirio.android.request;

public class RequestResult {

    public int code;
    public String result;
    public String errorMsg;
    public Object info;

}
