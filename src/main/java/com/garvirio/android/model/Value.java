/*
 * Plain holder of a SKU option value with string price and quantity.
 */
package com.garvirio.android.model;

public class Value {
	public String sku_id;
	public String title;
	public String value_id;
	public String name;
	public String price;
	public String quantity;
}
