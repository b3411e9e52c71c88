/*
 * Turns a response object into a RequestResult whose "info" is a JSON array, read only when
 * "result" is "success"; otherwise "error_msg" is read. A missing or non-array "info" on success
 * nulls the whole result.
 */
package com.garvirio.android.request;

import org.json.JSONObject;

/**
 *
 * 所有返回"info"字段的都为org.json.JSONArray的。 
 * 
 */
public abstract class ZeusInfoJsonArrayRequest extends
		ZeusJsonObjectRequest {

	public ZeusInfoJsonArrayRequest(RequestType requestType,
			RequestResultListener listener) {
		super(requestType, listener);
	}

	@Override
	protected RequestResult parseRequestResult(JSONObject obj) {
		RequestResult rr = null;
		try {
			rr = new RequestResult();
			rr.code = obj.optInt("code");
			rr.result = obj.optString("result");
			
			if ("success".equals(rr.result)) {
				rr.info = obj.getJSONArray("info");
				
			} else {
				rr.errorMsg = obj.optString("error_msg");
			}

		} catch (Exception e) {
			e.printStackTrace();
			rr = null;
		}

		return rr;
	}

}
