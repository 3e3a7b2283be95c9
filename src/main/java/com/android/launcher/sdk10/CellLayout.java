/*
 * Lays out a screen's child views on the shared workspace grid. addViewToCellLayout checks that
 * the cells fit, onMeasure turns each child's cells and spans into a pixel size and position
 * through GridUtils, and onLayout places the children at those stored pixels. Measuring must come
 * before layout, since onLayout only reads the x, y, width and height that setup wrote during
 * onMeasure.
 */
package com.android.launcher.sdk10;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.milarix.launcherframework.utils.GridUtils;

/**
 * One page of the 2D workspace: lays out the app widget views of its screen on the workspace's
 * grid, each at its cells and spans.
 */
public class CellLayout extends ViewGroup {

    /** A child's place on the grid. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Top-left cell of the child, counted from zero.
         */
        public int cellX;
        public int cellY;
        /**
         * Cells the child covers across and down; always at least 1 when it was added through
         * addViewToCellLayout.
         */
        public int cellHSpan;
        public int cellVSpan;

        /** Pixel position, set at layout. */
        public int x;
        public int y;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // Width and height start as MATCH_PARENT and are overwritten by setup before the child
            // is measured.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        /**
         * Used for a child that comes with other params: it takes cell 0,0 and a 1 by 1 span.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        /** Sets size and position from the cells. */
        public void setup() {
            // Example with cells 100 pixels wide, a gap of 8 and a left padding of 10: cellX 2
            // gives x = 10 + (100 + 8) * 2 = 226. A negative gap counts as zero for positions,
            // while span sizes come from GridUtils as they are.
            width = GridUtils.getSpanWidth(cellHSpan);
            height = GridUtils.getSpanHeight(cellVSpan);
            x = GridUtils.getPaddingLeft()
                    + (GridUtils.getWorkspaceCellWidth() + Math.max(GridUtils.getCellGapX(), 0)) * cellX;
            y = GridUtils.getPaddingTop()
                    + (GridUtils.getWorkspaceCellHeight() + Math.max(GridUtils.getCellGapY(), 0)) * cellY;
        }
    }

    public CellLayout(Context context) {
        super(context);
    }

    /** Adds the view at its cells; false when the cells are outside the grid. */
    public boolean addViewToCellLayout(View child, int cellX, int cellY, int spanX, int spanY) {
        // Example on a 4 by 4 grid: cellX 3 with spanX 2 reaches 5 > 4 and is refused, while cellX
        // 2 with spanX 2 reaches 4 and fits. Overlap with children already placed is not checked.
        if (cellX < 0 || cellY < 0 || spanX < 1 || spanY < 1
                || cellX + spanX > GridUtils.getCellCountX()
                || cellY + spanY > GridUtils.getCellCountY()) {
            return false;
        }
        LayoutParams lp = new LayoutParams(cellX, cellY, spanX, spanY);
        // A view attached somewhere else is detached first, since addView throws for a child that
        // already has a parent.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        addView(child, lp);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Pixel geometry is worked out again on every measure, so grid changes in GridUtils
            // take effect on the next layout pass.
            lp.setup();
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        // Takes the size its parent offers, whatever the children need.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Uses the pixels from setup rather than the l and t passed in, so positions are
            // relative to this view.
            child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass the check, so addView with other params goes through
        // generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
