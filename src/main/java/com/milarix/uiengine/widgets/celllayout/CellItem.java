/*
 * Grid item node that turns its cell coordinates and span into a size and a center position inside
 * a cell layout. Its anchor is centered, so applyLayout places it by its middle. A layout calls
 * applyLayout with the grid metrics, and notifyCellChanged passes the item to a listener when one
 * is set. copyWithZone duplicates the cell data.
 */
package com.milarix.uiengine.widgets.celllayout;

import com.milarix.uiengine.base.ObjectWrapper;
import com.milarix.uiengine.nodes.InputView;

public class CellItem extends InputView {
    // layout
    public int cellX;
    public int cellY;
    /**
     * Alternative cell that applyLayout uses instead of cellX and cellY while landscape is true.
     */
    public int landscapeX;
    public int landscapeY;
    public boolean landscape;
    /**
     * CellLayout2.layoutAllChildren clears this after laying the item out and then calls
     * notifyCellChanged. Copies start with it false.
     */
    protected boolean pendingLayout;
    
    protected CellItemListener listener;
    
    protected int lastCellX = -1;
    protected int lastCellY = -1;
    
    public boolean layoutEnabled = true;
    
    protected boolean autoPosition = true;
    
    protected int zOrder = 0;
    
    public int vSpan = 1;
    public int hSpan = 1;
    
    public CellItem() {
        mIgnoreAnchorPointForPosition = false;
        setAnchorPoint(0.5f, 0.5f);
    }
    
    public int getZOrder2() {
        return zOrder;
    }
    
    public void setCell(int x, int y, int hSpan, int vSpan) {
        cellX = x;
        cellY = y;
        this.hSpan = hSpan;
        this.vSpan = vSpan;
    }
    
    public int getHSpan() {
        return hSpan;
    }
    
    public int getVSpan() {
        return vSpan;
    }
    
    public void setLayoutEnabled(boolean enable) {
        layoutEnabled = enable;
    }

    @Override
    public String toString() {
        return "(" + cellX + ", " + cellY + ")";
    }
    
    @Override
    public Object copyWithZone(ObjectWrapper zone) {
        // copy on self
        CellItem view = null;

        // Reuses the instance held by the zone when there is one; otherwise it wraps a new item so
        // the base class copies into that same object.
        if (zone != null && zone.value != null) {
            view = (CellItem) zone.value;
        } else {
            view = new CellItem();
            zone = new ObjectWrapper(view);
        }

        // copy
        super.copyWithZone(zone);

        // properties
        view.cellX = cellX;
        view.cellY = cellY;
        view.landscapeX = landscapeX;
        view.landscapeY = landscapeY;
        view.landscape = landscape;
        view.hSpan = hSpan;
        view.vSpan = vSpan;
        view.layoutEnabled = layoutEnabled;
        view.autoPosition = autoPosition;
        view.pendingLayout = false;

        return view;
    }

    /**
     * Size is the span times the cell size plus the gaps between the spanned cells; the position
     * is the cell's offset plus half the size. Example: cell 100 by 80, gaps 10, hSpan 2 at column
     * 1 gives width 210 and x = 110 + 105 = 215. Inverting with 4 columns maps column x to 4 - x -
     * hSpan, so column 0 with span 2 becomes column 2. Does nothing while layout is disabled.
     */
    public void applyLayout(int cellWidth, int cellHeight, int widthGap, int heightGap, boolean invertHorizontally, int colCount) {
        if (layoutEnabled) {
            int cHSpan;
            int cVSpan;
            cHSpan = hSpan;
            cVSpan = vSpan;

            int x = landscape ? landscapeX : cellX;
            int y = landscape ? landscapeY : cellY;

            if (invertHorizontally) {
                x = colCount - x - hSpan;
            }
            int realWidth = cHSpan * cellWidth + ((cHSpan - 1) * widthGap);
            int realHeight = cVSpan * cellHeight + ((cVSpan - 1) * heightGap);
            
            setSize(realWidth, realHeight);
            setX((cellWidth + widthGap)* x + realWidth/2);
            setY((cellHeight + heightGap)* y + realHeight/2);
        }
    }
    
    public void notifyCellChanged() {
        if (listener != null) {
            listener.onCellItemChanged(this);
        }
    }
    
    public static interface CellItemListener {
        public void onCellItemChanged(CellItem item);
    }
}
