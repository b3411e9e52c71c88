/*
 * Plain, Serializable holder of one tracking record for an order, with every value, counts and
 * times included, kept as text.
 */
package com.garvirio.android.model.Order;

import java.io.Serializable;

public class Tracking implements Serializable{
	
	public String order_id;
	public String tag;
	public String slug;
	public String tracking_number;
	public String tracked_count;
	public String country_name;
	public String created_at;
	public String updated_at;
	public String message;
	public String checkpoint_time;
	

}
