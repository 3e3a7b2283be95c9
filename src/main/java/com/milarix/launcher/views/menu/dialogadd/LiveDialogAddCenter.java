/*
 * A menu add dialog that shows the market entry while the launcher SDK is available or an upgrade
 * notification asks for it. It routes wallpaper, theme and market choices and then closes itself.
 * onCreate sets the first visibility and then registers updateListener, which overrides that
 * visibility whenever a Boolean upgrade notification arrives, and onDestroy removes the
 * registration. Wallpaper and theme taps go to an external handler when the package checked here
 * is installed; otherwise they open the system wallpaper picker or ThemeManagerActivity.
 */
package com.milarix.launcher.views.menu.dialogadd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcher.thememanger.ThemeManagerActivity;
import com.milarix.launcherframework.utils.LauncherUtils;
import com.milarix.launcherframework.views.menu.dialog.LFMenuAddDialog;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;

public class LiveDialogAddCenter extends LFMenuAddDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first visibility comes from SDK availability; a later upgrade notification can
        // change it.
        marketVisible = LauncherSdk.isAvailable(UIAndroidHelper.getActivityContext());
        updateMarketVisibility();
        // updateListener is set by a field initializer, so it is already assigned when this
        // registration runs.
        LauncherSdk.registerUpgradeNotification(this, updateListener, null);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so that upgrade notifications stop reaching this dialog
        // once it is destroyed.
        NotificationCenter.getInstance().removeObserver(this, "notification_upgrade");
        super.onDestroy();
    }

    @Override
    protected void openWallpaperSettings() {
        if (LauncherUtils.isPackageInstalled(UIAndroidHelper.getActivityContext(), "com.vlife.zte.wallpaper")) {
            Intent intent = new Intent("action.com.vlife.handpetactivity.OPEN");
            startActivity(intent);
        } else {
            Intent wallpaperIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
            startActivity(wallpaperIntent);
        }
        // The dialog closes after either intent has been started.
        finish();
    }

    private NotificationReceiver updateListener = new NotificationReceiver() {
        @Override
        public void onReceive(Object userObject) {
            // Payloads that are not Boolean are ignored; true shows the market entry and false
            // hides it.
            if (userObject instanceof Boolean) {
                boolean needUpdate = (Boolean) userObject;
                marketVisible = needUpdate;
                updateMarketVisibility();
            }
        }
    };

    @Override
    protected void onMarketClicked() {
        Activity activity = (Activity) UIAndroidHelper.getActivityContext();
        LauncherSdk.checkUpdate(activity);
        // The dialog closes right after the update check has been requested.
        finish();
    }

    @Override
    protected void onThemeClicked() {
        if (LauncherUtils.isPackageInstalled(UIAndroidHelper.getActivityContext(), "com.vlife.zte.wallpaper")) {
            Intent intent = new Intent("action.com.vlife.handpetactivity.OPEN");
            intent.putExtra("theme", true);
            startActivity(intent);
        } else {
            Intent themeIntent = new Intent();
            themeIntent.setClass(UIAndroidHelper.getActivityContext(), ThemeManagerActivity.class);
            startActivity(themeIntent);
        }
        finish();
    }
}
