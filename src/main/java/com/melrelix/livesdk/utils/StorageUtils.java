/*
 * Gives file locations and server host values. The external storage root is returned only while
 * media is mounted read-write. The private files directory comes from the context. The two hosts
 * are read by key from the shared LiveSdkSettings instance.
 */
package com.melrelix.livesdk.utils;

import android.content.Context;
import android.os.Environment;

/**
 * Where the SDK keeps its files, and the hosts of its servers (settings "primary_host" and
 * "secondary_host").
 */
public class StorageUtils {

	/**
	 * The external storage root, or null when it isn't mounted.
	 */
	public static String getSDCardPath(Context context) {
		// MEDIA_MOUNTED excludes the read-only state, so read-only storage also returns null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Callers must handle null when there is no writable external storage.
		return null;
	}

	public static String getInternalStoragePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getPrimaryHost(Context context) {
		return LiveSdkSettings.getInstance(context).getString("primary_host");
	}

	public static String getSecondaryHost(Context context) {
		return LiveSdkSettings.getInstance(context).getString("secondary_host");
	}
}
