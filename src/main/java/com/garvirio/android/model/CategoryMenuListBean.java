/*
 * Serializable pair of a Category list, created empty, and a requested Category that starts null.
 */
package com.garvirio.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryMenuListBean implements Serializable{
	
	public ArrayList<Category> mMenuList;
	public Category mRequestCategory ;
	
	public CategoryMenuListBean(){
		mMenuList = new ArrayList<Category>();
		mRequestCategory = null;
	}
}
