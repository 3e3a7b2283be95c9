/*
 * Reads the SIM subscriber id and the device id from the telephony service. Any exception, such as
 * a refused permission, turns into an empty string.
 */
package com.melrelix.livesdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

	/**
	 * The subscriber id, or "" when the system doesn't give it (no SIM, no permission).
	 */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// If the system gives no telephony service, tm is null and the NullPointerException is
			// caught below, also giving "".
			return StringUtils.nullToEmpty(tm.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The device id, or "" when the system doesn't give it.
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return StringUtils.nullToEmpty(tm.getImei());
		} catch (Exception e) {
			return "";
		}
	}
}
