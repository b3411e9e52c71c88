/*
 * Plain holder for a delete_status flag and a favorite_times count, with no logic.
 */
package com.garvirio.android.model;

public class FavoriteRemoveStatus {
	public boolean delete_status;
	public int favorite_times;
}
