/*
 * Holds one line of an order's totals, such as a charge or discount, read from JSON with prices
 * kept as text. Serializable so the line can be passed whole between screens.
 */
package com.garvirio.android.model.Order;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderTotal implements Serializable{
	public String ot_id;
	public String ot_code;
	public String name;
	public String title;
	public String description;
	public String price;
	public String base_price;
	public String currency;
	/**
	 * Number read from JSON; 0 when the key is missing or not numeric, so lines without it share
	 * the value 0.
	 */
	public int position;
	
	public OrderTotal() {
		
	}
	
	public OrderTotal(JSONObject jsonObj) {
		if (jsonObj != null) {
			ot_id = jsonObj.optString("ot_id");
			ot_code = jsonObj.optString("ot_code");
			name = jsonObj.optString("name");
			title = jsonObj.optString("title");
			description = jsonObj.optString("description");
			price = jsonObj.optString("price");
			base_price = jsonObj.optString("base_price");
			currency = jsonObj.optString("currency");
			position = jsonObj.optInt("position");
		}
	}
}
