/*
 * Grid container whose children are all CellItem nodes. It stores the cell size, gaps and column
 * count, lays children out by passing those metrics to each item's applyLayout, and finds the
 * child that covers a given cell. Children are cast to CellItem without a check, so any other
 * child type makes these methods throw.
 */
package com.milarix.uiengine.widgets.celllayout;

import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;

public class CellLayout2 extends InputView {
    
    protected int cellWidth;
    protected int cellHeight;
    protected int widthGap;
    protected int heightGap;
    protected int countX;
    
    protected CellLayout2() {
        mTouchEnabled = true;
        
        setTag(789952025);
    }

    public void setCellMetrics(int cellWidth, int cellHeight, int widthGap, int heightGap, int countX) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.widthGap = widthGap;
        this.heightGap = heightGap;
        this.countX = countX;
    }

    /**
     * Each child covers columns cellX through cellX + hSpan - 1, and rows likewise; the first
     * covering child in child order wins. Example: an item at (1, 1) with span 2 by 1 matches (2,
     * 1) but not (3, 1) or (1, 2). Returns null when nothing matches.
     */
    public Node findCellAt(int cellx, int celly) {
        if (getChildrenCount() > 0) {
            for (Node child : mChildren) {
                CellItem view = (CellItem) child;
                if ((view.cellX <= cellx) && (cellx < view.cellX + view.hSpan) &&
                    (view.cellY <= celly) && (celly < view.cellY + view.vSpan)) {
                    return view;
                }
            }
        }

        return null;
    }

    @Override
    public Object copyWithZone(ObjectWrapper zone) {
        // copy on self
        CellLayout2 container = null;

        if (zone != null && zone.value != null) {
            container = (CellLayout2) zone.value;
        } else {
            container = new CellLayout2();
            zone = new ObjectWrapper(container);
        }

        // copy
        super.copyWithZone(zone);

        // properties
        container.cellWidth = cellWidth;
        container.cellHeight = cellHeight;
        container.widthGap = widthGap;
        container.heightGap = heightGap;
        container.countX = countX;

        return container;
    }

    /**
     * Always lays out without horizontal inversion.
     */
    public void layoutChild(CellItem view) {
        if (view != null) {
            view.applyLayout(cellWidth, cellHeight, widthGap, heightGap, false, countX);
        }
    }

    public void layoutAllChildren() {
        if (getChildrenCount() > 0) {
            for (Node child : mChildren) {
                CellItem view = (CellItem) child;
                view.applyLayout(cellWidth, cellHeight, widthGap, heightGap, false, countX);
                // pendingLayout turns this pass into a one-time notification to the item's
                // listener.
                if (view.pendingLayout) {
                    view.pendingLayout = false;
                    view.notifyCellChanged();
                }
            }
        }
    }
}
