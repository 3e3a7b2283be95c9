/*
 * A launchable icon item that carries its bitmap, where that bitmap came from, and the flags the
 * launcher and statistics use. getIcon fills a missing bitmap from an IconCache and releaseIcon
 * empties it, so a released shortcut loads its icon again on the next getIcon. onAddToDatabase
 * writes the title, intent and icon columns on top of the base fields and marks the shortcut as
 * saved.
 */
package com.android.launcher.sdk10;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A shortcut on the desktop, in the hotseat or in a folder: item type 0 for an application,
 * 1 for an installed shortcut.
 */
public class ShortcutInfo extends PendingItemInfo {

    /** The icon, or null until it is loaded (and again once it is released). */
    public Bitmap iconBitmap;

    /** Whether the icon is the shortcut's own bitmap rather than a resource. */
    public boolean customIcon;

    /** Whether the icon is the default one, as nothing else could be loaded. */
    public boolean usingFallbackIcon;

    /** The icon's resource, when the icon comes from one. */
    public Intent.ShortcutIconResource iconResource;

    /** Set for a shortcut that is to be created even when one with its intent exists. */
    public boolean mustCreate;

    /** Whether the shortcut has its row in the favorites table. */
    public boolean savedInDatabase;

    /** Whether the shortcut's package was installed since the launcher last showed it. */
    public boolean installed;

    /** A pinned shortcut keeps its place in an online folder. */
    public boolean isPinned;

    /** Launches not yet reported. */
    public int launchCount;

    /** The statistics id reported with a launch; 0 for none. */
    public int statId;

    /** The suffix that tells apart the atlas regions of items sharing a component. */
    public CharSequence iconKey = "";

    public ShortcutInfo() {
        // A plain shortcut is type 1; the AppInfo constructor changes this to 0.
        itemType = 1;
    }

    /**
     * Copies the icon state and statId. mustCreate, savedInDatabase, installed, isPinned and
     * launchCount start at their defaults.
     */
    public ShortcutInfo(ShortcutInfo info) {
        super(info);
        iconBitmap = info.iconBitmap;
        customIcon = info.customIcon;
        usingFallbackIcon = info.usingFallbackIcon;
        iconResource = info.iconResource;
        iconKey = info.iconKey;
        statId = info.statId;
    }

    /** A shortcut that starts the application of the drawer entry. */
    public ShortcutInfo(AppInfo info) {
        // The base copy takes the app's place and component. The container is then reset, so the
        // shortcut belongs nowhere until it is placed. The intent is a new Intent built from the
        // app's, so changing it leaves the drawer entry's intent as it was.
        super(info);
        itemType = 0;
        container = NO_ID;
        intent = new Intent(info.intent);
        iconBitmap = info.iconBitmap;
        customIcon = false;
        iconKey = info.iconKey;
    }

    public void setIcon(Bitmap bitmap) {
        iconBitmap = bitmap;
    }

    /** The icon, loaded from the cache when the shortcut holds none. */
    public Bitmap getIcon(IconCache iconCache) {
        if (iconBitmap == null && intent != null) {
            iconBitmap = iconCache.getIcon(intent);
            // The flag records whether the cache handed back its default icon; onAddToDatabase
            // then skips storing that bitmap.
            usingFallbackIcon = iconCache.isDefaultIcon(iconBitmap);
        }
        return iconBitmap;
    }

    /** Lets go of the icon once it is packed into an atlas; getIcon loads it again. */
    public void releaseIcon(IconCache iconCache) {
        iconBitmap = null;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("title", title != null ? title.toString() : null);
        values.put("intent", intent != null ? intent.toUri(0) : null);
        // A custom icon stores its bitmap with icon type 1. Otherwise the icon type is 0, the
        // bitmap is stored only when it is not the fallback, and the resource package and name are
        // added when known.
        if (customIcon) {
            values.put("iconType", 1);
            writeBitmap(values, iconBitmap);
        } else {
            if (!usingFallbackIcon) {
                writeBitmap(values, iconBitmap);
            }
            values.put("iconType", 0);
            if (iconResource != null) {
                values.put("iconPackage", iconResource.packageName);
                values.put("iconResource", iconResource.resourceName);
            }
        }
        savedInDatabase = true;
    }

    @Override
    public String toString() {
        return "ShortcutInfo(title=" + title + " " + super.toString() + ")";
    }
}
