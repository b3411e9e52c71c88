/*
 * Serializable category node whose equality and hash rest only on cid, so two nodes with the same
 * cid count as one in sets and list lookups; second-level children are kept in mChildList.
 */
package com.garvirio.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
	
	public String cid="";
	public String category_name;
	public String display_text;
	public String parent_cid;
	public String category_img;
	public String category_icon;
	public String count;
	public String category_default_image;
	public String is_parent="true";
	public String item_img_shape;
	public String template_id;
	public String category_icon_active;
	public String sort_order;
	public boolean mShowChildrenList;
	public int mRequestGroupPosition;
	public boolean is_narrow;
	//menuType:0表示简单显示模式的菜单即无大图,1表示pad MatchFather模式下右侧显示大图的菜单
	public int mMenuType;
	//对于menutype==1的菜单字段，记录‘所有商品’的Category数据，点击‘所有商品’需要生成ProductList
	public Category mCategoryForAllProduct;
	//一级菜单拥有二级菜单列表
	public ArrayList<Category> mChildList;
	
	/**
	 * Starts collapsed, with mRequestGroupPosition -1, menu type 0, no all-products category and
	 * an empty child list.
	 */
	public Category(){
		mShowChildrenList = false;
		mRequestGroupPosition = -1;
		mMenuType = 0;
		mCategoryForAllProduct = null;
		mChildList = new ArrayList<Category>();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o==null){
			return false;
		}
		if(this == o){
			return true;
		}
		Category other = (Category)o;
		// cid starts as the empty string; if it is set to null, equals and hashCode throw.
		return cid.equals(other.cid);
	}
	
	@Override
	public int hashCode() {
		return cid.hashCode();
	}
	
	@Override
	public String toString() {
		// Gives Object's default class-and-hash text, not cid.
		return super.toString();
	}
}
