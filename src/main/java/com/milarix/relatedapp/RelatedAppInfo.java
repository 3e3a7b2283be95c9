/*
 * Holds one recommended app together with the package it belongs to and the screen position and
 * size of that package's icon. The constructor starts the SDK icon load at once, and the listener
 * stores the bitmap in the icon field when it arrives. getIcon therefore stays null until then,
 * and after an error.
 */
package com.milarix.relatedapp;

import android.graphics.Bitmap;

import com.melrelix.livesdk.commons.image.ImageLoadListener;
import com.melrelix.livesdk.modules.app.AppInfo;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

/**
 * The app recommended for an icon's package, with where the icon sits on screen; the card shows
 * it. The app's icon is fetched through the SDK as soon as the info is made.
 */
public class RelatedAppInfo {
    private final String packageName;
    private boolean pending;
    private final AppInfo app;
    private final float[] location;
    private final float[] size;
    private Bitmap icon;

    /**
     * @param pending
     *            true while the card is still to be shown; onHidden clears it.
     */
    public RelatedAppInfo(String packageName, boolean pending, AppInfo app, float[] location, float[] size) {
        this.packageName = packageName;
        this.pending = pending;
        this.app = app;
        // The location and size arrays are kept by reference, so later changes the caller makes to
        // them show through getLocation.
        this.location = location;
        this.size = size;
        LauncherSdk.loadAppIcon(UIAndroidHelper.getContext(), app, new ImageLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                icon = bitmap;
            }

            @Override
            public void onErr() {
            }
        });
    }

    public String getPackageName() {
        return packageName;
    }

    public AppInfo getApp() {
        return app;
    }

    public String getResourceId() {
        return app.getResourceId();
    }

    /** The icon's world position: x, then y. */
    public float[] getLocation() {
        return location;
    }

    /** Null until the SDK has loaded the app's icon. */
    public Bitmap getIcon() {
        return icon;
    }

    /** Called when the card is hidden: it is not to be shown again. */
    public void onHidden() {
        // Only the pending flag changes; the app and any loaded icon stay.
        pending = false;
    }
}
