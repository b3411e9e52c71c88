/*
 * Plain holder of a pid string, a long visitTime and an int times, with no logic.
 */
package com.garvirio.android.model;

public class BrowseHistoryData {
	public String pid;
	public long visitTime;
	public int times;
}
