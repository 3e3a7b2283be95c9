/*
 * Stores the drawer tab type in the default shared preferences and reads whether a welcome screen
 * is needed from a boolean resource.
 */
package com.milarix.launcher.config;

import android.content.Context;
import android.preference.PreferenceManager;

import lf.launcher.R;

public class LauncherConfig {

    public static void setDrawerTabType(Context context, int type) {

        // commit writes synchronously and returns a success flag, which is ignored here.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("config_key_drawer_tab_type", type).commit();

    }

    public static int getDrawerTabType(Context context) {

        // Returns 0 when no type has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("config_key_drawer_tab_type",
                        0);
    }

    public static boolean shouldShowWelcome(Context context) {
        return context.getResources().getBoolean(R.bool.need_welcome);
    }
}
