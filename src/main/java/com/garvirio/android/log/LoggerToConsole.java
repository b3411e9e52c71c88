/*
 * Writes to the Android Log under one fixed tag, prefixing each message with the logger's name in
 * brackets; for example, name Net and message x give "[Net]x". Every method reads LoggerFactory's
 * flag at call time and returns silently when it is off, so toggling the flag also affects loggers
 * already created.
 */
package com.garvirio.android.log;

import android.util.Log;

final class LoggerToConsole implements ILogger {

	private String mName;
	private final String TAG = "shopa";

	public LoggerToConsole(String name) {
		super();
		mName = name;
	}

	public void v(String message) {
		if (!LoggerFactory.isLoggable())
			return;
		Log.v(TAG, "[" + mName + "]" + message);
	}

	public void v(String message, Throwable throwable) {
		if (!LoggerFactory.isLoggable())
			return;
		Log.v(TAG, "[" + mName + "]" + message, throwable);
	}

	public void d(String message) {
		if (!LoggerFactory.isLoggable())
			return;
		Log.d(TAG, "[" + mName + "]" + message);
	}

	public void i(String message) {
		if (!LoggerFactory.isLoggable())
			return;
		Log.i(TAG, "[" + mName + "]" + message);
	}

	public void w(String message) {
		if (!LoggerFactory.isLoggable())
			return;
		Log.w(TAG, "[" + mName + "]" + message);
	}

	public void e(String message) {
		if (!LoggerFactory.isLoggable())
			return;
		Log.e(TAG, "[" + mName + "]" + message);
	}

}
