/*
 * Plain string holder for payment request values, including price and notify URL.
 */
package com.garvirio.android.model.CheckOut;

public class PayInfo {
	public String partner;
	public String seller_id;
	public String out_trade_no;
	public String subject;
	public String price;
	public String notify_url;
}
