/*
 * Serializable second-level category with display fields, an int state starting at 0, and a list
 * of Category children that the constructor creates empty.
 */
package com.garvirio.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryTreeItem implements Serializable {
	public String cid;
	public String category_name;
	public String display_text;
	public String category_img;
	public String category_icon;
	public String category_icon_active;
	public String category_default_image;
	public String is_parent="true";
	public String template_id;
	public String parent_cid;
	//0-不展开二级目录，1-展开二级目录
	public int state = 0;
	public ArrayList<Category> mThirdMenuList;
	
	public CategoryTreeItem() {
		mThirdMenuList = new ArrayList<Category>();
	}
	
}
