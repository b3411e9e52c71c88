/*
 * Fetches the knowledges object with vela.sys.knowledges.get and passes it on unchanged as a
 * JSONObject.
 */
package com.garvirio.android.request.system;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class KnowledgeRequest extends VelaJsonObjectRequest {

	public KnowledgeRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_KNOWLEDGES_GET, listener);
		setSid();
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object obj) {
		JSONObject knowledges = null;
		try {
			JSONObject info = (JSONObject) obj;
			// Gives null when the key is missing or is not an object. A reply of another type is
			// caught below and also gives null.
			knowledges = info.optJSONObject("knowledges");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return knowledges;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.knowledges.get";
	}
}
