/*
 * Lays out a grid page of CellItems and tracks which cells they cover, so a drag can find, preview
 * and commit a drop position. setSize derives the gaps and sizes the CellLayout2 container.
 * cellToPoint and pointToCell convert between cells and this layout's pixels, and the mark methods
 * keep the occupied table in step with addCell, removeCell and drops. During a drag,
 * performReorder asks findReorderSolution where the other items can go, writes that into their
 * landscape coordinates and lays them out there; drop modes commit it, and onDragExit reverts it.
 * A touch-down capture records the cell under the finger in cellInfo.
 */
package com.milarix.uiengine.widgets.celllayout;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.milarix.uiengine.events.DelegatingTouchListener;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.Sprite;
import com.milarix.uiengine.widgets.pagectrol.PageControl;

/**
 * Page of a cell grid. Its CellItems live in a CellLayout2 container placed at the padding
 * origin; cell (0, 0) is at the bottom left, rows grow upward. The occupied table marks the cells
 * that the items cover.
 */
public class CellLayout3 extends InputView {

    protected int cellWidth;
    protected int cellHeight;
    protected int widthGap;
    protected int heightGap;
    protected int maxGap;
    protected int maxGapHeight;
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    protected int countX;
    protected int countY;

    /**
     * Indexed [x][y] and sized countX by countY in the constructor; a cell is true where some
     * item's span covers it. Only the mark and rebuild methods update it; it is never read back
     * from the items.
     */
    protected boolean[][] occupied;
    /**
     * Items are laid out inside this container, whose origin is the padding corner, so their cell
     * coordinates start at zero there.
     */
    protected final CellLayout2 childContainer;

    /** Base reordering pushes the items under the drop area aside; subclasses may turn it off. */
    protected boolean defaultReorderEnabled = true;
    /**
     * Filled by computeDropDirection on every performReorder call: one sign, -1, 0 or 1, per axis.
     */
    protected final int[] dragDirection = new int[2];
    /** Direction kept from the last drag-over; -100 means none. */
    protected final int[] previousDirection = { -100, -100 };
    /**
     * True while the items are laid out at temporary cells from a drag-over preview;
     * revertTempState acts only when it is set.
     */
    protected boolean itemPlacementDirty;
    protected boolean dragging;
    protected OnCellPositionChangedListener cellPositionChangedListener;
    /** Outline of the dragged item shown at its drop cell. */
    protected Sprite dragOutline;
    protected Texture dragOutlineTexture;
    protected Pixmap dragOutlinePixmap;
    protected boolean dragOverlapping;
    /**
     * The cell under the last touch-down: this page's user object, which the long-press handlers
     * read to start a drag (clearCellInfo resets it).
     */
    protected final CellInfo cellInfo = new CellInfo();

    /** Told when an item's cell changes through a committed reorder. */
    public static interface OnCellPositionChangedListener {
        public void onCellPositionChanged(CellItem child, int oldCellX, int oldCellY, int newCellX, int newCellY);
    }

    /** Reorder modes of performReorder. */
    public static final int MODE_DRAG_OVER = 0;
    public static final int MODE_ON_DROP = 1;
    public static final int MODE_ON_DROP_EXTERNAL = 2;
    public static final int MODE_ACCEPT_DROP = 3;

    /**
     * A negative gap is worked out from the free space between the cells, up to maxGap
     * (maxGapHeight).
     */
    public CellLayout3(int width, int height, int paddingLeft, int paddingTop, int paddingRight,
            int paddingBottom, int countX, int countY, int cellWidth, int cellHeight, int widthGap,
            int heightGap, int maxGap, int maxGapHeight) {
        mTouchEnabled = true;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.countX = countX;
        this.countY = countY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.widthGap = widthGap;
        this.heightGap = heightGap;
        this.maxGap = maxGap;
        this.maxGapHeight = maxGapHeight;
        // The table must exist before setSize runs below, since the container layout depends on
        // the fields set here.
        occupied = new boolean[countX][countY];

        // setSize is overridden and returns early while childContainer is null, so the container
        // has to be assigned before the setSize call for the gaps and container layout to be set
        // up.
        childContainer = new CellLayout2();
        addChild(childContainer);
        setSize(width, height);
        clearCellInfo();
        // Only records the cell under a touch-down. Returning false doesn't take the touch, so the
        // items below still receive it.
        setOnTouchCaptureListener(new DelegatingTouchListener() {
            @Override
            public boolean handleTouchDown(InputView view, TouchEvent event) {
                // The casts truncate the stage point to whole pixels before the cell lookup.
                setCellInfoForPoint((int) event.getStageX(), (int) event.getStageY());
                return false;
            }
        });
    }

    /** Empties the cell info: no cell, cell -1, -1. */
    public void clearCellInfo() {
        cellInfo.cell = null;
        cellInfo.cellX = -1;
        cellInfo.cellY = -1;
        cellInfo.spanX = 0;
        cellInfo.spanY = 0;
        setUserObject(cellInfo);
    }

    public CellInfo getCellInfo() {
        return cellInfo;
    }

    /** Fills the cell info from the item at the point (this layout's space), or the empty cell there. */
    protected void setCellInfoForPoint(int x, int y) {
        int[] cell = new int[2];
        pointToCellExact(x, y, cell);
        // pointToCellExact can give a negative cell or one past the grid; such points find no item
        // but keep those raw values in cellX and cellY.
        CellItem child = cell[0] >= 0 && cell[0] < countX && cell[1] >= 0 && cell[1] < countY
                ? getCellAt(cell[0], cell[1]) : null;
        cellInfo.cell = child;
        cellInfo.cellX = child != null ? child.cellX : cell[0];
        cellInfo.cellY = child != null ? child.cellY : cell[1];
        // An empty cell counts as a 1 by 1 span.
        cellInfo.spanX = child != null ? child.hSpan : 1;
        cellInfo.spanY = child != null ? child.vSpan : 1;
        // the page control holds its pages in a container
        Node pages = getParentNode() != null ? getParentNode().getParentNode() : null;
        // The page index is 0 when the layout isn't held by a PageControl.
        cellInfo.screen = pages instanceof PageControl ? ((PageControl) pages).indexOfPage(this) : 0;
        setUserObject(cellInfo);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        if (childContainer == null) {
            return;
        }
        // Inner size left for the cells once the padding is removed.
        int w = (int) width - paddingLeft - paddingRight;
        int h = (int) height - paddingTop - paddingBottom;
        // Example: width 400, padding 10 each side, 4 columns of 80 give w = 380, hSpace = 60 and
        // 60 / 3 = 20, clamped to 0..maxGap. A single column gets 0, which also avoids dividing by
        // zero. Once derived, the gap is no longer negative, so later setSize calls keep it.
        if (widthGap < 0) {
            int hSpace = w - countX * cellWidth;
            widthGap = countX > 1 ? Math.max(0, Math.min(maxGap, hSpace / (countX - 1))) : 0;
        }
        if (heightGap < 0) {
            int vSpace = h - countY * cellHeight;
            heightGap = countY > 1 ? Math.max(0, Math.min(maxGapHeight, vSpace / (countY - 1))) : 0;
        }
        // Bottom padding, as rows grow upward from cell (0, 0) at the bottom left.
        childContainer.setPosition(paddingLeft, paddingBottom);
        childContainer.setSize(w, h);
        // The container gets the final gaps after they are derived above, then repositions every
        // item.
        childContainer.setCellMetrics(cellWidth, cellHeight, widthGap, heightGap, countX);
        childContainer.layoutAllChildren();
    }

    public CellLayout2 getChildrenContainer() {
        return childContainer;
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getWidthGap() {
        return widthGap;
    }

    public int getHeightGap() {
        return heightGap;
    }

    /**
     * Bottom-left corner of the cell in this layout's space.
     */
    public void cellToPoint(int cellX, int cellY, int[] result) {
        // Example: paddingLeft 10, cell width 80 and gap 20 put column 2 at 10 + 2 * 100 = 210.
        result[0] = paddingLeft + cellX * (cellWidth + widthGap);
        result[1] = paddingBottom + cellY * (cellHeight + heightGap);
    }

    /**
     * Centre of the cell in this layout's space.
     */
    public void cellToCenterPoint(int cellX, int cellY, int[] result) {
        cellToPoint(cellX, cellY, result);
        // Integer halves: an odd cell size loses half a pixel.
        result[0] += cellWidth / 2;
        result[1] += cellHeight / 2;
    }

    /**
     * Centre of the area of the span at the cell, in this layout's space.
     */
    public void cellToCenterPoint(int cellX, int cellY, int spanX, int spanY, int[] result) {
        cellToPoint(cellX, cellY, result);
        // Example: span 2, cell 80 and gap 20 add (160 + 20) / 2 = 90, the middle of both cells
        // and the gap between them.
        result[0] += (spanX * cellWidth + (spanX - 1) * widthGap) / 2;
        result[1] += (spanY * cellHeight + (spanY - 1) * heightGap) / 2;
    }

    /**
     * Cell under the point (this layout's space), clamped to the grid.
     */
    public void pointToCell(int x, int y, int[] result) {
        // Integer division truncates toward zero. Example: x = 215 with padding 10 and step 100
        // gives column 2; x = 5 gives (-5) / 100 = 0, and the checks below keep the result inside
        // 0..count - 1.
        result[0] = (x - paddingLeft) / (cellWidth + widthGap);
        result[1] = (y - paddingBottom) / (cellHeight + heightGap);
        if (x < paddingLeft) result[0] = 0;
        if (y < paddingBottom) result[1] = 0;
        if (result[0] >= countX) result[0] = countX - 1;
        if (result[1] >= countY) result[1] = countY - 1;
    }

    /**
     * Like pointToCell, without clamping: a point left of or below the grid gives a negative
     * cell.
     */
    public void pointToCellExact(int x, int y, int[] result) {
        // Float division with floor rounds down, so x = 5 gives floor(-0.05) = -1 instead of 0.
        result[0] = (int) Math.floor((float) (x - paddingLeft) / (cellWidth + widthGap));
        result[1] = (int) Math.floor((float) (y - paddingBottom) / (cellHeight + heightGap));
    }

    /**
     * Distance from the point (this layout's space) to the centre of the cell.
     */
    public float getDistanceFromCell(float x, float y, int[] cell) {
        int[] center = new int[2];
        // Measured to the centre of a single cell, not of a span.
        cellToCenterPoint(cell[0], cell[1], center);
        return (float) Math.sqrt(Math.pow(x - center[0], 2) + Math.pow(y - center[1], 2));
    }

    public CellItem getCellAt(int cellX, int cellY) {
        return (CellItem) childContainer.findCellAt(cellX, cellY);
    }

    public boolean isOccupied(int cellX, int cellY) {
        // Cells outside the grid read as unoccupied.
        if (cellX < countX && cellY < countY && cellX >= 0 && cellY >= 0) {
            return occupied[cellX][cellY];
        }
        return false;
    }

    protected void markCells(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied, boolean value) {
        // A negative origin marks nothing. A span reaching past the grid's edge marks only the
        // part inside it.
        if (cellX < 0 || cellY < 0) return;
        for (int x = cellX; x < cellX + spanX && x < countX; x++) {
            for (int y = cellY; y < cellY + spanY && y < countY; y++) {
                occupied[x][y] = value;
            }
        }
    }

    public void markCellsAsOccupied(Node view) {
        // Only items held directly by the container change the table.
        if (view instanceof CellItem && view.getParentNode() == childContainer) {
            CellItem c = (CellItem) view;
            markCells(c.cellX, c.cellY, c.hSpan, c.vSpan, occupied, true);
        }
    }

    public void markCellsAsUnoccupied(Node view) {
        if (view instanceof CellItem && view.getParentNode() == childContainer) {
            CellItem c = (CellItem) view;
            markCells(c.cellX, c.cellY, c.hSpan, c.vSpan, occupied, false);
        }
    }

    /** Rebuilds the occupied table from the items' cells, leaving out ignoreView. */
    protected void rebuildOccupied(Node ignoreView) {
        // Clears every cell, then re-marks each item's span, so the table matches the items' cells
        // after many of them move at once.
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                occupied[x][y] = false;
            }
        }
        for (int i = 0; i < childContainer.getChildrenCount(); i++) {
            CellItem c = (CellItem) childContainer.getChildAt(i);
            if (c != ignoreView) {
                markCells(c.cellX, c.cellY, c.hSpan, c.vSpan, occupied, true);
            }
        }
    }

    /**
     * Adds the item at its cellX/cellY when those cells are free, or over them with replace.
     */
    public boolean addCell(CellItem child, int zOrder, String name, boolean replace) {
        // The bounds check applies even with replace; replace skips only the vacancy test.
        if (child.cellX < 0 || child.cellY < 0 || child.cellX + child.hSpan > countX
                || child.cellY + child.vSpan > countY) {
            return false;
        }
        if (!replace && !isRegionVacant(child.cellX, child.cellY, child.hSpan, child.vSpan, occupied)) {
            return false;
        }
        // Adds, lays out, then marks, so the item's cells count as occupied only once it is in the
        // container.
        childContainer.addChild(child, zOrder, name);
        childContainer.layoutChild(child);
        markCellsAsOccupied(child);
        return true;
    }

    public void removeCell(Node child) {
        if (child != null && child.getParentNode() == childContainer) {
            markCellsAsUnoccupied(child);
            childContainer.removeChild(child);
        }
    }

    public void removeAllCells() {
        // Clears the whole table before the items go.
        markCells(0, 0, countX, countY, occupied, false);
        childContainer.removeAllChildren();
    }

    public void layoutChild(Node child) {
        if (child instanceof CellItem) {
            childContainer.layoutChild((CellItem) child);
        }
    }

    /** A dragged item frees its cells until it is dropped again. */
    public void prepareChildForDrag(CellItem child) {
        // The freed cells become available to the vacancy and reorder searches; onDropChild marks
        // them again.
        markCellsAsUnoccupied(child);
    }

    /**
     * Puts a dragged item back: adds it to the container if it left it, lays it out at its cell
     * and marks the cells.
     */
    public void onDropChild(Node child) {
        // An item that moved to another parent during the drag is moved back, at its getZOrder2
        // z-order.
        if (child.getParentNode() != childContainer) {
            if (child.getParentNode() != null) {
                child.removeFromParent();
            }
            childContainer.addChild(child, ((CellItem) child).getZOrder2());
        }
        layoutChild(child);
        markCellsAsOccupied(child);
        // The item is shown again, whether or not it was hidden during the drag.
        child.setVisible(true);
    }

    protected boolean isRegionVacant(int cellX, int cellY, int spanX, int spanY, boolean[][] occupied) {
        // An area partly outside the grid is never vacant.
        if (cellX < 0 || cellY < 0 || cellX + spanX > countX || cellY + spanY > countY) {
            return false;
        }
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * First vacant area of the span, scanning rows from the top; fills cellXY and tells whether one
     * was found.
     */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        // Scans rows from y = countY - spanY down to 0, left to right, so the highest row and then
        // the leftmost column wins. Example: 4 rows and spanY 2 start at y = 2.
        for (int y = countY - spanY; y >= 0; y--) {
            for (int x = 0; x <= countX - spanX; x++) {
                if (isRegionVacant(x, y, spanX, spanY, occupied)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /** Nearest cell for the span to the pixel, whether occupied or not. */
    public int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        // ignoreOccupied is true, so a cell is always found when the span fits the grid; {-1, -1}
        // comes back only when the span is larger than the grid.
        return findNearestCell(pixelX, pixelY, spanX, spanY, spanX, spanY, null, true, result, null, occupied);
    }

    /** Nearest vacant area for the span to the pixel, or null when none is free. */
    public int[] findNearestVacantArea(int pixelX, int pixelY, int spanX, int spanY, int[] result) {
        return findNearestVacantArea(pixelX, pixelY, spanX, spanY, spanX, spanY, result, null);
    }

    /**
     * Nearest vacant area to the pixel of a span between the minimum and the wanted one
     * (resultSpan gets the span found), or null when none is free.
     */
    public int[] findNearestVacantArea(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
            int[] result, int[] resultSpan) {
        result = findNearestCell(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, null, false, result, resultSpan,
                occupied);
        // A -1 cell from findNearestCell becomes null here.
        return result[0] < 0 ? null : result;
    }

    /**
     * Top-left-first search of the cell whose span lies nearest to the pixel; unless
     * ignoreOccupied, only vacant areas (ignoreView's cells count as free) are taken. Gives
     * {-1, -1} when none fits.
     */
    public int[] findNearestCell(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX,
            int spanY, final CellItem ignoreView, boolean ignoreOccupied, int[] recycle, int[] resultSpan,
            boolean[][] occupied) {
        // ignoreView's cells are freed in the given table for the search and marked again at the
        // end; the item must be in the container both times for that to happen.
        if (ignoreView != null && ignoreView.getParentNode() == childContainer) {
            markCells(ignoreView.cellX, ignoreView.cellY, ignoreView.hSpan, ignoreView.vSpan, occupied, false);
        }
        // The pixel is taken as the centre of the span.
        pixelX -= (cellWidth + widthGap) * (spanX - 1) / 2f;
        pixelY -= (cellHeight + heightGap) * (spanY - 1) / 2f;
        int[] result = recycle != null ? recycle : new int[2];
        // A strict comparison keeps the first best cell; the scan starts at the bottom row, y = 0.
        double best = Double.MAX_VALUE;
        int[] point = new int[2];
        result[0] = -1;
        result[1] = -1;
        for (int y = 0; y <= countY - minSpanY; y++) {
            for (int x = 0; x <= countX - minSpanX; x++) {
                // The span is clipped at the grid's edge when minSpan is smaller than span, and
                // resultSpan records the clipped size. Example: 4 columns, spanX 3, minSpanX 1 and
                // x = 3 give sx = 1.
                int sx = Math.min(spanX, countX - x);
                int sy = Math.min(spanY, countY - y);
                if (!ignoreOccupied && !isRegionVacant(x, y, sx, sy, occupied)) {
                    continue;
                }
                cellToCenterPoint(x, y, point);
                double distance = Math.hypot(point[0] - pixelX, point[1] - pixelY);
                if (distance < best) {
                    best = distance;
                    result[0] = x;
                    result[1] = y;
                    if (resultSpan != null) {
                        resultSpan[0] = sx;
                        resultSpan[1] = sy;
                    }
                }
            }
        }
        if (ignoreView != null && ignoreView.getParentNode() == childContainer) {
            markCells(ignoreView.cellX, ignoreView.cellY, ignoreView.hSpan, ignoreView.vSpan, occupied, true);
        }
        return result;
    }

    /**
     * Finds where an item of the span can go under the pixel. With default reordering the items
     * covering that area are moved to the nearest free cells; the solution is unchanged when they
     * can't all be placed.
     */
    protected CellPositionTracker findReorderSolution(int pixelX, int pixelY, int minSpanX, int minSpanY,
            int spanX, int spanY, int[] direction, Node dragView, boolean decX, CellPositionTracker solution) {
        // Occupancy is ignored, so the target is the nearest area whatever covers it.
        int[] cell = findNearestArea(pixelX, pixelY, spanX, spanY, new int[2]);
        // changed stays false unless every displaced item gets a new place.
        solution.changed = false;
        if (cell[0] < 0) {
            return solution;
        }
        // A scratch table: the target area is marked first, so no displaced item can land back in
        // it.
        boolean[][] temp = new boolean[countX][countY];
        markCells(cell[0], cell[1], spanX, spanY, temp, true);
        java.util.ArrayList<CellItem> displaced = new java.util.ArrayList<CellItem>();
        for (int i = 0; i < childContainer.getChildrenCount(); i++) {
            CellItem c = (CellItem) childContainer.getChildAt(i);
            if (c == dragView) {
                continue;
            }
            // Overlap test on half-open cell ranges. Example: an item at x = 2 with span 1
            // overlaps a target at x = 1 with span 2, since 2 < 3 and 1 < 3.
            boolean overlaps = c.cellX < cell[0] + spanX && cell[0] < c.cellX + c.hSpan
                    && c.cellY < cell[1] + spanY && cell[1] < c.cellY + c.vSpan;
            if (overlaps) {
                displaced.add(c);
            } else {
                // Items clear of the target keep their cells and reserve them in the scratch
                // table.
                markCells(c.cellX, c.cellY, c.hSpan, c.vSpan, temp, true);
                solution.addItem(c, new CellInfo(c.cellX, c.cellY, c.hSpan, c.vSpan));
            }
        }
        // With reordering off, any overlap leaves the solution unchanged.
        if (!displaced.isEmpty() && !defaultReorderEnabled) {
            return solution;
        }
        int[] point = new int[2];
        for (CellItem c : displaced) {
            // Each displaced item searches from its own centre for the nearest vacant area in the
            // scratch table. Children are handled in container order, so earlier ones take the
            // nearer cells.
            cellToCenterPoint(c.cellX, c.cellY, point);
            int[] to = findNearestCell(point[0], point[1], c.hSpan, c.vSpan, c.hSpan, c.vSpan, null, false,
                    new int[2], null, temp);
            if (to[0] < 0) {
                return solution;
            }
            // Marked at once, so the next displaced item can't take the same cells.
            markCells(to[0], to[1], c.hSpan, c.vSpan, temp, true);
            solution.addItem(c, new CellInfo(to[0], to[1], c.hSpan, c.vSpan));
        }
        // The solution's offset and span describe the drop area itself.
        solution.offsetX = cell[0];
        solution.offsetY = cell[1];
        solution.cellsX = spanX;
        solution.cellsY = spanY;
        solution.changed = true;
        return solution;
    }

    /**
     * Works out the drop cell for a drag at the pixel. In modes 0 to 2 the other items take
     * their places from the solution on temporary coordinates; modes 1 and 2 commit them. Gives
     * {-1, -1} when the item doesn't fit.
     */
    public int[] performReorder(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
            Node dragView, int[] result, int[] resultSpan, int mode) {
        // The nearest area filled in here is overwritten below with either the solution's area or
        // -1.
        result = findNearestArea(pixelX, pixelY, spanX, spanY, result);
        if (resultSpan == null) {
            resultSpan = new int[2];
        }
        computeDropDirection(pixelX, pixelY, spanX, spanY, dragView, dragDirection);

        CellPositionTracker solution = findReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY,
                dragDirection, dragView, true, new CellPositionTracker());
        if (solution.changed) {
            result[0] = solution.offsetX;
            result[1] = solution.offsetY;
            resultSpan[0] = solution.cellsX;
            resultSpan[1] = solution.cellsY;
            // MODE_ACCEPT_DROP only fills result and resultSpan and moves nothing.
            if (mode == MODE_DRAG_OVER || mode == MODE_ON_DROP || mode == MODE_ON_DROP_EXTERNAL) {
                copySolutionToTempState(solution, dragView);
                setItemPlacementDirty(true);
                setUseTempCoords(true);
                // Both drop modes write the temporary cells into cellX and cellY, then lay the
                // items out at those real cells.
                if (mode != MODE_DRAG_OVER) {
                    commitTempPlacement();
                    setUseTempCoords(false);
                    setItemPlacementDirty(false);
                }
            }
        } else {
            // Both the cell and the span become -1 when no placement works.
            result[0] = result[1] = -1;
            resultSpan[0] = resultSpan[1] = -1;
        }
        return result;
    }

    /**
     * Direction (-1, 0 or 1 per axis) from the centre of the nearest area for the span to the
     * pixel.
     */
    protected void computeDropDirection(int pixelX, int pixelY, int spanX, int spanY, Node dragView, int[] result) {
        int[] cell = findNearestArea(pixelX, pixelY, spanX, spanY, new int[2]);
        int[] center = new int[2];
        // The max guards against a -1 cell, for a span larger than the grid.
        cellToCenterPoint(Math.max(cell[0], 0), Math.max(cell[1], 0), spanX, spanY, center);
        result[0] = Integer.signum(pixelX - center[0]);
        result[1] = Integer.signum(pixelY - center[1]);
    }

    /** Writes the solution's cells into the items' temporary (landscape) coordinates. */
    protected void copySolutionToTempState(CellPositionTracker solution, Node dragView) {
        for (int i = 0; i < childContainer.getChildrenCount(); i++) {
            CellItem c = (CellItem) childContainer.getChildAt(i);
            if (c == dragView) {
                continue;
            }
            // Items absent from the solution keep their own cells. dragView is skipped, so its
            // landscape values stay as they were.
            CellInfo info = solution.cellInfos.get(c);
            c.landscapeX = info != null ? info.x : c.cellX;
            c.landscapeY = info != null ? info.y : c.cellY;
        }
    }

    /** Lays the items out at their temporary (true) or real (false) cells. */
    public void setUseTempCoords(boolean useTempCoords) {
        for (int i = 0; i < childContainer.getChildrenCount(); i++) {
            CellItem c = (CellItem) childContainer.getChildAt(i);
            // Every item, dragView included, gets the flag and is laid out again at once.
            c.landscape = useTempCoords;
            childContainer.layoutChild(c);
        }
    }

    /** Makes the temporary cells the real ones and tells the listener of each move. */
    public void commitTempPlacement() {
        for (int i = 0; i < childContainer.getChildrenCount(); i++) {
            CellItem c = (CellItem) childContainer.getChildAt(i);
            // Only items flagged by setUseTempCoords(true) take their temporary cells; the
            // listener hears only of cells that really changed.
            if (!c.landscape) {
                continue;
            }
            int oldX = c.cellX;
            int oldY = c.cellY;
            c.cellX = c.landscapeX;
            c.cellY = c.landscapeY;
            if (cellPositionChangedListener != null && (oldX != c.cellX || oldY != c.cellY)) {
                cellPositionChangedListener.onCellPositionChanged(c, oldX, oldY, c.cellX, c.cellY);
            }
        }
        // The table is rebuilt from the new cells, dragView's current cells included.
        rebuildOccupied(null);
    }

    /** Puts every item back at its real cell after a drag-over preview. */
    public void revertTempState() {
        if (itemPlacementDirty) {
            setUseTempCoords(false);
            setItemPlacementDirty(false);
        }
    }

    public void setItemPlacementDirty(boolean dirty) {
        itemPlacementDirty = dirty;
    }

    public boolean isItemPlacementDirty() {
        return itemPlacementDirty;
    }

    public void onDragEnter() {
        dragging = true;
    }

    /** Leaving the layout drops a pending preview. */
    public void onDragExit() {
        dragging = false;
        clearDragOutlines();
        revertTempState();
        // -100 is the no-direction mark.
        previousDirection[0] = previousDirection[1] = -100;
    }

    public void setOnCellPositionChangedListener(OnCellPositionChangedListener listener) {
        cellPositionChangedListener = listener;
    }

    /** Origin of the cell container in this layout: the left and bottom padding. */
    public int getOffsetX() {
        return paddingLeft;
    }

    public int getOffsetY() {
        return paddingBottom;
    }

    /**
     * Finds the nearest area for the span (into result) and tells whether an item other than
     * dragView covers part of it.
     */
    public boolean isNearestDropLocationOccupied(int pixelX, int pixelY, int spanX, int spanY, Node dragView,
            int[] result) {
        // result holds the nearest area even when false is returned.
        result = findNearestArea(pixelX, pixelY, spanX, spanY, result);
        for (int i = 0; i < childContainer.getChildrenCount(); i++) {
            CellItem c = (CellItem) childContainer.getChildAt(i);
            if (c != dragView && c.cellX < result[0] + spanX && result[0] < c.cellX + c.hSpan
                    && c.cellY < result[1] + spanY && result[1] < c.cellY + c.vSpan) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the outline image centred on the area of the span at the cell; a new image replaces
     * the texture made from the last one.
     */
    public void visualizeDropLocation(CellItem view, Pixmap outline, int cellX, int cellY, int spanX, int spanY) {
        // A null image or a negative cell removes and disposes any outline shown.
        if (outline == null || cellX < 0 || cellY < 0) {
            clearDragOutlines();
            return;
        }
        // Compared by reference: the same pixmap reuses the sprite and only moves it, while a new
        // one rebuilds the texture and sprite, added at z-order -1.
        if (outline != dragOutlinePixmap) {
            clearDragOutlines();
            dragOutlinePixmap = outline;
            dragOutlineTexture = new Texture(outline);
            dragOutline = new Sprite(dragOutlineTexture);
            dragOutline.ignoreAnchorPointForPosition(false);
            dragOutline.setAnchorPoint(0.5f, 0.5f);
            addChild(dragOutline, -1);
        }
        int[] point = new int[2];
        cellToPoint(cellX, cellY, point);
        // Float halves, so an odd span size keeps its half pixel; this matches the sprite's 0.5
        // anchor.
        dragOutline.setPosition(point[0] + (spanX * cellWidth + (spanX - 1) * widthGap) / 2f,
                point[1] + (spanY * cellHeight + (spanY - 1) * heightGap) / 2f);
        dragOutline.setVisible(true);
    }

    public void clearDragOutlines() {
        if (dragOutline != null) {
            // The sprite is removed and disposed, then the texture. The pixmap is only forgotten,
            // not disposed, as it remains the caller's.
            removeChild(dragOutline);
            dragOutline.dispose();
            dragOutline = null;
        }
        if (dragOutlineTexture != null) {
            dragOutlineTexture.dispose();
            dragOutlineTexture = null;
        }
        dragOutlinePixmap = null;
    }

    public void setIsDragOverlapping(boolean overlapping) {
        dragOverlapping = overlapping;
    }

    public boolean isDragOverlapping() {
        return dragOverlapping;
    }
}
