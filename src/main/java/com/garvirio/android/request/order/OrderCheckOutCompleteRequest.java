/*
 * Reports a completed checkout to the server for an order and preorder id pair. The raw reply is
 * passed through unchanged, without parsing.
 */
package com.garvirio.android.request.order;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

public class OrderCheckOutCompleteRequest extends VelaJsonObjectRequest {

	public OrderCheckOutCompleteRequest(RequestResultListener listener) {
		
		super(RequestType.TYPE_ORDER_CHECKOUT_COMPLETE_GET, listener);
		
		setSid();
		
	}

	@Override
	protected String getRequestMethod() {

		return "vela.order.checkout.complete";

	}

	@Override
	protected Object parseSuccessResult(Object object) {

		return object;

	}

	/**
	 * The signature takes the preorder id first, even though order_id is added before
	 * unique_preorder_id. Callers must follow the signature's order.
	 */
	public void get(String uniquePreorderId, String orderId) {

		addRequiredParam("order_id", orderId);
		addRequiredParam("unique_preorder_id", uniquePreorderId);

		HttpManager.getInstance().get(this);

	}

}
