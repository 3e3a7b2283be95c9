/*
 * Keeps two cell rectangles per item on a cellsX by cellsY grid: the caller's live CellInfo and a
 * blank one made by addItem. restoreCells copies each live rectangle into the blank record, and
 * saveCells copies the other way. addItem fills both maps, so every key exists in both; adding the
 * same item twice replaces its records but lists it twice.
 */
package com.milarix.uiengine.widgets.celllayout;

import java.util.ArrayList;
import java.util.HashMap;

public class CellPositionTracker {
    public HashMap<CellItem, CellInfo> cellInfos = new HashMap<CellItem, CellInfo>();
    private HashMap<CellItem, CellInfo> originalInfos = new HashMap<CellItem, CellInfo>();
    
    public int offsetX;
    public int offsetY;
    public int cellsX;
    public int cellsY;
    public ArrayList<CellItem> items = new ArrayList<CellItem>();
    public boolean changed = false;
    
    void restoreCells() {
        for (CellItem item : cellInfos.keySet()) {
            cellInfos.get(item).copyTo(originalInfos.get(item));
        }
    }
    
    void saveCells() {
        for (CellItem item : originalInfos.keySet()) {
            originalInfos.get(item).copyTo(cellInfos.get(item));
        }
    }
    
    public void addItem(CellItem view, CellInfo info) {
        cellInfos.put(view, info);
        originalInfos.put(view, new CellInfo());
        items.add(view);
    }
    
    int getCellCount() {
        return cellsX * cellsY;
    }
}
