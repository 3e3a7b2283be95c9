/*
 * The axis checks come first, then the enter and exit calls bracket the time spent at an edge, and
 * the four scroll methods each move the view in one direction.
 */
package com.milarix.uiengine.widgets.draglayer;

/**
 * Scrolls a view when a drag rests at an edge of the DragLayer.
 */
public interface DragScroller {
    boolean canScrollHorizontally();

    boolean canScrollVertically();

    /**
     * @param direction 0 = left, 1 = right, 2 = top, 3 = bottom
     * @return whether the edge scroll is accepted
     */
    boolean onEnterScrollArea(float x, float y, int direction);

    boolean onExitScrollArea();

    void scrollLeft();

    void scrollRight();

    void scrollUp();

    void scrollDown();
}
