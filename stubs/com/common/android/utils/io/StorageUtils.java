/*
 * Stand-in for the maker's common library (com.common.android), which no registry serves:
 * only the members that the launcher calls.
 */
package com.common.android.utils.io;

import android.os.Environment;

public class StorageUtils {

	/** True when the external storage is mounted writable. */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
