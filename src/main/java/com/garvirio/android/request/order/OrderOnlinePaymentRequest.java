/*
 * Tells the server that online payment for an order is complete, and passes the raw JSON reply
 * through unparsed. The constructor calls setSid; get adds order_id and sends the request through
 * HttpManager.
 */
package com.garvirio.android.request.order;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

public class OrderOnlinePaymentRequest extends VelaJsonObjectRequest {

	public OrderOnlinePaymentRequest(RequestResultListener listener) {
		
		super(RequestType.TYPE_ORDER_ONLINEPAY_COMPLETE_GET, listener);

		setSid();
	}
	
	@Override
	protected String getRequestMethod() {

		return "vela.order.onlinepayment.complete";

	}

	@Override
	protected Object parseSuccessResult(Object object) {
		return object;
	}

	public void get(String orderId) {
		
		addRequiredParam("order_id", orderId);

		HttpManager.getInstance().get(this);		
	}

}
