/*
 * Tells which of the app's processes the caller runs in by comparing the current process name from
 * ProcessUtils with fixed names or with the manifest's process name.
 */
package com.melrelix.livesdk.commons.info;

import android.content.Context;
import android.text.TextUtils;

import com.melrelix.livesdk.utils.ProcessUtils;

public class ProcessChecker {

    public static boolean isMainProcess(Context context) {
        String curProcessName = ProcessUtils.getProcessName(context);
        // Compared against a literal, so a null process name gives false instead of throwing.
        return "com.melrelix.live".equals(curProcessName);
    }

    public static boolean isProviderProcess(Context context) {
        String curProcessName = ProcessUtils.getProcessName(context);
        return "com.melrelix.live.provider".equals(curProcessName);
    }

    public static boolean isLauncherProcess(Context context) {
        String curProcessName = ProcessUtils.getProcessName(context);
        String launcherProcessName = context.getApplicationInfo().processName;
        if (TextUtils.isEmpty(launcherProcessName)) {
            // Falls back to the package name, which Android uses as the default process name.
            launcherProcessName = context.getPackageName();
        }
        // The receiver is never null here, so a null current process name simply gives false.
        return launcherProcessName.equals(curProcessName);
    }

    /**
     * The SDK's receivers run in the launcher's process only.
     */
    public static boolean isValidProcess(Context context) {
        return isLauncherProcess(context);
    }

}
