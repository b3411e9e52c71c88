/*
 * Formats favourite counts in thousands and copies product fields from an order item or a product
 * into an Intent's extras under shared keys.
 */
package com.garvirio.android.util;

import android.content.Intent;

import com.garvirio.android.model.Order.OrderItem;
import com.garvirio.android.model.ProductInfo;

public class BabyTextUtil {

	/**
	 * Counts below 1000 are shown as they are, 10000 and up as whole thousands, and counts in
	 * between as thousands with one decimal taken from the hundreds digit. That digit is bumped
	 * when the tens digit is 5 or more, unless it is already 9. So 1250 gives "1.3", 1960 gives
	 * "1.9", 1040 gives "1" and 12345 gives "12".
	 */
	public static String formatFavoriteCount(int count) {
		if (count / 1000 <= 0) {
			return count + "";
		} else if (count / 1000 > 0 && count / 1000 < 10) {
			int d_number = count % 1000;
			int d_number1 = d_number / 100;
			int d_number2 = d_number % 100 / 10;
			if (d_number2 >= 5 && d_number1 < 9) {
				d_number1++;
			}

			if (d_number1 == 0) {
				return count / 1000 + "";
			} else {
				return count / 1000 + "." + d_number1 + "";
			}
		} else {
			return count / 1000 + "";
		}
	}
	
	
	public static final void setBabyIntent(OrderItem item, Intent i) {
		i.putExtra("product_name", item.item_name);
		i.putExtra("orignal_price", item.original_price);
		i.putExtra("sale_price", item.sale_price);
		i.putExtra("currency", item.currency);
	}
	
	/**
	 * Writes the same price and currency keys as the OrderItem overload, so a receiver can read
	 * either source, and adds review, favourite, shipping and status extras.
	 */
	public static final void setBabyIntent(ProductInfo p, Intent i) {
		i.putExtra("product_name", p.item_name);
		i.putExtra("orignal_price", p.original_price);
		i.putExtra("sale_price", p.sale_price);
		i.putExtra("save_price", p.save_price);
		i.putExtra("review_count", p.review_count);
		i.putExtra("review_rate", p.review_rating);
		i.putExtra("favorite_time", p.favorite_times);
		i.putExtra("free_shipping", p.is_freeshipping);
		i.putExtra("item_status", p.item_status);
		i.putExtra("currency", p.currency);
	}
	
}
