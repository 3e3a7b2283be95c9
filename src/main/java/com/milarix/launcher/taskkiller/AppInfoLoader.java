/*
 * Asks the package manager for the package's ApplicationInfo with no flags and turns its label
 * into a String. Only NameNotFoundException is caught, and UIAndroidHelper must hold a context.
 */
package com.milarix.launcher.taskkiller;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.milarix.uiengine.backends.android.UIAndroidHelper;

/**
 * Builds the task cleaner's AppInfo of an installed package.
 */
class AppInfoLoader {

	/** Returns null for a package that isn't installed. */
	static AppInfo load(String packageName) {
		PackageManager pm = UIAndroidHelper.getContext().getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return new AppInfo(packageName, String.valueOf(pm.getApplicationLabel(info)));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
