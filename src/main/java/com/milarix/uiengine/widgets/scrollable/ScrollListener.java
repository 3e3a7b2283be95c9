/*
 * Three callbacks for a ScrollView: while it scrolls, when a fling begins, and once scrolling
 * stops.
 */
package com.milarix.uiengine.widgets.scrollable;

/**
 * Told by a ScrollView when its content scrolls, starts a fling and stops.
 */
public interface ScrollListener {
    void onScrolling(ScrollView view);

    void onFlingStart(ScrollView view);

    void onScrollEnd(ScrollView view);
}
