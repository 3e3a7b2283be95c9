/*
 * Wraps the Android WallpaperManager in a lazily created singleton that forwards offset, step,
 * command and image calls and keeps its own copy of the scroll position for in-app listeners.
 * setOffsets clamps the horizontal offset, passes it to the system and turns it into pixel offsets
 * that every registered WallpaperOffsetListener receives. setOffsetSteps records the step values
 * that decide whether that horizontal pixel offset is used at all. The screen size is read from
 * the default display on the first offset or step call. Wallpaper-change notices go through the
 * shared NotificationCenter under "system_wallpaper_change".
 */
package com.milarix.launcherframework.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.android.launcher.sdk10.Launcher;
import com.milarix.launcherframework.utils.ReflectionUtil;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.NotificationReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WallpaperController {

    private static WallpaperController instance;
    private final WallpaperManager wallpaperManager;

    /**
     * Last step values given to setOffsetSteps; only a positive stepX enables horizontal pixel
     * offsets in setOffsets.
     */
    private float stepX;
    private float stepY;

    private ArrayList<WallpaperOffsetListener> offsetListeners;

    /**
     * Twice the display width in pixels, and the display height; both stay -1 until
     * computeScreenSize runs.
     */
    private float pageWidth;
    private float screenHeight;

    private float offsetX;
    private float offsetY;

    /**
     * Set only after a non-null bitmap or stream has been handed to the system through this class.
     */
    private boolean customWallpaperSet;

    public WallpaperController() {
        this.stepX = 0;
        this.stepY = 0;
        this.offsetListeners = new ArrayList<WallpaperOffsetListener>(0);

        this.pageWidth = -1;
        this.screenHeight = -1;

        this.offsetX = 0.0f;
        this.offsetY = 0.0f;

        this.customWallpaperSet = false;

        Context context = UIAndroidHelper.getContext();
        wallpaperManager = WallpaperManager.getInstance(context);
    }

    /**
     * Synchronized so that two threads asking at the same time cannot create two instances.
     */
    public static synchronized WallpaperController getInstance() {
        if (instance == null) {
            instance = new WallpaperController();
        }
        return instance;
    }

    public void addOffsetListener(WallpaperOffsetListener listener) {
        if (listener != null) {
            offsetListeners.add(listener);
            // The new listener is called at once with the current state, so it is in step before
            // the next scroll.
            listener.onWallpaperOffsetChanged(offsetX, offsetY, stepX, stepY);
        }
    }

    public void removeOffsetListener(WallpaperOffsetListener listener) {
        offsetListeners.remove(listener);
    }

    public WallpaperInfo getWallpaperInfo() {
        return wallpaperManager.getWallpaperInfo();
    }

    public Drawable getWallpaperDrawable() {
        return wallpaperManager.getDrawable();
    }

    public boolean hasCustomWallpaper() {
        return customWallpaperSet;
    }

    public boolean hasWallpaperInfo() {
        return (wallpaperManager.getWallpaperInfo() != null);
    }

    public void setOffsets(IBinder windowToken, float xOffset, float yOffset) {

        // Only the horizontal offset is limited to the 0..1 range; yOffset is used as given.
        if (xOffset > 1.0f) {
            xOffset = 1.0f;
        } else if (xOffset < 0.0f) {
            xOffset = 0.0f;
        }

        // computeScreenSize fills both sizes together, so checking both for -1 means the display
        // is measured only once.
        if ((pageWidth == -1) && (screenHeight == -1)) {
            computeScreenSize();
        }

        wallpaperManager.setWallpaperOffsets(windowToken, xOffset, yOffset);

        // Example: a 1080-pixel-wide display gives pageWidth 2160, so xOffset 0.5 yields offsetX
        // -540 and xOffset 1 yields -1080.
        if (stepX > 0) {
            // offset range [-pageWidth / 2, 0]
            offsetX = -xOffset * pageWidth / 2;
        } else {
            offsetX = 0;
        }
        // Scales the raw yOffset by the display height; for example, 0.25 on a 1920-pixel-tall
        // screen gives 480.
        offsetY = screenHeight * yOffset;

        for (WallpaperOffsetListener listener : offsetListeners) {
            listener.onWallpaperOffsetChanged(offsetX, offsetY, stepX, stepY);
        }
    }

    public void setOffsetSteps(float xStep, float yStep) {
        wallpaperManager.setWallpaperOffsetSteps(xStep, yStep);

        if ((pageWidth == -1) && (screenHeight == -1)) {
            computeScreenSize();
        }

        this.stepX = xStep;
        this.stepY = yStep;
    }

    /**
     * Invoked by name through ReflectionUtil instead of a direct method call.
     */
    public void forgetLoadedWallpaper() {
        ReflectionUtil.invokeMethod(wallpaperManager, "forgetLoadedWallpaper");
    }

    public void clearOffsets(IBinder windowToken) {
        wallpaperManager.clearWallpaperOffsets(windowToken);
    }

    private void computeScreenSize() {
        Context context = UIAndroidHelper.getContext();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // The width is doubled because setOffsets maps the full 0..1 offset onto half of this
        // value.
        pageWidth = dm.widthPixels * 2;
        screenHeight = dm.heightPixels;
    }

    public void setWallpaperBitmap(Bitmap wallpaper) throws IOException {
        // A null bitmap or stream is ignored and leaves customWallpaperSet unchanged; an
        // IOException from the system propagates before the flag is set.
        if (wallpaperManager != null && wallpaper != null) {
            wallpaperManager.setBitmap(wallpaper);
            customWallpaperSet = true;
        }
    }

    public void setWallpaperStream(InputStream wallpaper) throws IOException {
        if (wallpaperManager != null && wallpaper != null) {
            wallpaperManager.setStream(wallpaper);
            customWallpaperSet = true;
        }
    }

    public static void addWallpaperListener(Object sender, NotificationReceiver callback,
            Object object) {
        NotificationCenter.getInstance().addObserver(sender, callback, "system_wallpaper_change",
                object);
    }

    /**
     * Posts with a null payload, so observers learn only that a change happened.
     */
    public static void notifyWallpaperChanged() {
        NotificationCenter.getInstance().postNotification("system_wallpaper_change", null);
    }

    /**
     * Sends a tap command to the current wallpaper
     *
     * @param x The x coordinate of the tap.
     * @param y The y coordinate of the tap.
     */
    public void sendTapCommand(int x, int y) {
        // The tap is sent with the window token of the launcher's currently focused view; nothing
        // is sent when there is no activity, window or focused view.
        if (wallpaperManager != null) {
            Launcher mLauncher = (Launcher) UIAndroidHelper.getActivityContext();
            if ((mLauncher != null) && (mLauncher.getWindow() != null)
                    && (mLauncher.getWindow().getCurrentFocus() != null)) {
                View view = null;
                if (mLauncher.getWindow().getCurrentFocus() != null) {
                    view = mLauncher.getWindow().getCurrentFocus();
                }
                IBinder token = view.getWindowToken();
                wallpaperManager.sendWallpaperCommand(token, WallpaperManager.COMMAND_TAP, x, y, 0, null);
            }
        }
    }
}
