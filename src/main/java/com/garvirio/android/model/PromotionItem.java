/*
 * Plain record of one promotion with only string fields, filled by
 * PromotionData.parsePromotionItem, which leaves an empty string for any missing key.
 */
package com.garvirio.android.model;

public class PromotionItem {

	public String display_text;
	public String category_name;
	public String cid;
	public String flash_sales_logo;
	public String backgroud_image;
	public String recommend_image;

	public String discount_show_type;
	public String discount_show_value ;
	public String discount_show_min;
	public String discount_show_max;

	public String discount_value;
	public String discount_text;
	public String sale_ends_text;
	public String display_date_range;
	

	public String start_time;
	public String end_time;
	
	
}
