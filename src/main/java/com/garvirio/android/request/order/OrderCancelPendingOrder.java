/*
 * Asks the server to cancel a pending order and returns the message text from the reply. The
 * caller constructs it with a listener and calls get with the order id; get sends the id and a
 * session key through HttpManager.
 */
package com.garvirio.android.request.order;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusJsonObjectRequest;
import com.garvirio.android.util.AppUtil;

import org.json.JSONObject;

public class OrderCancelPendingOrder extends ZeusJsonObjectRequest {

	public OrderCancelPendingOrder(RequestResultListener listener) {
		
		super(RequestType.TYPE_ORDER_CANCEL_PENDING_ORDER_GET, listener);
		
	}

	@Override
	protected String getRequestMethod() {
		return "/orders/cancelPendingOrder";
	}

	@Override
	protected Object parseSuccessResult(Object object) {

		// Stays null when the reply is not a usable JSONObject. optString yields an empty string
		// when message is absent.
		String result = null;
		try {

			JSONObject info = (JSONObject) object;
			result = info.optString("message");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public void get(String orderId) {
		String sessionkey = AppUtil.handleSessionKey(null, 0, "");
		
		addRequiredParam("order_id", orderId);
		addRequiredParam("sessionkey", sessionkey);

		HttpManager.getInstance().get(this); 
	}

}
