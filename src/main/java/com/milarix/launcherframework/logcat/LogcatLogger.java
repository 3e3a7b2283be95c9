/*
 * Static wrappers over android.util.Log; the longer names delegate to the short ones, and every
 * message goes through String.valueOf, so a null message is logged as "null".
 */
package com.milarix.launcherframework.logcat;

import android.util.Log;

/**
 * The framework's logcat front: each call writes one line under the given tag.
 */
public class LogcatLogger {

	/**
	 * Used only by the one-argument w.
	 */
	private static final String TAG = "Launcher";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable t) {
		Log.d(tag, String.valueOf(msg), t);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		w(tag, msg);
	}

	public static void warn(String tag, String msg, Throwable t) {
		Log.w(tag, String.valueOf(msg), t);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void error(String tag, Throwable t) {
		// The throwable's toString becomes the message, and its stack trace is logged after it.
		Log.e(tag, String.valueOf(t), t);
	}

	public static void logError(String tag, Throwable t) {
		error(tag, t);
	}
}
