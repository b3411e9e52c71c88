/*
 * Plain holder of one limit reward, with amounts kept as strings.
 */
package com.garvirio.android.model.CheckOut;

public class LimitRewardItem{
	public String snapshot_id;
	public String description;
	public String amount;
	public String limit_amount;
}
