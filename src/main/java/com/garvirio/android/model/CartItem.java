/*
 * Cart line model built from JSON by the static parseCartItem, which returns null for a null
 * object and otherwise copies each key into the field of the same name. cart_item_icons and
 * isDeleteMode are not read from JSON; the constructor sets them to an empty list and false.
 */
package com.garvirio.android.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class CartItem {
	
	public String cart_item_id;
	public String cart_item_key;
	public String item_id;
	public String item_name;
	public String item_title;
	public String thumbnail_img_url;
	public String currency;
	public double original_price;
	public double sale_price;
	public double save_price;
	public double total_price;
	public int qty_order_min;
	public int qty_order_max;
	public int item_qty;
	public String display_skus;
	public String selected_skus;
	public boolean is_discount;
	public int discount;
	public String discount_end_date;
	public boolean is_free_gift;
	public boolean is_special_offer;
	
	public ArrayList<String> cart_item_icons;
	public boolean isDeleteMode;
	
	public CartItem(){
		cart_item_icons = new ArrayList<String>();
		isDeleteMode = false;
	}
	
	public static CartItem parseCartItem(JSONObject itemObject){
		
		if (itemObject==null) 
			return null;

		CartItem cartItem=new CartItem();
		
		// Missing string keys become the empty string, not null.
		cartItem.cart_item_id=itemObject.optString("cart_item_id");
		cartItem.cart_item_key=itemObject.optString("cart_item_key");
		cartItem.item_id=itemObject.optString("item_id");
		cartItem.item_name=itemObject.optString("item_name");
		cartItem.item_title=itemObject.optString("item_title");
		cartItem.thumbnail_img_url=itemObject.optString("thumbnail_img_url");
		cartItem.currency=itemObject.optString("currency");
		// optDouble without a default yields NaN for a missing or non-numeric price, so arithmetic
		// on the four price fields must allow for NaN; the int fields and flags fall back to 0 and
		// false.
		cartItem.original_price=itemObject.optDouble("original_price");
		cartItem.sale_price=itemObject.optDouble("sale_price");
		cartItem.save_price=itemObject.optDouble("save_price");
		cartItem.total_price=itemObject.optDouble("total_price");
		cartItem.qty_order_min=itemObject.optInt("qty_order_min");
		cartItem.qty_order_max=itemObject.optInt("qty_order_max");
		cartItem.item_qty=itemObject.optInt("item_qty");
		cartItem.display_skus=itemObject.optString("display_skus");
		cartItem.selected_skus=itemObject.optString("selected_skus");
		cartItem.is_discount=itemObject.optBoolean("is_discount");
		cartItem.discount=itemObject.optInt("discount");
		cartItem.discount_end_date=itemObject.optString("discount_end_date");
		cartItem.is_free_gift=itemObject.optBoolean("is_free_gift");
		cartItem.is_special_offer=itemObject.optBoolean("is_special_offer");
		
		return cartItem;
	}
	
}
