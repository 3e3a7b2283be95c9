/*
 * A cell grid that reports, for a placed view, how many free cells lie next to it on each side by
 * scanning the inherited occupied matrix, indexed [x][y]. It also keeps a drag-overlap flag.
 */
package com.milarix.launcherframework.views;

import android.view.View;

import com.android.launcher.sdk10.CellLayout;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

public class ExpandableCellLayout extends CellLayout3 {

    private boolean dragOverlapping = false;    // True if overlapping with dragged icon

    public ExpandableCellLayout(int width, int height, int leftPadding, int topPadding, int rightPadding,
        int bottomPadding, int countX, int countY, int cellWidth, int cellHeight, int widthGap, int heightGap,
        int maxWidthGap, int maxHeightGap) {
        
        super(width, height, leftPadding, topPadding, rightPadding, bottomPadding, countX, countY, cellWidth,
                cellHeight, widthGap, heightGap, maxWidthGap, maxHeightGap);
    }

    /**
     * Fills the array with the number of free cells next to the view: left, top, right and bottom.
     * 
     * @param view
     *            The view contained in the cell we want to check.
     * @param direction
     *            Receives the four free cell counts.
     */
    public void calculateExpandability(View view, int[] direction) {

        // The view's layout params must be CellLayout.LayoutParams; any other type throws
        // ClassCastException.
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();

        // Left
        direction[0] = 0;
        // The count grows in the loop update, which a blocked column skips by breaking out first;
        // e.g. with cellX = 3, column 2 free and column 1 occupied, the result is 1. Scanning also
        // stops at the grid edge.
        for (int i = lp.cellX - 1; i >= 0; --i, ++direction[0]) {
            boolean blocked = false;
            // A column counts as free only if every row the view spans is unoccupied in it.
            for (int j = lp.cellY; j < lp.cellY + lp.cellVSpan; ++j) {
                if (occupied[i][j]) {
                    blocked = true;
                    break;
                }
            }
            if (blocked)
                break;
        }

        // Top
        direction[1] = 0;
        for (int j = lp.cellY - 1; j >= 0; --j, ++direction[1]) {
            boolean blocked = false;
            // Rows above are checked across the view's full horizontal span.
            for (int i = lp.cellX; i < lp.cellX + lp.cellHSpan; ++i) {
                if (occupied[i][j]) {
                    blocked = true;
                    break;
                }
            }
            if (blocked)
                break;
        }

        // Right
        direction[2] = 0;
        // Starts at the first column past the view's span and stops at countX, so a view touching
        // the right edge gets 0.
        for (int i = lp.cellX + lp.cellHSpan; i < countX; ++i, ++direction[2]) {
            boolean blocked = false;
            for (int j = lp.cellY; j < lp.cellY + lp.cellVSpan; ++j) {
                if (occupied[i][j]) {
                    blocked = true;
                    break;
                }
            }
            if (blocked) {
                break;
            }
        }

        // Bottom
        direction[3] = 0;
        // Same scan downward, from the row below the span up to countY.
        for (int j = lp.cellY + lp.cellVSpan; j < countY; ++j, ++direction[3]) {
            boolean blocked = false;
            for (int i = lp.cellX; i < lp.cellX + lp.cellHSpan; ++i) {
                if (occupied[i][j]) {
                    blocked = true;
                    break;
                }
            }
            if (blocked) {
                break;
            }
        }
    }

    void setDragOverlapping(boolean overlapping) {
        if (dragOverlapping != overlapping) {
            dragOverlapping = overlapping;
        }
    }
}
