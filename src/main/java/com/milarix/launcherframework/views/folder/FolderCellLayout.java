/*
 * Folder grid that keeps its children packed in one linear sequence instead of free cell
 * placement. A cell (x, y) maps to index x + (countY - 1 - y) * countX, so the row with the
 * largest y comes first. findNearestCell and shiftCells both clamp that index to the last child,
 * so a drop past the end lands right after the last item. findReorderSolution starts from the
 * dragged item's current cell and lets shiftCells slide every item between source and target by
 * one slot. It then records each child's new cell in the tracker.
 */
package com.milarix.launcherframework.views.folder;

import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellInfo;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.celllayout.CellPositionTracker;

public class FolderCellLayout extends CellLayout3
{

    /**
     * 构造函数
     * @param width 宽度
     * @param height 高度
     * @param paddingLeft 在X方向的补丁宽度
     * @param paddingTop 在Y方向的补丁宽度
     * @param paddingRight
     * @param paddingBottom
     * @param cellCountX X轴上Cell个数
     * @param cellCountY Y轴上Cell个数
     * @param cellWidth X方向的Cell宽度
     * @param cellHeight Y方向的Cell高度
     * @param widthGap X方向Cell的间隙
     * @param heightGap	Y方向Cell的间隙
     * @param maxWidthGap X方向间隙的最大值
     * @param maxHeightGap Y方向间隙的最大值
     */
    public FolderCellLayout(int width, int height, int paddingLeft, int paddingTop, int paddingRight,
                            int paddingBottom, int cellCountX, int cellCountY, int cellWidth, int cellHeight,
                            int widthGap, int heightGap, int maxWidthGap, int maxHeightGap)
    {
        super(width, height, paddingLeft, paddingTop, paddingRight, paddingBottom, cellCountX,
                cellCountY, cellWidth, cellHeight, widthGap, heightGap, maxWidthGap, maxHeightGap);
    }

    /**
     * 确定拖动点的Cell坐标
     * @param pixelX 拖动点在X轴上的坐标
     * @param pixelY 拖动点在Y轴上的坐标
     * @param minSpanX 在X轴上的最小跨度值
     * @param minSpanY 在Y轴上的最小跨度值
     * @param spanX 在X轴上的跨度值
     * @param spanY 在y轴上的跨度值
     * @param ignoreView the view to ignore when drawing the item.
     * @param ignoreOccupied 如果为true，不考虑任何的重叠
     * @param recycle 放置目的Cell坐标的数组，输出值
     * @param resultSpan 大小为2的数组，为Cell的跨度，输出值
     * @param occupied 被占据的Cell，输入值
     * @return 目的地Cell的坐标
     */
    @Override
    public int[] findNearestCell(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX,
            int spanY, final CellItem ignoreView, boolean ignoreOccupied, int[] recycle, int[] resultSpan, boolean[][] occupied)
    {
        // Ignores the span, ignore-view, ignoreOccupied and occupied inputs; the answer is written
        // into recycle, which must hold at least two ints.
        int[] result = recycle; // recycle.
        pointToCell(pixelX, pixelY, result);
        // 确定出给定坐标点的数据 -- 2d--1d
        int itemCount = getChildrenContainer().getChildrenCount();
        // Example on a 4x3 grid: cell (1, 0) gives oy 2 and index 1 + 2 * 4 = 9, while cell (1, 2)
        // gives index 1.
        int oy = getCountY() - 1;
        int pos = result[0] + (oy - result[1]) * getCountX();

        // Clamping keeps the target inside the filled sequence: with 5 children index 9 becomes 4,
        // which maps back to x 0, y 1. With no children the index is -1, giving x -1 (Java's
        // remainder keeps the sign) and y oy.
        if (pos > itemCount - 1)
        {
            pos = itemCount - 1;
        }
        result[0] = pos % getCountX();
        result[1] = oy - pos / getCountX();
        return result;
    }

    /**
     * 寻找出给定的Cell坐标点,占据的空间被拖动项目置换
     * 
     * @param pixelX
     *            Cell在X轴上的坐标
     * @param pixelY
     *            Cell在Y轴上的坐标
     * @param minSpanX
     *            xSpan的最小值
     * @param minSpanY
     *            ySpan的最小值
     * @param spanX
     *            拖动项目在X轴上的Cell个数
     * @param spanY
     *            拖动项目在Y轴上的Cell个数
     * @param direction
     *            以拖动项目的上下左右判定置换方向
     * @param dragView
     *            拖动项目本身
     * @param decX
     *            置换X轴占用的空间，Y轴相反
     * @param solution
     *            输出的置换结果
     * @return CellLayout3.CellPositionTracker,提供移动单元格的横纵坐标，并判定cell是否changed
     */
    @Override
    protected CellPositionTracker findReorderSolution(
            int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
            int[] direction, Node dragView, boolean decX, CellPositionTracker solution)
    {
        // Only a CellItem carries the cellX/cellY used as the start of the shift.
        if (!(dragView instanceof CellItem))
        {
            solution.changed = false;
            return solution;
        }
        int[] start = new int[] { ((CellItem) dragView).cellX, ((CellItem) dragView).cellY };
        int[] end = new int[2];
        pointToCell(pixelX, pixelY, end);
        // A negative target means the pointer maps outside the grid; the tracker's other fields
        // are left as they were.
        if (end[0] < 0 || end[1] < 0)
        {
            solution.changed = false;
        } else
        {
            // shiftCells may clamp end in place, so the offsets below read the clamped target
            // cell.
            shiftCells(start, end, solution, direction);
            solution.offsetX = end[0];
            solution.offsetY = end[1];
            solution.cellsX = spanX;
            solution.cellsY = spanY;
            solution.changed = true;
        }
        return solution;
    }

    @Override
    public boolean isNearestDropLocationOccupied(int pixelX, int pixelY, int spanX, int spanY, Node ignoreView, int[] result)
    {
        // Reports occupied for every position and span.
        return true;
    }

    protected void shiftCells(int[] start, int[] end, CellPositionTracker solution,
            int[] direction)
    {
        // Every child is cast to CellItem below, so the container must hold only CellItems.
        int size = getChildrenContainer().getChildrenCount();
        int ym1 = getCountY() - 1;
        int p1 = start[0] + (ym1 - start[1]) * getCountX();
        int p2 = end[0] + (ym1 - end[1]) * getCountX();

        // p1 is the dragged item's index and p2 the target index; p2 is clamped to the last child
        // and end is rewritten to match.
        int max = size - 1;
        if (p2 > max)
        {
            p2 = max;
            end[0] = p2 % getCountX();
            end[1] = ym1 - p2 / getCountX();
        }
        // Equal indexes take the else branch, where both ranges are empty: every other item keeps
        // its cell and direction is not written.
        boolean moveLeftToRight = p1 < p2;

        for (int i = 0; i < size; i++)
        {
            CellItem c = (CellItem) getChildrenContainer().getChildAt(i);
            int pos = c.cellX + (ym1 - c.cellY) * getCountX();

            if (moveLeftToRight)
            {
                direction[0] = 1;
                direction[1] = 0;
                // Moving forward, e.g. p1 1 to p2 3: items at 2 and 3 step back to 1 and 2,
                // freeing index 3 for the dragged item.
                if (pos > p1 && pos <= p2)
                {
                    pos = pos - 1;
                    int x = pos % getCountX();
                    int y = ym1 - pos / getCountX();
                    CellInfo cellInfo = new CellInfo(x, y, c.hSpan, c.vSpan);
                    solution.addItem(c, cellInfo);
                } else if (pos == p1)
                {
                    c.landscapeX = end[0];
                    c.landscapeY = end[1];
                } else
                {
                    // Items outside the range are still recorded at their current cell, so the
                    // tracker holds a cell for every child except the dragged one.
                    int x = pos % getCountX();
                    int y = ym1 - pos / getCountX();
                    CellInfo cellInfo = new CellInfo(x, y, c.hSpan, c.vSpan);
                    solution.addItem(c, cellInfo);
                }
            } else
            {
                // Moving backward, e.g. p1 3 to p2 1: items at 1 and 2 step forward to 2 and 3.
                // direction is written only when some item falls in this range.
                if (pos >= p2 && pos < p1)
                {
                    direction[0] = -1;
                    direction[1] = 0;
                    pos = pos + 1;
                    int x = pos % getCountX();
                    int y = ym1 - pos / getCountX();
                    CellInfo cellInfo = new CellInfo(x, y, c.hSpan, c.vSpan);
                    solution.addItem(c, cellInfo);
                } else if (pos == p1)
                {
                    c.landscapeX = end[0];
                    c.landscapeY = end[1];
                } else
                {
                    int x = pos % getCountX();
                    int y = ym1 - pos / getCountX();
                    CellInfo cellInfo = new CellInfo(x, y, c.hSpan, c.vSpan);
                    solution.addItem(c, cellInfo);
                }
            }
        }
    }
}
