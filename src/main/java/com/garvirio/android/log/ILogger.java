/*
 * Logging contract with verbose (optionally with a throwable), debug, info, warning and error
 * levels, each taking a message.
 */
package com.garvirio.android.log;

public interface ILogger {

	public abstract void v(String message, Throwable throwable);

	public abstract void v(String message);

	public abstract void d(String message);

	public abstract void i(String message);

	public abstract void w(String message);

	public abstract void e(String message);

}
