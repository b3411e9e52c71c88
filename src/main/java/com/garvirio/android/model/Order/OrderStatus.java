/*
 * Holds one entry of an order's status history as text values read from JSON; a null object leaves
 * every field null.
 */
package com.garvirio.android.model.Order;

import org.json.JSONObject;

public class OrderStatus {
	public String status_id;
	public String status_name;
	public String formated_date;
	public String formated_time;
	public String display_text;
	
	public OrderStatus() {
		
	}
	
	/**
	 * Missing keys become empty strings; the id is read as text even if the JSON holds a number.
	 */
	public OrderStatus(JSONObject jsonObj) {
		if (jsonObj != null) {
			status_id = jsonObj.optString("status_id");
			status_name = jsonObj.optString("status_name");
			formated_date = jsonObj.optString("formated_date");
			formated_time = jsonObj.optString("formated_time");
			display_text = jsonObj.optString("display_text");
		}
	}
}
