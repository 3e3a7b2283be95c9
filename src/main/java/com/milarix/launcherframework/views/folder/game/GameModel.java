/*
 * Wraps a server app record as an AppInfo so a recommended game can sit in the folder like an app
 * entry. The constructor fills title, component and a MAIN intent from the record; the icon comes
 * later through setIcon, and the record stays available for reports.
 */
package com.milarix.launcherframework.views.folder.game;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.launcher.sdk10.AppInfo;

/**
 * A game that the server recommends for the game folder (item type -1001): an app entry for its
 * package, with the server's app record and the icon once it has loaded.
 */
public class GameModel extends AppInfo {

    private final com.melrelix.livesdk.modules.app.AppInfo appInfo;

    public GameModel(com.melrelix.livesdk.modules.app.AppInfo appInfo) {
        this.appInfo = appInfo;
        this.itemType = -1001;
        this.title = appInfo.getName();
        String packageName = appInfo.getPackageName();
        // The package name is both package and class, so two models for one package get equal
        // component names.
        this.componentName = new ComponentName(packageName, packageName);
        this.intent = new Intent(Intent.ACTION_MAIN);
        this.intent.setComponent(componentName);
    }

    public com.melrelix.livesdk.modules.app.AppInfo getAppInfo() {
        return appInfo;
    }

    public String getPackageName() {
        // Read from the record each time, not from componentName.
        return appInfo.getPackageName();
    }

    public void setIcon(Bitmap icon) {
        this.iconBitmap = icon;
    }
}
