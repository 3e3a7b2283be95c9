/*
 * Wipes the launcher's stored state in one static call: the app's default preferences and two
 * named preference files are emptied, and then the database file is removed.
 */
package com.milarix.launcherframework.desktopsetting;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Puts the desktop back to its first state: the launcher's settings are cleared and its database
 * is deleted, so the next start loads the default layout again.
 */
public class DesktopSettingDefaults {

    public static void restore(Context context) {
        // commit() writes to disk before it returns, so each file is already empty when the next
        // step runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        context.getSharedPreferences("launcher_config_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("launcher.self.order.config", Context.MODE_PRIVATE).edit().clear().commit();
        context.deleteDatabase("launcher.db");
    }
}
