/*
 * Hands out one logger per name from a concurrent map, creating a LoggerToConsole on first
 * request, and holds the static flag those loggers check before writing. BoxApplication turns the
 * flag on from its test properties.
 */
package com.garvirio.android.log;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public final class LoggerFactory {

	private static boolean loggable = false;
	private static ConcurrentHashMap<String, ILogger> loggerMap = null;

	static {
		loggerMap = new ConcurrentHashMap<String, ILogger>();
	}

	public static  ILogger getLogger(String name) {
		ILogger logger = loggerMap.get(name);
		if (logger == null) {
			logger = new LoggerToConsole(name);
			loggerMap.put(name, logger);
		}
		return logger;
	}

	public static boolean isLoggable() {
		return loggable;
	}

	public static void setLoggable(boolean status) {
		loggable = status;
	}

	public static void GAEventTrack(Context ctx, String eventCategory,
			String eventAction, String eventLabel, Long eventValue) {

		// Emits a single debug line, visible only while logging is enabled.
		LoggerFactory.getLogger("GAEventTrack").d(
				"eventCategory:" + eventCategory + "," + "eventAction:"
						+ eventAction + "," + "eventLabel:" + eventLabel);
	}

}
