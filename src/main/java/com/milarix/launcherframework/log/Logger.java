/*
 * The callback contract a LauncherLog sink implements. Lifecycle events receive the activity and
 * all other events receive a context.
 */
package com.milarix.launcherframework.log;

import android.app.Activity;
import android.content.Context;

/**
 * Sink that receives the launcher's usage and launch events; the launcher hands one to
 * {@link LauncherLog#setLogSink(Logger)}.
 */
public interface Logger {

	void onActivityCreate(Activity activity);

	void onActivityResume(Activity activity);

	void onActivityPause(Activity activity);

	void onActivityDestroy(Activity activity);

	void logEvent(Context context);

	void logPackageVersion(Context context, String packageName, int versionCode);

	/** Time of the last resume, in milliseconds. */
	void logTime(Context context, long time);

	/** Time spent on the launcher since the last resume, in milliseconds. */
	void logCost(Context context, long cost);

	void logLauncherDisabled(Context context);

	/**
	 * LauncherLog passes -1 for whichever of the index and the position it does not know.
	 */
	void logAppLaunch(Context context, String packageName, int bootAppIndex, int bootPos);
}
