/*
 * Plain holder of store credit amounts, all kept as text and set directly.
 */
package com.garvirio.android.model.Order;

public class StoreCredits {
	public String type;
	public String balance;
	public String currency;
	public String payment_amount;
	public String base_payment_amount;
	public String extra_amount;
}
