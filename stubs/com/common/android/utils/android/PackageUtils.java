/*
 * Stand-in for the maker's common library (com.common.android), which no registry serves:
 * only the members that the launcher calls.
 */
package com.common.android.utils.android;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

	public static boolean isAppInstalled(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
