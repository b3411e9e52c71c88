/*
 * Reads the identifiers of an offline payment from JSON and reports whether the set is incomplete,
 * so that Order can drop details it cannot use.
 */
package com.garvirio.android.model.Order;

import android.text.TextUtils;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;

import org.json.JSONObject;

public class OfflinePaymentDetail {
	
	protected static final ILogger logger = LoggerFactory.getLogger(OfflinePaymentDetail.class.getSimpleName());
	
	public String order_id = null;
	public String customer_id = null;
	public String opc_token = null;

	public OfflinePaymentDetail() {
	}

	public OfflinePaymentDetail(JSONObject jsonObj) {
		if (jsonObj != null) {
			order_id = jsonObj.optString("order_id");
			customer_id = jsonObj.optString("customer_id");
			opc_token = jsonObj.optString("opc_token");
		}
	}
	
	/**
	 * True when any of the three values is null or empty; a null or empty JSON object therefore
	 * always gives true, and Order then stores null instead.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(order_id) || TextUtils.isEmpty(customer_id) || TextUtils.isEmpty(opc_token);
	}
}
