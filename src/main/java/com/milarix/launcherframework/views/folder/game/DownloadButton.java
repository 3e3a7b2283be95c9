/*
 * Shows and tracks one app's download and install on a progress button, driven by two sources: SDK
 * app callbacks and an Android package-added broadcast. The constructor registers the button as an
 * SDK listener and registers a receiver, and unregisterReceiver undoes both. setApp must be called
 * before any callback arrives, because every handler compares the event's package name with the
 * stored app's. Label and progress changes are posted to the GDX thread, and the theme, wallpaper,
 * locker, intent and folder callbacks do nothing.
 */
package com.milarix.launcherframework.views.folder.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.R;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.nodes.NinePatchSprite;
import com.melrelix.livesdk.LiveThemeListener;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.melrelix.livesdk.modules.app.LiveAppInfo;
import com.melrelix.livesdk.modules.appstubfolder.model.LiveAppFolder;
import com.melrelix.livesdk.modules.locker.LiveLocker;
import com.melrelix.livesdk.modules.theme.Theme;
import com.melrelix.livesdk.modules.wallpaper.Wallpaper;

public class DownloadButton extends ProgressButton implements LiveThemeListener {

    /**
     * App whose package name filters every callback and broadcast; it stays null until setApp is
     * called.
     */
    private AppInfo app;

    public void setApp(AppInfo appInfo) {
        app = appInfo;
    }

    public DownloadButton(String str, float fontSize, NinePatchSprite normal, NinePatchSprite pressed) {
        super(str, fontSize, normal, pressed);
        Context context = UIAndroidHelper.getContext();

        LauncherSdk.registerSdkListener(context, this);

        IntentFilter intent = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme or
        // ACTION_PACKAGE_ADDED intents would not match it.
        intent.addDataScheme("package");
        context.registerReceiver(packageReceiver, intent);
    }

    @Override
    public void onAppProgress(AppInfo appInfo, final LiveAppInfo appstatus) {
        // Progress is read as a percentage: it is divided by 100 for the bar and compared with 100
        // below, so 42 gives setProgress(0.42).
        final float progress = appstatus.getProgress();
        Log.d("gamefolder", appInfo.getName() + "__progress______" + progress);

        String s1 = appInfo.getPackageName();
        String s2 = app.getPackageName();

        // Events for other packages are ignored.
        if (s1.equals(s2)) {
            UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 0 restores the download label, re-enables the button and fills the
                    // bar.
                    if (appstatus.getStatus() == 0) {
                        String download = UIAndroidHelper.getContext().getString(
                                R.string.game_folder_download);
                        setLabelText(download);
                        enable();
                        setProgress(1);
                    } else {
                        // disable() hides the label and sets the bar to its minimum, so the real
                        // progress has to be applied after it, not before.
                        disable();
                        setProgress(progress / 100.0f);
                        // Once progress reaches 100, or the status is 3, the label switches to
                        // install and the button becomes pressable again.
                        if (progress >= 100) {
                            String install = UIAndroidHelper.getContext().getString(
                                    R.string.game_folder_install);
                            setLabelText(install);
                            enable();
                        }
                        if (appstatus.getStatus() == 3) {
                            String install = UIAndroidHelper.getContext().getString(
                                    R.string.game_folder_install);
                            setLabelText(install);
                            enable();
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onAppIntent(AppInfo appInfo, Intent appIntent) {        
       
    }

    @Override
    public void onAppStatusChanged(AppInfo app, LiveAppInfo appstates) {
        // Only status 3 for the tracked package is acted on here, and it sets the same install
        // label as onAppProgress.
        if (appstates.getStatus() == 3 && app.getPackageName().equals(this.app.getPackageName())) {
            UIAndroidHelper.runOnGdxUiThread(new Runnable() {
                @Override
                public void run() {
                    String install = UIAndroidHelper.getContext().getString(
                            R.string.game_folder_install);
                    setLabelText(install);
                    enable();
                }
            });
        }

    }

    @Override
    public boolean onRequestTheme(Theme requestTheme) {
        // Every theme request is declined.
        return false;
    }

    @Override
    public void onThemeDownloaded(Theme theme) {
    }

    @Override
    public void onWallpaperDownloaded(Wallpaper wallpaper) {
    }

    @Override
    public void onLockerDownloaded(LiveLocker liveLocker) {

    }

    @Override
    public void onLockerApplied(LiveLocker liveLocker) {

    }

    @Override
    public void onThemeDeleted(Theme theme) {
    }

    @Override
    public void onThemeChanged(Theme theme) {
    }

    @Override
    public void onWallpaperDeleted(Wallpaper wallpaper) {
    }

    @Override
    public void onWallpaperApplied(Wallpaper wallpaper) {
    }

    public void setLabelText(String str) {
        // If no text label exists, the call does nothing.
        if (mTextLabel != null) {
            mTextLabel.setString(str);

        }
    }

    public void addBackground(NinePatchSprite spriteBg) {
        // The sprite is pinned at the button's origin and its anchor point is ignored.
        addChild(spriteBg);
        spriteBg.ignoreAnchorPointForPosition(true);
        spriteBg.setPosition(0, 0);

    }

    /**
     * On install of the tracked package, changes the label to open; it does not change the enabled
     * state or the progress.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                Uri data = intent.getData();
                // For a URI such as package:com.example.game, the scheme-specific part is the bare
                // package name com.example.game.
                String packageName = data.getSchemeSpecificPart();

                String s2 = app.getPackageName();

                if (packageName.equals(s2)) {
                    // The receiver runs on the Android main thread, so the label update is posted
                    // to the GDX thread.
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            String open = context.getString(R.string.game_folder_open);
                            setLabelText(open);
                        }
                    });
                }
            }

        }
    };

    /**
     * Pairs with the two registrations in the constructor; calling it a second time makes
     * Context.unregisterReceiver throw IllegalArgumentException.
     */
    public void unregisterReceiver() {
        Context context = UIAndroidHelper.getContext();
        LauncherSdk.unregisterSdkListener(context, this);
        context.unregisterReceiver(packageReceiver);
    }

    @Override
    public void onAppFolderAdded(LiveAppFolder folder) {
        
    }

    @Override
    public void onAppFolderRemoved(LiveAppFolder folder) {
        
    }
}
