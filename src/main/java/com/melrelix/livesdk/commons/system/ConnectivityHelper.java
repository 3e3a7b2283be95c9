/*
 * Caches one ConnectivityManager in a lazily created singleton and reads the current network from
 * it on each call.
 */
package com.melrelix.livesdk.commons.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the system's ConnectivityManager.
 */
public class ConnectivityHelper {

	private static ConnectivityHelper instance;
	private ConnectivityManager manager;

	private ConnectivityHelper(Context context) {
		// Uses the application context, so the singleton does not hold the first caller's context.
		// Context arguments on later calls are ignored.
		manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized ConnectivityHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectivityHelper(context);
		}
		return instance;
	}

	public NetworkInfo getActiveNetworkInfo() {
		// A missing manager reads as no network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * The ConnectivityManager type of the active network, or null with none.
	 */
	public Integer getNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		// Boxed so that null can mean no active network; otherwise the value is the type constant,
		// for example ConnectivityManager.TYPE_WIFI, which is 1.
		return info == null ? null : info.getType();
	}
}
