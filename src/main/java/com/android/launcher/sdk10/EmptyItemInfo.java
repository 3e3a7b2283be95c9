/*
 * Builds an item of type ITEM_TYPE_EMPTY with an empty title, so code that reads the title gets an
 * empty string rather than null.
 */
package com.android.launcher.sdk10;

/**
 * A placeholder that keeps an empty cell in the drawer's own order; it has no row and launches
 * nothing.
 */
public class EmptyItemInfo extends PendingItemInfo {

    /** Item type of a drawer placeholder. */
    public static final int ITEM_TYPE_EMPTY = -1;

    public EmptyItemInfo() {
        itemType = ITEM_TYPE_EMPTY;
        title = "";
    }
}
