/*
 * Handles the drawer's per-app preferences: sort orders, a stored comma-separated list of hidden
 * components, new-install flags and launch counts. All of these are read and written through
 * LauncherConfigPrefs using the engine's context. getComparator turns a sort mode into a
 * Comparator, and findSortedIndex uses it for a binary search; the frequency mode instead sorts in
 * place through sortByFrequency. Components are always identified by
 * ComponentName.flattenToString.
 */
package com.milarix.launcherframework.views.drawer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.launcher.sdk10.AppInfo;
import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The drawer's sort modes (301 name ascending, 302 newest install first, 303 most started first,
 * 304 name descending), its hidden apps and its new-app flags.
 */
public class DrawerUtils {

    /** A started app is no longer new: its new-install flag goes. */
    public static void toggleComponent(ComponentName component) {
        LauncherConfigPrefs.removeNewInstalled(UIAndroidHelper.getContext(), component.flattenToString());
    }

    public static boolean hasHiddenApps() {
        return !TextUtils.isEmpty(LauncherConfigPrefs.getHide(UIAndroidHelper.getContext()));
    }

    /** Most started first, by the launch counts that LauncherUtils keeps per component. */
    public static void sortByFrequency(ArrayList<PendingItemInfo> apps) {
        final Context context = UIAndroidHelper.getContext();
        Collections.sort(apps, new Comparator<PendingItemInfo>() {
            @Override
            public int compare(PendingItemInfo a, PendingItemInfo b) {
                // Descending order: b minus a puts higher counts first. The counts are read from
                // preferences on every comparison.
                return frequency(context, b) - frequency(context, a);
            }
        });
    }

    private static int frequency(Context context, PendingItemInfo info) {
        ComponentName cn = info.getComponentName();
        // Items without a component count as never started.
        return cn == null ? 0 : LauncherConfigPrefs.getFrequency(context, cn.flattenToString());
    }

    /** The comparator of a sort mode; null for modes that are not a comparator (300, 303). */
    public static Comparator<PendingItemInfo> getComparator(int type) {
        switch (type) {
        case 301:
            return DrawerSortUtils.titleAscComparator;
        case 304:
            return DrawerSortUtils.titleDescComparator;
        case 302:
            final PackageManager pm = UIAndroidHelper.getContext().getPackageManager();
            return new Comparator<PendingItemInfo>() {
                @Override
                public int compare(PendingItemInfo a, PendingItemInfo b) {
                    // b is compared before a, so later first install times come first; a missing
                    // package counts as time 0 and sorts last.
                    return Long.compare(installTime(pm, b), installTime(pm, a));
                }
            };
        // Modes 300 and 303, and any unknown value, end up here.
        default:
            return null;
        }
    }

    private static long installTime(PackageManager pm, PendingItemInfo info) {
        ComponentName cn = info.getComponentName();
        if (cn == null) {
            return 0;
        }
        try {
            return pm.getPackageInfo(cn.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Marks each app of the list hidden or not, as the stored hidden list ("a,b,c" of components) says. */
    public static void applyHidden(ArrayList<PendingItemInfo> items) {
        // The list is rebuilt from preferences on each call, and membership is an exact match on
        // the flattened name.
        ArrayList<String> hidden = new ArrayList<String>(Arrays.asList(
                LauncherConfigPrefs.getHide(UIAndroidHelper.getContext()).split(",")));
        for (PendingItemInfo info : items) {
            // Only AppInfo carries the flag; other items are left as they are.
            if (info instanceof AppInfo) {
                ComponentName cn = info.getComponentName();
                ((AppInfo) info).hidden = cn != null && hidden.contains(cn.flattenToString());
            }
        }
    }

    /** Adds components ("a,b," as the hide operation builds it) to the stored hidden list. */
    public static void addHidden(String components) {
        Context context = UIAndroidHelper.getContext();
        String old = LauncherConfigPrefs.getHide(context);
        // For example, old "a/.A" plus "b/.B,c/.C," gives "a/.A,b/.B,c/.C,", and the trailing
        // comma is then cut off.
        String all = TextUtils.isEmpty(old) ? components : old + "," + components;
        LauncherConfigPrefs.setHide(context, all.endsWith(",") ? all.substring(0, all.length() - 1) : all);
    }

    /** Takes a component out of the stored hidden list: it shows in the drawer again. */
    public static void removeHidden(String component) {
        Context context = UIAndroidHelper.getContext();
        ArrayList<String> hidden = new ArrayList<String>(Arrays.asList(LauncherConfigPrefs.getHide(context).split(",")));
        // Preferences are written only when the component was in the list, and only its first
        // occurrence is removed.
        if (hidden.remove(component)) {
            LauncherConfigPrefs.setHide(context, TextUtils.join(",", hidden));
        }
    }

    /**
     * The index after the last shown item (a folder, or an app of the drawer that is not hidden);
     * hidden apps and placeholders stay behind it.
     */
    public static int getVisibleCount(ArrayList<PendingItemInfo> items) {
        // Scans from the end and stops at the first shown item, so hidden items before it still
        // count: [hidden app, app] gives 2, and [folder, app, hidden app] gives 2.
        for (int i = items.size() - 1; i >= 0; i--) {
            PendingItemInfo info = items.get(i);
            if (info instanceof FolderInfo
                    || (info instanceof AppInfo && !((AppInfo) info).hidden && info.container == -200L)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Where an item goes in a list sorted by the sort mode: Collections.binarySearch's answer
     * (-(insertion point) - 1 when absent), or 999 (append) for modes with no comparator.
     */
    public static int findSortedIndex(ArrayList<PendingItemInfo> items, PendingItemInfo info, int sortMode) {
        Comparator<PendingItemInfo> comparator = getComparator(sortMode);
        // binarySearch expects the items to be sorted already by the same comparator. For
        // ascending titles and [A, C], searching for B gives -2, meaning insertion point 1. 999 is
        // a fixed value, not the list length.
        return comparator == null ? 999 : Collections.binarySearch(items, info, comparator);
    }
}
