/*
 * Makes a drawer entry from a shortcut-creating activity, keeping its ActivityInfo and icon and
 * building the component from the activity's package and class name. The label is loaded through
 * the package manager of UIAndroidHelper's context, so that context has to be available when an
 * entry is built.
 */
package com.android.launcher.sdk10;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

import com.milarix.uiengine.backends.android.UIAndroidHelper;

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
        // the drawer's widget page shows it under the activity's label
        label = activityInfo.loadLabel(UIAndroidHelper.getContext().getPackageManager()).toString();
    }
}
