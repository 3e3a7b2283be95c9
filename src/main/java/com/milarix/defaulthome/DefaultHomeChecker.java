/*
 * Both methods use UIAndroidHelper's stored context and do nothing, or report false, while it is
 * null. The default-home check resolves a MAIN/HOME intent and compares the package of the
 * resolved activity with this app's package. The request opens the home settings screen, or
 * launches the home intent when no settings screen exists.
 */
package com.milarix.defaulthome;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.milarix.uiengine.backends.android.UIAndroidHelper;

/**
 * Tells whether this launcher is the device's default home, and asks the user to make it so.
 */
public class DefaultHomeChecker {

	private static Intent homeIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		return intent;
	}

	public static boolean isDefaultHome() {
		Context context = UIAndroidHelper.getContext();
		if (context == null) {
			return false;
		}
		// With MATCH_DEFAULT_ONLY and no default set, Android resolves to its chooser activity,
		// whose package is not this app's, so the result stays false until the user picks a
		// default.
		ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent(),
				PackageManager.MATCH_DEFAULT_ONLY);
		return info != null && info.activityInfo != null
				&& context.getPackageName().equals(info.activityInfo.packageName);
	}

	/** Opens the system's home chooser, or the home settings where the chooser isn't offered. */
	public static void requestDefaultHome() {
		Context context = UIAndroidHelper.getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
		// NEW_TASK is needed because the context used here may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When no activity handles the home settings action, launching the home intent brings up
		// the system chooser if no default is set.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent = homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
