/*
 * Plain holder of three strings: categoryIcon, categoryId and categoryName.
 */
package com.garvirio.android.model;

public class HomeTopNavData {

	public String categoryIcon;
	public String categoryId;
	public String categoryName;
}
