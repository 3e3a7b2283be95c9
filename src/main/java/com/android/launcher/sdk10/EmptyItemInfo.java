package com.android.launcher.sdk10;

/** A placeholder that keeps an empty cell in the drawer's order. */
public class EmptyItemInfo extends PendingItemInfo {
}
