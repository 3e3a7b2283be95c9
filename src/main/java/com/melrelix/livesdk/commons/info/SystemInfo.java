/*
 * Answers platform capability checks by comparing Build.VERSION.SDK_INT with the API level each
 * feature needs.
 */
package com.melrelix.livesdk.commons.info;

import android.os.Build;

/**
 * What the platform supports.
 */
public class SystemInfo {

	/**
	 * TrafficStats' thread tags came with Android 4.0 (API 14).
	 */
	public static boolean supportsThreadStatsTag() {
		return Build.VERSION.SDK_INT >= 14;
	}
}
