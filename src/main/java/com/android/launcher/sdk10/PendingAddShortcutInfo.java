package com.android.launcher.sdk10;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

/**
 * A drawer entry for an activity that creates shortcuts (item type 1): dropping it asks the
 * activity for the shortcut.
 */
public class PendingAddShortcutInfo extends PendingAddWidgetInfo {

    public ActivityInfo activityInfo;

    public Bitmap icon;

    public PendingAddShortcutInfo(ActivityInfo activityInfo, Bitmap icon) {
        itemType = 1;
        this.activityInfo = activityInfo;
        this.icon = icon;
        componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
    }
}
