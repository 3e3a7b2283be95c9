/*
 * Finds the current process name by matching Process.myPid() against the activity manager's
 * running processes. When the manager or its list is missing, or no entry has this pid, it falls
 * back to Application.getProcessName().
 */
package com.melrelix.livesdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {

	/**
	 * The name of the process this code runs in.
	 */
	public static String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return Application.getProcessName();
	}
}
