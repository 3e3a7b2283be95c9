/*
 * Implements the framework Logger so that only two events leave the launcher: a disabled launcher
 * and an app launch are passed on to LauncherSdk. The activity lifecycle callbacks and the event,
 * version, time and cost logs are accepted and do nothing.
 */
package com.milarix.launcher.log;

import android.app.Activity;
import android.content.Context;

import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.log.Logger;

public class LauncherLogger implements Logger {

	@Override
	public void onActivityDestroy(Activity activity) {

	}

	@Override
	public void onActivityPause(Activity activity) {

	}

	@Override
	public void onActivityResume(Activity activity) {

	}

	@Override
	public void onActivityCreate(Activity activity) {

	}

	@Override
	public void logEvent(Context context) {
		
	}

	@Override
	public void logPackageVersion(Context context, String packageName, int versionCode) {
		
	}

	@Override
	public void logTime(Context context, long time) {
	}

	@Override
	public void logCost(Context context, long cost) {
		
	}

	@Override
	public void logLauncherDisabled(Context context) {
		LauncherSdk.onLauncherDisabled(context);
	}

	@Override
	public void logAppLaunch(Context context, String packageName, int bootAppIndex,	int bootPos) {
		// The package name, boot index and boot position are forwarded as given, with no check or
		// conversion.
		LauncherSdk.reportResourceAction(context, packageName, bootAppIndex, bootPos);
	}

}
