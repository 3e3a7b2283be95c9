/*
 * Three shared comparators over drawer items, all comparing titles with one locale-aware Collator;
 * the last one also ranks folders before all other items.
 */
package com.milarix.launcherframework.views.drawer.utils;

import com.android.launcher.sdk10.FolderInfo;
import com.android.launcher.sdk10.PendingItemInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * The drawer's orders by title.
 */
public class DrawerSortUtils {

    /**
     * Collator for the default locale at class load time; a later locale change does not alter it.
     */
    private static final Collator collator = Collator.getInstance();

    private static String titleOf(PendingItemInfo info) {
        // A null title is compared as an empty string instead of throwing.
        return info.title == null ? "" : info.title.toString();
    }

    public static final Comparator<PendingItemInfo> titleAscComparator = new Comparator<PendingItemInfo>() {
        @Override
        public int compare(PendingItemInfo a, PendingItemInfo b) {
            return collator.compare(titleOf(a), titleOf(b));
        }
    };

    public static final Comparator<PendingItemInfo> titleDescComparator = new Comparator<PendingItemInfo>() {
        @Override
        public int compare(PendingItemInfo a, PendingItemInfo b) {
            // The arguments are swapped, which reverses the ascending order.
            return collator.compare(titleOf(b), titleOf(a));
        }
    };

    /** Folders first, then by title. */
    public static final Comparator<PendingItemInfo> folderTitleComparator = new Comparator<PendingItemInfo>() {
        @Override
        public int compare(PendingItemInfo a, PendingItemInfo b) {
            boolean folderA = a instanceof FolderInfo;
            boolean folderB = b instanceof FolderInfo;
            if (folderA != folderB) {
                // For example, a folder against an app returns -1, so the folder comes first
                // whatever the titles are.
                return folderA ? -1 : 1;
            }
            return collator.compare(titleOf(a), titleOf(b));
        }
    };
}
