package com.milarix.launcherframework.views.folder.game;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.launcher.sdk10.ShortcutInfo;
import com.melrelix.livesdk.modules.app.AppInfo;

/**
 * A game that the server recommends for the game folder: a shortcut to its package, with the
 * server's app record and the icon once it has loaded.
 */
public class GameModel extends ShortcutInfo {

    private final AppInfo appInfo;
    private Bitmap iconBitmap;

    public GameModel(AppInfo appInfo) {
        this.appInfo = appInfo;
        this.title = appInfo.getName();
        String packageName = appInfo.getPackageName();
        this.componentName = new ComponentName(packageName, packageName);
        this.intent = new Intent(Intent.ACTION_MAIN);
        this.intent.setComponent(componentName);
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getPackageName() {
        return appInfo.getPackageName();
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIcon(Bitmap icon) {
        this.iconBitmap = icon;
    }
}
