/*
 * Writes to android.util.Log under a per-module tag, rechecking NqLog's debug flag on every call.
 */
package com.melrelix.livesdk.commons.log;

import android.util.Log;

/**
 * A tagged log; debug and info lines are written only in the client's debug mode.
 */
public class Logger {

	private final String tag;

	Logger(String tag) {
		this.tag = tag;
	}

	public void debug(String msg) {
		if (NqLog.isDebug()) {
			Log.d(tag, msg);
		}
	}

	public void info(String msg) {
		if (NqLog.isDebug()) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Static and untagged, so errors go to NqLog under its shared tag, not this logger's tag.
	 */
	public static void error(Throwable t) {
		NqLog.error(t);
	}
}
