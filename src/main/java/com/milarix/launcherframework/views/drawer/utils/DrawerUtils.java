package com.milarix.launcherframework.views.drawer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.launcher.sdk10.PendingItemInfo;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.util.ArrayList;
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
                return frequency(context, b) - frequency(context, a);
            }
        });
    }

    private static int frequency(Context context, PendingItemInfo info) {
        ComponentName cn = info.getComponentName();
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
                    return Long.compare(installTime(pm, b), installTime(pm, a));
                }
            };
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
}
