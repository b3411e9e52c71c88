/*
 * Holds two static logging hooks whose bodies are empty, so calls to them produce no output.
 */
package com.garvirio.android.widget.waterfall;

public class DebugUtil {
	public static void LogDebug(String log) {
	}
	public static void i(String log) {
	}

}
