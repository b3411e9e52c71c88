/*
 * Holds one coupon read from a JSON object, with every value kept as text; a null object leaves
 * all fields null.
 */
package com.garvirio.android.model.Order;

import org.json.JSONObject;

public class Coupon {
	
	public String coupon_id;
	public String coupon_code;
	public String coupon_amount;
	public String coupon_expire_date;
	public String currency;
	
	public Coupon() {
		
	}
	
	/**
	 * Keys that are absent come back from optString as empty strings, so only a null object yields
	 * null fields.
	 */
	public Coupon(JSONObject jsonObj) {
		if (jsonObj != null) {
			coupon_id = jsonObj.optString("coupon_id");
			coupon_code = jsonObj.optString("coupon_code");
			coupon_amount = jsonObj.optString("coupon_amount");
			coupon_expire_date = jsonObj.optString("coupon_expire_date");
			currency = jsonObj.optString("currency");
		}
	}
}
