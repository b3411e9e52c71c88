/*
 * Fetches one order's details by order id and preorder id, and parses the reply's order object
 * into an Order model. setSid runs in the constructor, before get adds the parameters and sends
 * the request.
 */
package com.garvirio.android.request.order;

import com.garvirio.android.model.Order.Order;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
 * 获取订单信息
 */
public class OrderGetRequest extends VelaJsonObjectRequest {

	public OrderGetRequest(RequestResultListener listener) {
		super(RequestType.TYPE_ORDER_DETAIL_GET, listener);

		setSid();
	}

	@Override
	protected String getRequestMethod() {

		return "vela.order.get";

	}

	@Override
	protected Object parseSuccessResult(Object object) {

		// Remains null if the cast or the Order constructor throws. The exception is printed and
		// swallowed, so null is returned instead of an error being raised.
		Order order = null;

		try {

			JSONObject info = (JSONObject) object;
			
			JSONObject orderObject = info.optJSONObject("order");
			
			order = new Order(orderObject);
			

		} catch (Exception e) {
			e.printStackTrace();
		}

		return order;
	}

	public void get(String uniquePreorderId, String orderId) {

		addRequiredParam("order_id", orderId);
		addRequiredParam("unique_preorder_id", uniquePreorderId);
		HttpManager.getInstance().get(this);
	}

}
