/*
 * Reads one ordered item from JSON, including its option labels and any free gifts, which are
 * parsed into nested OrderItem objects by the same constructor. Serializable, together with the
 * nested DisplaySku, so items can be passed whole between screens.
 */
package com.garvirio.android.model.Order;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem implements Serializable{
	
	/**
	 * Inner class, so each instance keeps a hidden reference to its OrderItem; both are
	 * Serializable, so both serialise together.
	 */
	public class DisplaySku implements Serializable{
		public String Color;
		public String Size;
		public String TrimColor;
	}
	
	public String item_id;
	public DisplaySku display_skus;
	public Boolean has_fba_sku;
	public String item_name;
	public String item_title;
	public String item_url;
	public String thumbnail_img_url;
	public String item_qty;
	public String original_price;
	public String sale_price;
	public String total_price;
	public String currency;
	public String is_discount;
	public String discount;
	
	public ArrayList<OrderItem> freegifts;
	
	public OrderItem() {
		
	}
	
	public OrderItem(JSONObject jsonObj) {
		if (jsonObj != null) {
			item_id = jsonObj.optString("item_id");
			
			JSONArray arrSkus = jsonObj.optJSONArray("display_skus");
			// display_skus stays null when the array is missing or empty.
			if(arrSkus != null && arrSkus.length() > 0){
				display_skus = new DisplaySku();
				for(int i = 0; i < arrSkus.length(); i++){
					String strTmp = arrSkus.optString(i);
					// The colon split is tried before the dash split, so "Color:Navy-Blue" gives
					// Color "Navy-Blue".
					if(strTmp.contains(":")){
						String[] arr = strTmp.split(":");
						// Only pairs count: "Size:M" gives Size "M", while "Size:M:L" yields three
						// parts and is ignored.
						if(arr != null && arr.length == 2){
							if(arr[0].compareToIgnoreCase("Color") == 0){
								display_skus.Color = arr[1];
							}else if(arr[0].compareToIgnoreCase("Size") == 0){
								display_skus.Size = arr[1];
							}else{
								// Any other label, for example "Trim:Gold", goes to TrimColor; a
								// later entry with the same slot overwrites an earlier one.
								display_skus.TrimColor = arr[1];
							}
						}
					}else if(strTmp.contains("-")){
						// "Size-X-L" splits into three parts and is ignored, as is any value that
						// itself contains a dash.
						String[] arr = strTmp.split("-");
						if(arr != null && arr.length == 2){
							if(arr[0].compareToIgnoreCase("Color") == 0){
								display_skus.Color = arr[1];
							}else if(arr[0].compareToIgnoreCase("Size") == 0){
								display_skus.Size = arr[1];
							}else{
								display_skus.TrimColor = arr[1];
							}
						}
					}else{
						// Entries with no separator only clear Color to an empty string.
						display_skus.Color = "";
					}
					
				}
			}
			has_fba_sku = jsonObj.optBoolean("has_fba_sku");
			item_name = jsonObj.optString("item_name");
			item_title = jsonObj.optString("item_title");
			item_url = jsonObj.optString("item_url");
			thumbnail_img_url = jsonObj.optString("thumbnail_img_url");
			item_qty = jsonObj.optString("item_qty");
			original_price = jsonObj.optString("original_price");
			sale_price = jsonObj.optString("sale_price");
			total_price = jsonObj.optString("total_price");
			currency = jsonObj.optString("currency");
			is_discount = jsonObj.optString("is_discount");
			discount = jsonObj.optString("discount");
			
			// Always a list, empty when there are no gifts, so callers need no null check.
			freegifts = new ArrayList<OrderItem>();
			JSONArray jarr = jsonObj.optJSONArray("freegifts");
			if(jarr != null){
				JSONObject sumObjItem;
				for(int i = 0; i < jarr.length(); i++){
					try {
						sumObjItem = (JSONObject)jarr.get(i);
						// Each gift is a complete OrderItem, so gifts can carry their own gift
						// lists.
						OrderItem orderitem = new OrderItem(sumObjItem);
						freegifts.add(orderitem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
