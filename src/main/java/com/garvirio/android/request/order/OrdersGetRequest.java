/*
 * Fetches a page of orders and parses each entry into an Order. With the pending flag set, it
 * keeps only orders whose first latest status is 待确认 and stops after the second match. Any parse
 * exception makes the whole result null.
 */
package com.garvirio.android.request.order;

import com.garvirio.android.model.Order.Order;
import com.garvirio.android.request.HttpManager;
import com.garvirio.android.request.RequestResultListener;
import com.garvirio.android.request.RequestType;
import com.garvirio.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取订单列表
 * */
public class OrdersGetRequest extends VelaJsonObjectRequest {
	
	/**
	 * Set only by the two-argument constructor, which first delegates to the plain one so that
	 * setSid still runs.
	 */
	private boolean mIsGetPengdingOrder = false;
	
	public OrdersGetRequest(RequestResultListener listener) {
		super(RequestType.TYPE_ORDER_ORDERS_GET, listener);
		setSid();
	}
	
	/**
	 * isGetPengdingOrder: true gets at most two pending orders; false gets all orders
	 * */
	public OrdersGetRequest(RequestResultListener listener, boolean isGetPengdingOrder) {
		
		this(listener);
		
		mIsGetPengdingOrder = isGetPengdingOrder;
		
	}
	
	@Override
	protected String getRequestMethod() {
		return "vela.orders.get";
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		
		ArrayList<Order> result = null;
		
		try {

			JSONObject info = (JSONObject) object;
			JSONArray oArray = info.optJSONArray("orders");
			result = new ArrayList<Order>();
			
			if (mIsGetPengdingOrder) {
				
				int countPending = 0;
				JSONObject o;
				Order order;
				for (int i = 0; i < oArray.length(); i++) {
					
					o = oArray.optJSONObject(i);
					order = new Order(o);
					
					// Only the first entry of order_latest_status is checked, so an order whose
					// matching status appears later in that list is skipped.
					if ("待确认".equals(order.order_latest_status.get(0))) {
						result.add(order);
						countPending++;
					}
					
					// Checked after every order, so at most two orders are returned. For example,
					// matches at indexes 1 and 4 cause a return at index 4 without reading the
					// rest of the page.
					if (countPending >= 2) {
						return result;
					}
				}
				
			}else {
				
				for (int i = 0; i < oArray.length(); i++) {
					
					JSONObject o = oArray.optJSONObject(i);
					result.add(new Order(o));
					
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	public void get(int pageNo, int pageSize) {
		addRequiredParam("page_no", pageNo);
		addRequiredParam("page_size", pageSize);
		HttpManager.getInstance().get(this);
	}

}
