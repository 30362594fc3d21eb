package com.itron.android.lib;

import android.util.Log;

/**
 * Stand-in for the itron SDK logger (SDK not in the project, not served by any registry): writes to
 * android.util.Log when debug is on.
 */
public class Logger {
	private final String tag;
	private boolean debug = false;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void debug(String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}
}
