/*
 * Holds a block of grid cells as origin x, y and span, plus the dragged item with its cell and
 * screen. toString prints the block, and copyTo copies only the block fields into another
 * instance, leaving that instance's drag fields as they were.
 */
package com.milarix.uiengine.widgets.celllayout;

public final class CellInfo {
    public int x;
    public int y;
    public int spanX;
    public int spanY;
    /** Drag info: the item, its cell and its screen. */
    public CellItem cell;
    public int cellX;
    public int cellY;
    public int screen;

    public CellInfo() {
    }

    public CellInfo(int x, int y, int spanX, int spanY) {
        this.x = x;
        this.y = y;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ": " + spanX + ", " + spanY + ")";
    }

    public void copyTo(CellInfo copy) {
        copy.x = x;
        copy.y = y;
        copy.spanX = spanX;
        copy.spanY = spanY;
    }
}
