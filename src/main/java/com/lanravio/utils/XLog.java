/*
 * Checks each call against a static threshold that anyone can change, then passes it to
 * android.util.Log, using the default tag when none is given.
 */
package com.lanravio.utils;

import android.util.Log;

/**
 * Logging over android.util.Log with a level threshold: a message is logged when its level
 * (Log.INFO, Log.ERROR) is at least the threshold, so 1 logs everything. Null tags and messages
 * are allowed.
 */
public class XLog {
	private static final String TAG = "lanravio";
	/**
	 * The INFO default lets both i and e through; setLogLevel(Log.ERROR) keeps only e.
	 */
	private static int logLevel = Log.INFO;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (Log.INFO >= logLevel) {
			// String.valueOf turns a null message into "null".
			Log.i(tag == null ? TAG : tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (Log.ERROR >= logLevel) {
			Log.e(tag == null ? TAG : tag, String.valueOf(msg));
		}
	}
}
