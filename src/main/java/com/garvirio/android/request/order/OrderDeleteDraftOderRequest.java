/*
 * Deletes a draft order identified by its preorder id and returns the message text from the reply.
 * get adds that id and a session key, then hands the request to HttpManager.
 */
package com.garvirio.android.request.order;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusJsonObjectRequest;
import com.garvirio.android.util.AppUtil;

import org.json.JSONObject;

/**
 * 删除订单
 * */
public class OrderDeleteDraftOderRequest extends ZeusJsonObjectRequest {

	public OrderDeleteDraftOderRequest(RequestResultListener listener) {
		super(RequestType.TYPE_ORDER_DELETE_DRAFT_ORDER_GET, listener);
	}

	public void get(String preOrderId) {

		addRequiredParam("pre_order_id", preOrderId);
		// Uses the two-argument handleSessionKey form. The cancel and confirm-delivery requests
		// call the three-argument form instead.
		addRequiredParam("sessionkey", AppUtil.handleSessionKey(0, null));

		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object object) {

		String result = null;
		try {

			JSONObject info = (JSONObject) object;
			result = info.optString("message");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected String getRequestMethod() {
		return "/orders/deleteDraftOrder";
	}

}
