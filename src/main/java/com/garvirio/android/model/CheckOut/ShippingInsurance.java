/*
 * Serializable shipping insurance option; price, base price and currency are kept as unparsed
 * strings.
 */
package com.garvirio.android.model.CheckOut;

import java.io.Serializable;

public class ShippingInsurance implements Serializable {
	public String si_id;
	public String si_code;
	public String title;
	public String price;
	public String base_price;
	public String currency;
	public String description;
}
