/*
 * Receives sign broadcasts and stores each incoming intent through LauncherConfigPrefs, where
 * SignUtils.getSignCount and getSignIntent read the latest one back.
 */
package com.milarix.launcherframework.views.icon.nqsdksign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milarix.launcherframework.config.LauncherConfigPrefs;

/**
 * Takes the icon sign broadcasts ("com.milarix.launcher.action.BANDGE_LAUNCHER"): the sign is
 * stored and the icons are told (see SignUtils).
 */
public class LFIconSignReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is checked here; whatever intent arrives is passed on as it is.
        LauncherConfigPrefs.setAppSignIntent(context, intent);
    }
}
