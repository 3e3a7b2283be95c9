/*
 * Lazily created singleton that forwards every shown game to LauncherSdk with the app context and
 * event type TYPE_SHOWN.
 */
package com.milarix.launcherframework.views.folder.game;

import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

/**
 * Tells the live SDK which recommended games the user looked at in the game folder.
 */
public class GameReporter {

    /** Event type of a game shown in the game folder's detail pager. */
    private static final int TYPE_SHOWN = 1;

    private static GameReporter instance;

    /**
     * Synchronized, so two threads calling it at once still get one instance.
     */
    public static synchronized GameReporter getInstance() {
        if (instance == null) {
            instance = new GameReporter();
        }
        return instance;
    }

    public void report(String resourceId) {
        // The third argument is always null; only the resource id varies between reports.
        LauncherSdk.reportResourceEvent(UIAndroidHelper.getContext(), resourceId, null, TYPE_SHOWN);
    }
}
