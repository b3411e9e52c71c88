/*
 * Serializable holder of shopping, payment, cancel and return URLs and a PayInfo reference.
 */
package com.garvirio.android.model.CheckOut;

import java.io.Serializable;

public class PaymentDetail implements Serializable {

	public String shopping_url;
	public String payment_url;
	public String cancel_url;
	public String return_url;

	public PayInfo payInfo;
	

}
