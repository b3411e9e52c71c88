/*
 * Parses category tree JSON into CategoryTreeItem objects. parseCategoryTree maps one node and
 * passes each element of its children array to parseCategoryTreeNodeItem, which builds a flat
 * Category. Neither method touches the bean's own cid, names or mSecondMenuList; parseCategoryTree
 * returns a new item.
 */
package com.garvirio.android.model;

import com.garvirio.android.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryTreeBean implements Serializable{
	public String cid;
	public String category_name;
	public String display_text;
	public ArrayList<CategoryTreeItem> mSecondMenuList;
	
	public CategoryTreeBean(){
		mSecondMenuList = new ArrayList<CategoryTreeItem>(); 
	}

	/**
	 * Missing strings become empty, is_parent defaults to the string true, and category_img stays
	 * null unless category_images is present; no icons are read at this level.
	 */
	private Category parseCategoryTreeNodeItem(JSONObject jasonInfo) {
		Category item = new Category();
		item.template_id = jasonInfo.optString("template_id", "");
		item.cid = jasonInfo.optString("cid", "");
		item.parent_cid = jasonInfo.optString("parent_cid", "");
		item.display_text = jasonInfo.optString("display_text", "");
		item.is_parent = jasonInfo.optString("is_parent", "true");
		item.category_name = jasonInfo.optString("category_name", "");
		item.category_default_image = jasonInfo.optString("category_default_image", "");
		JSONObject thirdImgItem = jasonInfo.optJSONObject("category_images");
		if(thirdImgItem != null) item.category_img = thirdImgItem.optString("big_img_h_url");
        return item;
	}
	
	public CategoryTreeItem parseCategoryTree(JSONObject jasonInfo) {
		CategoryTreeItem item = new CategoryTreeItem();
		JSONArray thirdMenuList;
		try {
			item.template_id = jasonInfo.optString("template_id", "");
			item.cid = jasonInfo.optString("cid", "");
			item.parent_cid = jasonInfo.optString("parent_cid", "");
			item.display_text = jasonInfo.optString("display_text", "");
			item.category_name = jasonInfo.optString("category_name", "");
			item.is_parent = jasonInfo.optString("is_parent", "true");
			item.category_default_image = jasonInfo.optString("category_default_image", "");
			JSONObject secondImgItem = jasonInfo.optJSONObject("category_images");
			if(secondImgItem != null) item.category_img = secondImgItem.optString("big_img_h_url");
			JSONObject category_icons = jasonInfo.optJSONObject("category_icons");
			if(category_icons != null){
	            JSONObject stick_icon = category_icons.optJSONObject("stick_icon");
	            if (stick_icon != null) {
	            	// Widths above 510 take the 2x pair: a width of 720 reads icon_2x and
	            	// icon_2x_active, while a width of 480 reads icon and icon_active.
	            	if (AppUtil.getScreenWidth() > 510) {
	    				item.category_icon = stick_icon.optString("icon_2x", "");
	    				item.category_icon_active = stick_icon.optString("icon_2x_active", "");
					} else {
						item.category_icon = stick_icon.optString("icon", "");
						item.category_icon_active = stick_icon.optString("icon_active", "");
					}
				}
			}
			
			thirdMenuList = jasonInfo.optJSONArray("children");
			// A missing children array makes optJSONArray return null, and a non-object element
			// fails the cast; either exception is caught below, so the item comes back with the
			// fields set so far and any children added before the failure.
			for(int n = 0; n < thirdMenuList.length(); n++) {
				JSONObject thirdInfoItem = (JSONObject) thirdMenuList.get(n);
				item.mThirdMenuList.add(parseCategoryTreeNodeItem(thirdInfoItem));
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
        return item;
	}
	
	
}
