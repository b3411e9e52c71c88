/*
 * Plain, Serializable holder of one shipment's tracking summary, with its per-package records kept
 * in a list.
 */
package com.garvirio.android.model.Order;

import java.io.Serializable;
import java.util.ArrayList;

public class Trackings implements Serializable{
	
	public String order_id;
	public String shipment_type;
	public String title;
	public String slug;
	public String tracking_number;
	public String expected_delivery;
	public String shipment_package_count;
	public String tracked_count;
	public String active;
	
	/**
	 * Null until the caller assigns it; nothing here creates the list.
	 */
	public ArrayList<Tracking> packageTrackingList;
	
}
