/*
 * Caches each component's title and rendered icon in a map, working them out on first request from
 * the ResolveInfo through the package manager and IconRenderer. All access goes through
 * synchronized methods, and cacheLocked expects its caller to hold that lock. The default icon is
 * shared by identity: entries whose icon can't be drawn reuse that one bitmap, and isDefaultIcon
 * compares references. flush empties the map and the default icon, and preload renders the default
 * again for the current theme.
 */
package com.android.launcher.sdk10;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.milarix.launcherframework.resources.utils.IconRenderer;

import java.util.HashMap;

/**
 * The titles and rendered icons of launchable activities, by component. Filled as the model loads
 * and emptied when the theme changes (the icons are drawn in the theme's style).
 */
public class IconCache {

    private static class CacheEntry {
        public Bitmap icon;
        public String title;
    }

    private final Context context;
    private final PackageManager packageManager;
    private final HashMap<ComponentName, CacheEntry> cache = new HashMap<ComponentName, CacheEntry>();
    /**
     * Built lazily by getDefaultIcon and compared by reference in isDefaultIcon.
     */
    private Bitmap defaultIcon;

    public IconCache(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    /** The icon of items whose own can't be had, in the current theme. */
    public synchronized Bitmap getDefaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = IconRenderer.getDefaultIcon(context);
        }
        return defaultIcon;
    }

    public synchronized boolean isDefaultIcon(Bitmap icon) {
        // Compares references, so a separate bitmap that looks the same is not taken for the
        // default.
        return icon != null && icon == defaultIcon;
    }

    /** Loads again what depends on the theme, once the theme is loaded. */
    public synchronized void preload() {
        // Dropped first so getDefaultIcon renders it again for the new theme instead of returning
        // the old bitmap.
        defaultIcon = null;
        getDefaultIcon();
    }

    /** Empties the cache; every icon is drawn again when next asked for. */
    public synchronized void flush() {
        cache.clear();
        defaultIcon = null;
    }

    public synchronized void remove(ComponentName componentName) {
        cache.remove(componentName);
    }

    /** Fills the entry's title and icon from the activity that info names. */
    public synchronized void getTitleAndIcon(AppInfo application, ResolveInfo info) {
        CacheEntry entry = cacheLocked(application.componentName, info, false);
        application.title = entry.title;
        application.iconBitmap = entry.icon;
    }

    public synchronized Bitmap getIcon(Intent intent) {
        final ComponentName component = intent.getComponent();
        // An intent that resolves to nothing, or has no explicit component, gets the shared
        // default icon and leaves the map untouched.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null || component == null) {
            return getDefaultIcon();
        }
        return cacheLocked(component, resolveInfo, false).icon;
    }

    public synchronized Bitmap getIcon(ResolveInfo resolveInfo) {
        // The key is built from the activity's package and class, the same pair an explicit intent
        // to it carries.
        ComponentName component = new ComponentName(resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name);
        return cacheLocked(component, resolveInfo, false).icon;
    }

    public boolean cacheIcon(ComponentName componentName, ResolveInfo info) {
        return cacheIcon(componentName, info, false);
    }

    /**
     * Puts the activity's icon in the cache (drawn again when reload is set) and tells whether it
     * has an icon of its own, so that the caller needs no other.
     */
    public synchronized boolean cacheIcon(ComponentName componentName, ResolveInfo info, boolean reload) {
        CacheEntry entry = cacheLocked(componentName, info, reload);
        // False when the renderer gave nothing and the default icon stood in.
        return entry.icon != null && !isDefaultIcon(entry.icon);
    }

    private CacheEntry cacheLocked(ComponentName componentName, ResolveInfo info, boolean reload) {
        // With reload set, the lookup is skipped, so the entry is rebuilt and replaces the old one
        // in the map.
        CacheEntry entry = reload ? null : cache.get(componentName);
        if (entry == null) {
            entry = new CacheEntry();
            CharSequence label = info.loadLabel(packageManager);
            // Falls back to the activity's class name when no label loads.
            entry.title = label != null ? label.toString() : info.activityInfo.name;
            Drawable drawable = info.activityInfo.loadIcon(packageManager);
            // A null render result is replaced by the default icon, so a failed render shows the
            // default.
            entry.icon = IconRenderer.createAppIcon(true, drawable, context);
            if (entry.icon == null) {
                entry.icon = getDefaultIcon();
            }
            cache.put(componentName, entry);
        }
        return entry;
    }
}
