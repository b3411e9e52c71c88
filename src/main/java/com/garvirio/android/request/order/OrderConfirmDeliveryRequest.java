/*
 * Confirms receipt of a delivered order package and returns the message text from the reply. get
 * adds a session key plus the order and package ids, then sends the request through HttpManager.
 */
package com.garvirio.android.request.order;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.ZeusJsonObjectRequest;
import com.garvirio.android.util.AppUtil;

import org.json.JSONObject;

/**
 * 确认收货
 */
public class OrderConfirmDeliveryRequest extends ZeusJsonObjectRequest {

	public OrderConfirmDeliveryRequest(RequestResultListener listener) {
		super(RequestType.TYPE_ORDER_CONFIRMDELIVERY_GET, listener);
		
	}

	/**
	 * Returns 0 on every call whatever the outcome; the parsed reply comes from parseSuccessResult
	 * instead. order_id and package_id are added as optional parameters, while the session key is
	 * required.
	 */
	public int get(String orderId, String packageId) {

		String sessionkey = AppUtil.handleSessionKey(null, 0, "");
		this.addRequiredParam("sessionkey", sessionkey);
		addOptionalParam("order_id", orderId);
		addOptionalParam("package_id", packageId);

		HttpManager.getInstance().get(this);
		
		return 0;
	}

	@Override
	protected String getRequestMethod() {
		return "/orders/confirmDelivery";
	}

	@Override
	protected Object parseSuccessResult(Object object) {

		try {

			JSONObject info = (JSONObject) object;

			if (info != null) {
				
				
				return info.optString("message");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
