/*
 * Holds mutable static values shared across the app: a locale, a menu preference key and the cart
 * count as text.
 */
package com.garvirio.android.util;

import java.util.Locale;

public class Constants {
	
	/**
	 * 当前Local
	 */
	public static Locale CURRENT_LOCAL = null;
	/**
	 * sharepreferences key
	 */
	public static String MENU = "MENU_en";
	
	/**
	 *	购物车数量
	 */
	public static String CART_COUNT = "0";
}
