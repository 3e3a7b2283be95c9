/*
 * Logs under the single tag LiveSDK. isDebug asks ClientInfoFactory's ClientInfo on every call,
 * and Logger uses the same check.
 */
package com.melrelix.livesdk.commons.log;

import android.util.Log;

import com.melrelix.livesdk.commons.info.ClientInfoFactory;

/**
 * The SDK's own log: info lines only in debug mode, errors always.
 */
public class NqLog {

	private static final String TAG = "LiveSDK";

	static boolean isDebug() {
		return ClientInfoFactory.getClientInfo().isDebugMode();
	}

	public static void info(String msg) {
		if (isDebug()) {
			Log.i(TAG, msg);
		}
	}

	public static void error(Throwable t) {
		// The message is the throwable's toString, and passing t adds its stack trace. A null t
		// logs the text null.
		Log.e(TAG, String.valueOf(t), t);
	}
}
