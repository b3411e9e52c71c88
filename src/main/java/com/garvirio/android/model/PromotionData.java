/*
 * Holds three lists of promotion items, created empty, and a static parser that builds one
 * PromotionItem from a JSON object; the parser itself does not add to these lists.
 */
package com.garvirio.android.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class PromotionData {
	public ArrayList<PromotionItem> current_sales_list = new ArrayList<PromotionItem>();
	public ArrayList<PromotionItem> ending_soon_list = new ArrayList<PromotionItem>();
	public ArrayList<PromotionItem> yesterday_list = new ArrayList<PromotionItem>();

	/**
	 * Returns null for null input. Otherwise every field is copied with optString, so a missing
	 * key gives an empty string, never null. The JSON key "image_url_recommend" fills
	 * recommend_image, and every other field reads the key of its own name.
	 */
	public static PromotionItem parsePromotionItem(JSONObject infoItem) {
		PromotionItem msgItem = null;
		if (infoItem == null) {
			return msgItem;
		}
		msgItem = new PromotionItem();
		
		msgItem.display_text = infoItem.optString("display_text");
		msgItem.category_name = infoItem.optString("category_name");
		msgItem.cid = infoItem.optString("cid");
		msgItem.flash_sales_logo = infoItem.optString("flash_sales_logo");
		msgItem.backgroud_image = infoItem.optString("backgroud_image");
		msgItem.recommend_image = infoItem.optString("image_url_recommend");
		
		msgItem.discount_show_type = infoItem.optString("discount_show_type");
		msgItem.discount_show_value = infoItem.optString("discount_show_value");
		msgItem.discount_show_min = infoItem.optString("discount_show_min");
		msgItem.discount_show_max = infoItem.optString("discount_show_max");
		   
		msgItem.discount_value = infoItem.optString("discount_value");
		msgItem.discount_text = infoItem.optString("discount_text");
		msgItem.sale_ends_text = infoItem.optString("sale_ends_text");
		msgItem.display_date_range = infoItem.optString("display_date_range");
		

		msgItem.start_time = infoItem.optString("start_time");
		msgItem.end_time = infoItem.optString("end_time");
		return msgItem;
	}
}
