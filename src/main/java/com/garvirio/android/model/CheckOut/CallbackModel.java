/*
 * Serializable holder of four public string fields, all null until assigned.
 */
package com.garvirio.android.model.CheckOut;

import java.io.Serializable;

public class CallbackModel implements Serializable {
	public String api;
	public String unique_preorder_id;
	public String source;
	public String order_id;
}
