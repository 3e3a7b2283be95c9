/*
 * Copies four stored device values from LiveSdkSettings into DeviceInfo's static fields.
 */
package com.melrelix.livesdk.commons.info;

import android.content.Context;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.utils.LiveSdkSettings;

/**
 * Fills DeviceInfo from the values the SDK has stored (an empty value is read from the system
 * later).
 */
class DeviceInfoLoader {

	static void load() {
		Context context = AppContext.getContext();
		// Before AppContext.setContext has run there is no context, and DeviceInfo is left
		// untouched.
		if (context == null) {
			return;
		}
		LiveSdkSettings settings = LiveSdkSettings.getInstance(context);
		// Missing settings become empty strings rather than null.
		DeviceInfo.setImsi(nonNull(settings.getString("imsi")));
		DeviceInfo.setImei(nonNull(settings.getString("imei")));
		DeviceInfo.setLatitude(nonNull(settings.getString("latitude")));
		DeviceInfo.setLongitude(nonNull(settings.getString("longitude")));
	}

	/**
	 * Maps null to an empty string and returns any other value unchanged.
	 */
	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
