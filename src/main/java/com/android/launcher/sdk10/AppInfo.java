/*
 * Builds one drawer entry from a ResolveInfo. The constructor derives the component and launch
 * intent, reads the system and updated-system bits and the first install time from the package
 * manager, fills the title and icon from IconCache, and only then derives the sort key from that
 * title. The icon bitmap is held loosely: releaseIcon nulls it and getIcon fetches it back through
 * the cache by intent. The copy constructor shares the bitmap, strings and keys of its source
 * instead of duplicating them.
 */
package com.android.launcher.sdk10;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.milarix.launcherframework.utils.SortKeyHelper;

/**
 * An application of the drawer: a launchable activity that the package manager lists. It has no
 * row of its own; on the desktop it becomes a ShortcutInfo (makeShortcut).
 */
public class AppInfo extends PendingItemInfo {

    /** Set in flags for an application that the user installed (not a system one). */
    public static final int DOWNLOADED_FLAG = 1;

    /** Set in flags for a system application that was updated. */
    public static final int UPDATED_SYSTEM_APP_FLAG = 2;

    /**
     * May be null after releaseIcon; read it through getIcon so it is loaded again.
     */
    public Bitmap iconBitmap;

    /**
     * Bit set made of DOWNLOADED_FLAG and UPDATED_SYSTEM_APP_FLAG, filled from the package's
     * ApplicationInfo flags.
     */
    public int flags;

    /** The time of the package's first install. */
    public long firstInstallTime;

    /** Whether the entry is hidden in the drawer. */
    public boolean hidden;

    /** Whether the application was installed since the user last started it (it is marked new). */
    public boolean installed;

    /** The key the drawer sorts and searches titles by. */
    public String sortKey = "";

    /** The suffix that tells apart the atlas regions of items sharing a component. */
    public CharSequence iconKey = "";

    /**
     * Item type 0, the same type setActivity gives every launchable entry.
     */
    public AppInfo() {
        itemType = 0;
    }

    public AppInfo(AppInfo info) {
        super(info);
        iconBitmap = info.iconBitmap;
        flags = info.flags;
        firstInstallTime = info.firstInstallTime;
        hidden = info.hidden;
        installed = info.installed;
        sortKey = info.sortKey;
        iconKey = info.iconKey;
    }

    /** The entry of the activity that resolveInfo names, with its title and icon from the cache. */
    public AppInfo(Context context, PackageManager pm, ResolveInfo info, IconCache iconCache) {
        itemType = 0;
        // The package comes from the application info and the class from the activity; the same
        // pair becomes both componentName and the launch intent's component.
        final String packageName = info.activityInfo.applicationInfo.packageName;
        componentName = new ComponentName(packageName, info.activityInfo.name);
        container = NO_ID;
        // NEW_TASK lets the app start in its own task from the launcher; RESET_TASK_IF_NEEDED
        // brings an existing task of the app back to its root state.
        setActivity(componentName,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Example: a user-installed app has FLAG_SYSTEM clear, so flags becomes 1; an updated
        // system app has FLAG_UPDATED_SYSTEM_APP set, so flags becomes 2; a plain system app stays
        // at 0.
        try {
            int appFlags = pm.getApplicationInfo(packageName, 0).flags;
            if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                flags |= DOWNLOADED_FLAG;
            }
            if ((appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                flags |= UPDATED_SYSTEM_APP_FLAG;
            }
            firstInstallTime = pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // the package went away meanwhile: it counts as a system one
        }
        // Must run before the sort key is derived, since that line reads the title this call
        // fills.
        iconCache.getTitleAndIcon(this, info);
        // A null title is passed to the helper as null.
        sortKey = SortKeyHelper.getInstance().getSortKey(title != null ? title.toString() : null);
    }

    /**
     * Builds a new intent on every call; setFlags replaces the flags instead of adding to them.
     */
    final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        itemType = 0;
    }

    /** Whether the application came with the system (the user can't uninstall it). */
    public boolean isSystemApp() {
        // Any entry without DOWNLOADED_FLAG counts as a system app, including one whose package
        // lookup failed in the constructor.
        return (flags & DOWNLOADED_FLAG) == 0;
    }

    public Bitmap getIcon(IconCache iconCache) {
        // Reloads only when the bitmap was released and there is an intent to resolve; with no
        // intent it returns null.
        if (iconBitmap == null && intent != null) {
            // The cache resolves the intent again and gives its default icon when no activity
            // answers it.
            iconBitmap = iconCache.getIcon(intent);
        }
        return iconBitmap;
    }

    /** Lets go of the icon once it is packed into an atlas; getIcon loads it again. */
    public void releaseIcon(IconCache iconCache) {
        iconBitmap = null;
    }

    /** Stored like an application shortcut: the loader finds the activity again by the intent. */
    @Override
    public void onAddToDatabase(ContentValues values) {
        // The parent writes the shared columns first; this adds the title, the intent as a URI
        // string and icon type 0.
        super.onAddToDatabase(values);
        values.put("title", title != null ? title.toString() : null);
        // toUri(0) gives the intent's URI form, which Intent.parseUri can turn back into an
        // intent.
        values.put("intent", intent != null ? intent.toUri(0) : null);
        values.put("iconType", 0);
    }

    /** A desktop shortcut that starts this application. */
    public ShortcutInfo makeShortcut() {
        return new ShortcutInfo(this);
    }

    @Override
    public String toString() {
        return "AppInfo(title=" + title + " " + super.toString() + ")";
    }
}
