/*
 * Builds one order from a JSON object, serving the account list, address, checkout and order
 * detail screens from a single model. The constructor copies plain values straight from JSON and
 * passes nested objects and arrays to the constructors of Coupon, OfflinePaymentDetail,
 * OrderTotal, OrderItem, OrderPackage and OrderStatus. It reads order_id first and passes it to
 * every OrderPackage, so that read must stay ahead of the package loop. A null JSON object leaves
 * every field at its Java default.
 */
package com.garvirio.android.model.Order;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.model.AddressFormat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Order {
	private static final ILogger logger = LoggerFactory.getLogger(Order.class.getSimpleName());
	
	// MyAccount
	public String order_id;
	public String unique_preorder_id;
	public String display_order_id;
	public String display_order_date;
	public String display_order_total;
	public int total_items_count;
	
	// AddressList
	public AddressFormat formated_billing_address;
	public AddressFormat formated_shipping_address;
	
	// Place Order
	public String display_shipping_method;
	public String display_payment_method;
	public Coupon coupon;
	
	public boolean allow_complete_checkout;
	public boolean allow_edit;
	public boolean allow_complete_payment;
	/**
	 * Null whenever the server sent no usable offline payment detail; see the check after it is
	 * parsed.
	 */
	public OfflinePaymentDetail offline_payment_detail = null;
	public String payment_method_code;
	
	// OrderDetail
	public ArrayList<OrderTotal> order_totals;
	public int order_items_count;
	public ArrayList<OrderItem> order_items;
	public ArrayList<String> order_latest_status;
	public int order_packages_count;
	public ArrayList<OrderPackage> order_packages;
	public String order_statuses_progress;
	public ArrayList<OrderStatus> order_statuses_history;
	public String current_order_status;
	public int current_order_status_id;

	public Order() {
	}

	/**
	 * Absent text keys become empty strings, absent numbers 0 and absent flags false; list fields
	 * stay null when their array key is absent, but become empty lists when the array is present
	 * and empty.
	 */
	public Order(JSONObject jsonObj) {
		if (jsonObj != null) {
			// MyAccount
			order_id = jsonObj.optString("order_id");
			unique_preorder_id = jsonObj.optString("unique_preorder_id");
			display_order_id = jsonObj.optString("display_order_id");
			display_order_date = jsonObj.optString("display_order_date");
			display_order_total = jsonObj.optString("display_order_total");
			total_items_count = jsonObj.optInt("total_items_count");

			// AddressList
			formated_billing_address = new AddressFormat(jsonObj.optJSONObject("formated_billing_address"));
			formated_shipping_address = new AddressFormat(jsonObj.optJSONObject("formated_shipping_address"));

			// Place Order
			display_shipping_method = jsonObj.optString("display_shipping_method");
			display_payment_method = jsonObj.optString("display_payment_method");
			// A coupon object is always created; with no coupon key all of its fields are null
			// rather than the field itself being null.
			coupon = new Coupon(jsonObj.optJSONObject("coupon"));

			allow_complete_checkout = jsonObj.optBoolean("allow_complete_checkout");
			allow_edit = jsonObj.optBoolean("allow_edit");
			allow_complete_payment = jsonObj.optBoolean("allow_complete_payment");
			offline_payment_detail = new OfflinePaymentDetail(jsonObj.optJSONObject("offline_payment_detail"));
			// An incomplete detail is replaced by null, so callers test this field for null rather
			// than calling isEmpty themselves.
			if (offline_payment_detail.isEmpty()) {
				offline_payment_detail = null;
			}
			payment_method_code = jsonObj.optString("payment_method_code");
			
			// OrderDetail
			JSONArray jarrTotals = jsonObj.optJSONArray("order_totals");
			if(jarrTotals != null){
				order_totals = new ArrayList<OrderTotal>();
				for (int i = 0; i < jarrTotals.length(); i++) {
					// A non-object element gives null here, and the OrderTotal built from it, with
					// all fields null, is still added to the list.
					JSONObject obj = jarrTotals.optJSONObject(i);
					OrderTotal orderTotal = new OrderTotal(obj);
					if (orderTotal != null) {
						order_totals.add(orderTotal);
					}
				}
			}

			order_items_count = jsonObj.optInt("order_items_count");
			JSONArray jarrItems = jsonObj.optJSONArray("order_items");
			if(jarrItems != null ){
				order_items = new ArrayList<OrderItem>();
				for (int i = 0; i < jarrItems.length(); i++) {
					JSONObject objOrderItem = jarrItems.optJSONObject(i);
					// Unlike totals and packages, non-object entries are skipped, so order_items
					// can hold fewer entries than order_items_count.
					if(objOrderItem != null){
						OrderItem orderItem = new OrderItem(objOrderItem);
						order_items.add(orderItem);
					}
				}
			}

			JSONArray jarrStatus = jsonObj.optJSONArray("order_latest_status");
			if(jarrStatus != null ){
				order_latest_status = new ArrayList<String>();
				for (int i = 0; i < jarrStatus.length(); i++) {
					// optString turns non-string entries into their text form, so numbers in this
					// array are kept as strings.
					String strStatus = jarrStatus.optString(i);
					order_latest_status.add(strStatus);
				}
			}

			order_packages_count = jsonObj.optInt("order_packages_count");
			JSONArray jarrOrderPackage = jsonObj.optJSONArray("order_packages");
			if(jarrOrderPackage != null ){
				order_packages = new ArrayList<OrderPackage>();
				for (int i = 0; i < jarrOrderPackage.length(); i++) {
					JSONObject jsonObjPackage = jarrOrderPackage.optJSONObject(i);
					// Each package gets this order's id so it can be used without a reference back
					// to the order.
					OrderPackage orderPackage = new OrderPackage(order_id, jsonObjPackage);
					order_packages.add(orderPackage);
				}
			}

			order_statuses_progress = jsonObj.optString("order_statuses_progress");
			JSONArray jarrOrderstatusHis = jsonObj.optJSONArray("order_statuses_history");
			if(jarrOrderstatusHis != null ){
				order_statuses_history = new ArrayList<OrderStatus>();
				for (int i = 0; i < jarrOrderstatusHis.length(); i++) {
					JSONObject jsonObjOrderStatusHis = jarrOrderstatusHis.optJSONObject(i);
					// A non-object entry still adds an OrderStatus whose fields are all null.
					OrderStatus orderStatus = new OrderStatus(jsonObjOrderStatusHis);
					order_statuses_history.add(orderStatus);
				}
			}
			current_order_status = jsonObj.optString("current_order_status");
			// optInt gives 0 when the key is missing or not numeric.
			current_order_status_id = jsonObj.optInt("current_order_status_id");
			
			
		}

	}
}
