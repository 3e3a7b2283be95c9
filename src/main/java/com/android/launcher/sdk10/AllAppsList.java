/*
 * Keeps the drawer's list of applications in data, plus three change lists (added, removed,
 * modified) that grow as packages are installed, removed or updated, until clear empties them all.
 * Each package event asks the package manager for the package's launcher activities and compares
 * them with data by component. It then moves entries between data and the change lists, and drops
 * the icon cache entry of every component that leaves or is read again. data, the change lists and
 * the icon cache are shared state that every method changes, and nothing here takes a lock.
 */
package com.android.launcher.sdk10;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's applications, and what changed in them since the model last took the changes
 * (added, removed, modified), as package broadcasts come in.
 */
public class AllAppsList {

    /**
     * Initial capacity of data and added only; both lists grow past it as needed.
     */
    public static final int DEFAULT_APPLICATIONS_NUMBER = 42;

    /** Every application now listed. */
    public ArrayList<AppInfo> data = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);
    /** Applications added since the model last took them. */
    public ArrayList<AppInfo> added = new ArrayList<AppInfo>(DEFAULT_APPLICATIONS_NUMBER);
    /**
     * Entries taken out of data by removePackage or updatePackage, kept until clear.
     */
    public ArrayList<AppInfo> removed = new ArrayList<AppInfo>();
    /**
     * Entries still listed whose title and icon updatePackage read again; they are the same
     * objects that data holds.
     */
    public ArrayList<AppInfo> modified = new ArrayList<AppInfo>();

    /**
     * Read for titles and icons, and told to forget a component whenever its entry leaves data or
     * is refreshed.
     */
    private final IconCache iconCache;

    public AllAppsList(IconCache iconCache) {
        this.iconCache = iconCache;
    }

    /** Adds the application, unless one of its component is listed already. */
    public void add(AppInfo info) {
        // Duplicates are found by componentName, so adding the same activity twice leaves data and
        // added unchanged; an info whose componentName is null never matches and is always added.
        if (findActivity(data, info.componentName)) {
            return;
        }
        data.add(info);
        added.add(info);
    }

    /**
     * Drops data as well as the pending changes; the icon cache is left as it is.
     */
    public void clear() {
        data.clear();
        added.clear();
        removed.clear();
        modified.clear();
    }

    /** Adds the launchable activities of a newly installed package. */
    public void addPackage(Context context, String packageName) {
        // Each resolved activity goes through add, so one already listed is skipped rather than
        // listed twice.
        final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
        for (ResolveInfo info : matches) {
            add(new AppInfo(context, context.getPackageManager(), info, iconCache));
        }
    }

    /** Removes every application of the package. */
    public void removePackage(String packageName) {
        // Walks from the end so that data.remove(i) doesn't shift entries still to be visited; a
        // forward walk would skip the entry after each one removed.
        for (int i = data.size() - 1; i >= 0; i--) {
            AppInfo info = data.get(i);
            // Matching uses the launch intent's component; for entries built from a ResolveInfo it
            // is the same ComponentName as componentName.
            final ComponentName component = info.intent.getComponent();
            if (packageName.equals(component.getPackageName())) {
                removed.add(info);
                // The cached title and icon go too, so a later reinstall reads them afresh.
                iconCache.remove(component);
                data.remove(i);
            }
        }
    }

    /**
     * Brings the package's entries up to date: activities gone are removed, those still there are
     * modified (their title and icon read again), new ones are added.
     */
    public void updatePackage(Context context, String packageName) {
        final List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
        // With no launcher activity left, the whole package is treated as removed in the else
        // branch.
        if (matches.size() > 0) {
            // First pass, from the end for the same index reason as in removePackage: an entry of
            // the package whose class is no longer among the matches is removed.
            for (int i = data.size() - 1; i >= 0; i--) {
                final AppInfo applicationInfo = data.get(i);
                final ComponentName component = applicationInfo.intent.getComponent();
                if (packageName.equals(component.getPackageName())) {
                    // The ResolveInfo overload compares both the class name and the activity's
                    // package name.
                    if (!findActivity(matches, component)) {
                        removed.add(applicationInfo);
                        iconCache.remove(component);
                        data.remove(i);
                    }
                }
            }
            // Second pass: every match already in data is refreshed in place, and the others are
            // added. Example: data holds A and B of the package and the update resolves B and C;
            // the first pass removes A, then this pass refreshes B (modified) and adds C (added).
            for (ResolveInfo info : matches) {
                // Scans data for an entry whose intent component has this package and class.
                AppInfo applicationInfo = findApplicationInfoLocked(
                        info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                if (applicationInfo == null) {
                    add(new AppInfo(context, context.getPackageManager(), info, iconCache));
                } else {
                    // The cache entry is dropped first so that getTitleAndIcon draws the title and
                    // icon again instead of handing back the old entry.
                    iconCache.remove(applicationInfo.componentName);
                    iconCache.getTitleAndIcon(applicationInfo, info);
                    // The entry keeps its place in data; modified holds a reference to the same
                    // object.
                    modified.add(applicationInfo);
                }
            }
        } else {
            // the package has no launchable activity any more
            for (int i = data.size() - 1; i >= 0; i--) {
                final AppInfo applicationInfo = data.get(i);
                final ComponentName component = applicationInfo.intent.getComponent();
                if (packageName.equals(component.getPackageName())) {
                    removed.add(applicationInfo);
                    iconCache.remove(component);
                    data.remove(i);
                }
            }
        }
    }

    /**
     * Asks for MAIN/LAUNCHER activities limited to the package through setPackage; a null answer
     * becomes an empty list, so callers need only check the size.
     */
    private static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        return apps != null ? apps : new ArrayList<ResolveInfo>();
    }

    private static boolean findActivity(List<ResolveInfo> apps, ComponentName component) {
        final String className = component.getClassName();
        for (ResolveInfo info : apps) {
            if (info.activityInfo.name.equals(className)
                    && info.activityInfo.packageName.equals(component.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean findActivity(ArrayList<AppInfo> apps, ComponentName component) {
        for (AppInfo info : apps) {
            if (info.componentName != null && info.componentName.equals(component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans data in order and returns the first entry whose intent component matches both names,
     * or null when none does.
     */
    private AppInfo findApplicationInfoLocked(String packageName, String className) {
        for (AppInfo info : data) {
            final ComponentName component = info.intent.getComponent();
            if (packageName.equals(component.getPackageName())
                    && className.equals(component.getClassName())) {
                return info;
            }
        }
        return null;
    }
}
