/*
 * Sends an update for an order and preorder id pair and returns the raw reply unparsed. Its
 * parameters and flow match the checkout-complete request; only the method name and the request
 * type differ.
 */
package com.garvirio.android.request.order;

import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

public class OrderUpdateRequest extends VelaJsonObjectRequest {

	public OrderUpdateRequest(RequestResultListener listener) {
		
		super(RequestType.TYPE_ORDER_UPDATE_GET, listener);
		
		setSid();
		
	}
	
	@Override
	protected String getRequestMethod() {
		return "vela.order.update";
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		return object;
	}

	public void get(String uniquePreorderId, String orderId) {
		addRequiredParam("order_id", orderId);
		addRequiredParam("unique_preorder_id", uniquePreorderId);
		HttpManager.getInstance().get(this);
	}

}
