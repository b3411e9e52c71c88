/*
 * Plain holder for an is_favorited flag and a favorite_times count, with no logic.
 */
package com.garvirio.android.model;

public class IsMyFavorite {
	public boolean is_favorited;
	public int favorite_times;
}
