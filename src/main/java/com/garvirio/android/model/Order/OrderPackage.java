/*
 * Reads one shipment package of an order from JSON, with its shipping details and the items it
 * contains. The order id comes from the caller rather than from the package JSON.
 */
package com.garvirio.android.model.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPackage {
	public String order_id;
	public String order_package_id;
	public String package_id;
	public boolean is_package_received;
	public boolean is_status_shipped;
	public String delivery_vendor;
	public String display_shipping_method;
	public String package_message;
	public String package_status;
	
	public ShippedPackageInfo shipped_package_info;
	
	public ArrayList<OrderItem> package_items; 
	
	/**
	 * With a null JSON object nothing is set, not even order_id, so every field stays at its
	 * default.
	 */
	public OrderPackage(String orderId, JSONObject jsonObj){
		if(jsonObj != null){
			this.order_id = orderId;
			order_package_id = jsonObj.optString("order_package_id");
			package_id = jsonObj.optString("package_id");
			is_package_received = jsonObj.optBoolean("is_package_received");
			is_status_shipped = jsonObj.optBoolean("is_status_shipped");
			delivery_vendor = jsonObj.optString("delivery_vendor");
			display_shipping_method = jsonObj.optString("display_shipping_method");
			package_message = jsonObj.optString("package_message");
			package_status = jsonObj.optString("package_status");
			
			// Always created; fields stay null when the package JSON has no shipping info.
			shipped_package_info = new ShippedPackageInfo(jsonObj.optJSONObject("shipped_package_info"));
			JSONArray jsonArray = jsonObj.optJSONArray("package_items");
			// package_items stays null when the array is absent or empty, not an empty list.
			if(jsonArray != null && jsonArray.length() > 0){
				package_items = new ArrayList<OrderItem>();
				for(int i = 0; i < jsonArray.length(); i++){
					// A non-object entry gives null here, and the resulting item with null fields
					// is still added.
					OrderItem orderItem = new OrderItem(jsonArray.optJSONObject(i));
					package_items.add(orderItem);
				}
			}
		}
	}
}
