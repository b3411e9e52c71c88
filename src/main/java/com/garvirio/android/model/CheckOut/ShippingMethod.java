/*
 * Serializable shipping method option; price, base price, discount and sort order stay strings, so
 * callers parse them before comparing or sorting.
 */
package com.garvirio.android.model.CheckOut;

import java.io.Serializable;

public class ShippingMethod implements Serializable {
	public String sm_id;
	public String sm_code;
	public String price;
	public String base_price;
	public String title;
	public String discount;
	public String currency;
	public String description;
	public String sort_order;
}
