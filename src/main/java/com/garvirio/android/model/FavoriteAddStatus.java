/*
 * Plain holder for an add_status flag and a favorite_times count, with no logic.
 */
package com.garvirio.android.model;

public class FavoriteAddStatus {
	public boolean add_status;
	public int favorite_times;
}
