/*
 * Serializable holder of seven strings, price and base_price included, kept as text with no logic.
 */
package com.garvirio.android.model;

import java.io.Serializable;

public class InsuranceDutyAndTax implements Serializable {
	public String price;
	public String title;
	public String description;
	public String di_id;
	public String di_code;
	public String currency;
	public String base_price;

}
