/*
 * Serializable payment method entry with code, title, image URL, a string sort order and an
 * initially empty card list.
 */
package com.garvirio.android.model.CheckOut;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentMethod implements Serializable {
	public String pm_id;
	public String pm_code;
	public String img_url;
	public String title;
	public ArrayList<String> cards = new ArrayList<String>();
	public String sort_order;
}
