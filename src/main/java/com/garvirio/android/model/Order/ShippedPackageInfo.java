/*
 * Holds the carrier, dates and tracking details of a shipped package, read from JSON; a null
 * object leaves all fields null.
 */
package com.garvirio.android.model.Order;

import org.json.JSONObject;

public class ShippedPackageInfo {

	public String shipped_date;
	public String estimate_arrived_date;
	public String package_carrier;
	public String tracking_number;
	public String tracking_url;
	
	public ShippedPackageInfo(){
		
	}
	
	/**
	 * Missing keys become empty strings rather than null.
	 */
	public ShippedPackageInfo(JSONObject jsonObj){
		if(jsonObj != null){
			shipped_date = jsonObj.optString("shipped_date");
			estimate_arrived_date = jsonObj.optString("estimate_arrived_date");
			package_carrier = jsonObj.optString("package_carrier");
			tracking_number = jsonObj.optString("tracking_number");
			tracking_url = jsonObj.optString("tracking_url");
		}
	}
	
}
