/*
 * Holds the PayPal express token and its redirect, return and cancel URLs.
 */
package com.garvirio.android.model.CheckOut;

public class PayPalExpressUrlModel{
	public String ec_token;
	public String paypal_url;
	public String return_url;
	public String cancel_url;
}
