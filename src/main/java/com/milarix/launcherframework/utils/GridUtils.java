/*
 * Caches cell sizes from Android dimension resources and keeps the current grid's cell counts,
 * gaps and padding in static fields. Each size is loaded on first use, with -1 meaning not yet
 * loaded. createGridAttributes and createGridAttributesWithCount compute a GridAttributes and also
 * overwrite the shared counts, gaps and padding. computeSpan, getSpanWidth, getSpanHeight and
 * getCellPosition then read those fields. The auto and fixed variants use the same layout formula
 * but write no shared field, so spans and positions follow only the last call to one of the first
 * two.
 */
package com.milarix.launcherframework.utils;

import android.content.Context;
import android.content.res.Resources;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.config.LauncherConfigPrefs;
import com.milarix.uiengine.backends.android.UIAndroidHelper;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;

public class GridUtils {
    /**
     * -1 means this size has not been read from resources yet; each getter loads its width and
     * height pair on first use.
     */
    private static int workspaceCellWidth = -1;
    private static int workspaceCellHeight = -1;

    private static int drawerCellWidth = -1;
    private static int drawerCellHeight = -1;

    private static int widgetCellWidth = -1;
    private static int widgetCellHeight = -1;

    private static int halfDrawerCellWidth = -1;
    private static int halfDrawerCellHeight = -1;
    private static int halfDrawerWidgetCellWidth = -1;
    private static int halfDrawerWidgetCellHeight = -1;

    /**
     * Gap between neighbouring cells, written only by the two create methods that update shared
     * state; a gap of -1 makes the span size ignore both the gap and the padding.
     */
    private static int cellGapX = 0;
    private static int cellGapY = 0;

    /**
     * Starts at 4x4. createGridAttributes never lets a count drop below the value stored here, so
     * it can only raise the counts, while createGridAttributesWithCount can set any count.
     */
    private static int cellCountX = 4;
    private static int cellCountY = 4;

    private static int paddingLeft = 0;
    private static int paddingTop = 0;

    /**
     * Turns a pixel size into a cell span by dividing each side by the smaller side of a one-cell
     * span, rounding up and capping at the stored counts. For example, a width of 300 with
     * one-cell spans of 100x120 gives smallerSize 100 and spanX = ceil(3.0) = 3. The method fills
     * result when it is given and otherwise returns a new array.
     */
    public static int[] computeSpan(Resources res, int width, int height, int[] result) {
        int childWidth = getSpanWidth(1);
        int childHeight = getSpanHeight(1);
        int smallerSize = Math.min(childWidth, childHeight);
        int spanX = (int) Math.ceil((float) width / (float) smallerSize);
        int spanY = (int) Math.ceil((float) height / (float) smallerSize);
        if (spanX > cellCountX) {
            spanX = cellCountX;
        }
        if (spanY > cellCountY) {
            spanY = cellCountY;
        }
        if (result == null) {
            return new int[]{spanX, spanY};
        }
        result[0] = spanX;
        result[1] = spanY;
        return result;
    }

    public static int getWorkspaceCellWidth() {
        if (workspaceCellWidth == -1) {
            loadWorkspaceCellSize();
        }
        return workspaceCellWidth;
    }

    public static int getWorkspaceCellHeight() {
        if (workspaceCellHeight == -1) {
            loadWorkspaceCellSize();
        }
        return workspaceCellHeight;
    }

    public static int getDrawerCellWidth() {
        if (drawerCellWidth == -1) {
            loadDrawerCellSize();
        }
        return drawerCellWidth;
    }

    public static int getDrawerCellHeight() {
        if (drawerCellHeight == -1) {
            loadDrawerCellSize();
        }
        return drawerCellHeight;
    }

    public static int getHalfDrawerCellHeight() {
        if (halfDrawerCellHeight == -1) {
            loadHalfDrawerCellSize();
        }
        return halfDrawerCellHeight;
    }

    public static int getHalfDrawerWidgetCellHeight() {
        if (halfDrawerWidgetCellHeight < 0) {
            loadHalfDrawerWidgetCellSize();
        }

        return halfDrawerWidgetCellHeight;

    }

    public static int getCellGapX() {
        return cellGapX;
    }

    public static int getCellGapY() {
        return cellGapY;
    }

    public static int getPaddingLeft() {
        return paddingLeft;
    }

    public static int getPaddingTop() {
        return paddingTop;
    }

    public static int getCellCountX() {
        return cellCountX;
    }

    public static int getCellCountY() {
        return cellCountY;
    }

    public static int getWidgetCellWidth() {
        if (widgetCellWidth == -1) {
            loadWidgetCellSize();


        }
        return widgetCellWidth;
    }

    public static int getWidgetCellHeight() {
        if (widgetCellHeight == -1) {
            loadWidgetCellSize();
        }
        return widgetCellHeight;
    }

    /**
     * Gives the pixel width of spanX cells: each cell plus one gap, minus half a gap on the
     * trailing side, plus the left padding. For example, cell 80, gap 10, padding 6 and span 2
     * give (80+10)*2 - 5 + 6 = 181. Integer division drops the odd half pixel of the gap.
     */
    public static int getSpanWidth(int spanX) {
        return cellGapX == -1 ? getWorkspaceCellWidth() * spanX : ((getWorkspaceCellWidth() + cellGapX) * spanX - cellGapX / 2) + paddingLeft;
    }

    /**
     * Gives the pixel height with the same formula as getSpanWidth, using the top padding.
     */
    public static int getSpanHeight(int spanY) {
        return cellGapY == -1 ? getWorkspaceCellHeight() * spanY :
                ((getWorkspaceCellHeight() + cellGapY) * spanY - cellGapY / 2) + paddingTop;
    }

    private static void loadWidgetCellSize() {
        Resources r = UIAndroidHelper.getContext().getResources();
        widgetCellWidth = (int) r.getDimension(R.dimen.lf_workspace_widget_cell_width);
        widgetCellHeight = (int) r.getDimension(R.dimen.lf_workspace_widget_cell_height);
    }

    /**
     * getDimension returns pixels scaled for the current display as a float, and the cast
     * truncates the value. Both axes load together, so the width getter and the height getter
     * share one resource read.
     */
    private static void loadWorkspaceCellSize() {
        Resources r = UIAndroidHelper.getContext().getResources();
        workspaceCellWidth = (int) r.getDimension(R.dimen.lf_workspace_cell_width);
        workspaceCellHeight = (int) r.getDimension(R.dimen.lf_workspace_cell_height);
    }

    private static void loadDrawerCellSize() {
        Resources res = UIAndroidHelper.getContext().getResources();
        drawerCellWidth = (int) res.getDimension(R.dimen.lf_drawer_cell_width);
        drawerCellHeight = (int) res.getDimension(R.dimen.lf_drawer_cell_height);
    }

    private static void loadHalfDrawerCellSize() {
        Resources res = UIAndroidHelper.getContext().getResources();

        halfDrawerCellWidth = (int) res.getDimension(R.dimen.lf_half_drawer_cell_width);
        halfDrawerCellHeight = (int) res.getDimension(R.dimen.lf_half_drawer_cell_height);
    }

    private static void loadHalfDrawerWidgetCellSize() {
        Resources res = UIAndroidHelper.getContext().getResources();

        halfDrawerWidgetCellWidth = (int) res.getDimension(R.dimen.lf_half_drawer_widget_cell_width);
        halfDrawerWidgetCellHeight = (int) res.getDimension(R.dimen.lf_half_drawer_widget_cell_height);
    }

    /**
     * Fits as many cells of the given size as the area holds, but never fewer than the stored
     * counts. It then splits the leftover space into n-1 inner gaps of paddingX plus two outer
     * margins of scale times paddingX. For example, width 400, cellWidth 90, scale 1 and a stored
     * count of 4 give count 4, leftover 40 and paddingX = 40 / (2 + 3) = 8. When the stored
     * minimum forces more cells than fit, the leftover is negative and so are the gaps.
     */
    public static GridAttributes createGridAttributes(float scale, float width, float height, float cellWidth, float cellHeight) {
        GridAttributes attrs = new GridAttributes();

        attrs.totalWidth = (int) width;
        attrs.totalHeight = (int) height;

        int cellCountX = (int) (width / cellWidth);
        int cellCountY = (int) (height / cellHeight);

        if (cellCountX < GridUtils.cellCountX) {
            cellCountX = GridUtils.cellCountX;
        }
        if (cellCountY < GridUtils.cellCountY) {
            cellCountY = GridUtils.cellCountY;
        }

        // The shared counts now follow this grid, and later spans and cell positions are capped by
        // them.
        GridUtils.cellCountX = cellCountX;
        attrs.cellCountX = cellCountX;
        GridUtils.cellCountY = cellCountY;
        attrs.cellCountY = cellCountY;

        /**
            -
            |  padding
            -  ___________
            |  |           |
            h  |   cell    |
            |  |___________|
            |  |           |
            |  |   cell    |
            |  |___________|
            |  |           |
            -  |   cell    |
            |  |___________|
            |  padding
            -
            |----- w ------|
         */
        float paddingX = (width - attrs.cellCountX * cellWidth) / (scale * 2 + attrs.cellCountX - 1);
        float paddingY = (height - attrs.cellCountY * cellHeight) / (scale * 2 + attrs.cellCountY - 1);

        // Each outer margin is the gap times scale, with left equal to right and top equal to
        // bottom. The left and top values also become the shared padding used by the span and
        // position math.
        int marginRight = (int) (paddingX * scale);
        attrs.marginRight = marginRight;
        int marginLeft = marginRight;
        attrs.marginLeft = marginLeft;
        paddingLeft = marginLeft;

        int marginBottom = (int) (paddingY * scale);
        attrs.marginBottom = marginBottom;
        int marginTop = marginBottom;
        attrs.marginTop = marginTop;
        paddingTop = marginTop;



        // Gaps truncate to whole pixels and the remainder is not spread back, so the laid-out grid
        // can fall a few pixels short of the full width.
        attrs.paddingH = cellGapX = (int) paddingX;
        attrs.paddingV = cellGapY = (int) paddingY;



        return attrs;
    }
    
    /**
     * Takes the counts as given, stores them in the shared fields and shrinks cells only when they
     * would overflow. For example, width 300, countX 4 and cellWidth 90 give cellWidth 75,
     * leftover 0 and zero gaps. Margins, gaps and shared padding then use the same formula as
     * createGridAttributes.
     */
    public static GridAttributes createGridAttributesWithCount(float scale, float width,
            float height, int countX, int countY, float cellWidth, float cellHeight) {
        GridAttributes attrs = new GridAttributes();

        attrs.totalWidth = (int) width;
        attrs.totalHeight = (int) height;

        cellCountX = countX;
        attrs.cellCountX = countX;
        cellCountY = countY;
        attrs.cellCountY = countY;

        if (attrs.cellCountX * cellWidth > width) {
            cellWidth = width / attrs.cellCountX;
        }
        if (attrs.cellCountY * cellHeight > height) {
            cellHeight = height / attrs.cellCountY;
        }

        /**
         *   -
         *   |  padding
         *   -  ___________
         *   |  |           |
         *   h  |   cell    |
         *   |  |___________|
         *   |  |           |
         *   |  |   cell    |
         *   |  |___________|
         *   |  |           |
         *   -  |   cell    |
         *   |  |___________|
         *   |  padding
         *   -
         *   |----- w ------|
         */
        float paddingX = (width - attrs.cellCountX * cellWidth) / (scale * 2 + attrs.cellCountX - 1);
        float paddingY = (height - attrs.cellCountY * cellHeight) / (scale * 2 + attrs.cellCountY - 1);

        int marginRight = (int) (paddingX * scale);
        attrs.marginRight = marginRight;
        int marginLeft = marginRight;
        attrs.marginLeft = marginLeft;
        paddingLeft = marginLeft;

        int marginBottom = (int) (paddingY * scale);
        attrs.marginBottom = marginBottom;
        int marginTop = marginBottom;
        attrs.marginTop = marginTop;
        paddingTop = marginTop;



        attrs.paddingH = cellGapX = (int) paddingX;
        attrs.paddingV = cellGapY = (int) paddingY;



        return attrs;
    }

    /**
     * Uses the same layout as createGridAttributes, but takes the count only from how many cells
     * fit, with no minimum, and writes none of the shared fields.
     */
    public static GridAttributes createAutoGridAttributes(float scale, float width, float height, float cellWidth, float cellHeight) {
    	GridAttributes attrs = new GridAttributes();
        attrs.totalWidth = (int) width;
        attrs.totalHeight = (int) height;
        attrs.cellCountX = (int) (width / cellWidth);
        attrs.cellCountY = (int) (height / cellHeight);
        float paddingX = (width - attrs.cellCountX * cellWidth) / (scale*2 + attrs.cellCountX - 1);
        float paddingY = (height - attrs.cellCountY * cellHeight) / (scale*2 + attrs.cellCountY - 1);
        attrs.marginLeft = attrs.marginRight = (int) (paddingX * scale);
        attrs.marginTop = attrs.marginBottom = (int) (paddingY * scale);
        attrs.paddingH = (int) paddingX;
        attrs.paddingV = (int) paddingY;
        return attrs;
    }

    /**
     * Does the same as createGridAttributesWithCount but leaves the shared counts, gaps and
     * padding unchanged.
     */
    public static GridAttributes createFixedGridAttributes(float scale, float width, float height, int countX, int countY, float cellWidth, float cellHeight){
        GridAttributes attrs = new GridAttributes();
        attrs.totalWidth = (int) width;
        attrs.totalHeight = (int) height;
        attrs.cellCountX = countX;
        attrs.cellCountY = countY;

        if(attrs.cellCountX * cellWidth > width){
        	cellWidth = width / attrs.cellCountX;
        }
        if(attrs.cellCountY * cellHeight > height){
        	cellHeight = height / attrs.cellCountY;
        }
        
        float paddingX = (width - attrs.cellCountX * cellWidth) / (scale*2 + attrs.cellCountX - 1);
        float paddingY = (height - attrs.cellCountY * cellHeight) / (scale*2 + attrs.cellCountY - 1);
        attrs.marginLeft = attrs.marginRight = (int) (paddingX * scale);
        attrs.marginTop = attrs.marginBottom = (int) (paddingY * scale);
        attrs.paddingH = (int) paddingX;
        attrs.paddingV = (int) paddingY;
        return attrs;
    }
    
    /**
     * Gives the top-left pixel of a cell: the padding plus whole cell-plus-gap strides, with the
     * configured cell layout bottom margin added to y. For example, padding 8, cell 80, gap 8 and
     * cellX 2 give x = 8 + 88*2 = 184. An index below zero or above the stored count returns {0,
     * 0}.
     */
    public static int[] getCellPosition(Context context, int cellX, int cellY) {
        int[] cellPos = new int[2];
        if (cellX < 0 || cellX > cellCountX || cellY < 0 || cellY > cellCountY) {
            return cellPos;
        }
        cellPos[0] = getPaddingLeft() + (getWorkspaceCellWidth() + cellGapX) * cellX;
        cellPos[1] = getPaddingTop() + (getWorkspaceCellHeight() + cellGapY) * cellY
                + LauncherConfigPrefs.getCelllayoutMarginBottom(context);
        return cellPos;
    }
    
    /**
     * Counts the layout as full once its child count reaches countX * countY. It counts children
     * rather than occupied cells, so an item spanning several cells counts once.
     */
    public static boolean isCellLayoutFull(CellLayout3 cellLayout3) {
        boolean ret = false;
        int maxChildCount = cellLayout3.getCountX() * cellLayout3.getCountY();
        if (cellLayout3.getChildrenContainer().getChildrenCount() >= maxChildCount) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * Holds the result of the create methods in pixels: the margins are the outer spacing on each
     * side, and paddingH and paddingV are the gaps between neighbouring cells.
     */
    public static class GridAttributes {
        public int totalWidth;
        public int totalHeight;
        public int cellCountX;
        public int cellCountY;
        public int marginLeft;
        public int marginRight;
        public int marginTop;
        public int marginBottom;
        public int paddingH;
        public int paddingV;
    }
}
