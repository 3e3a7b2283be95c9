/*
 * Drawer grid that keeps its children in reading order and, during a drag, shifts the items
 * between the dragged item and the target cell by one slot each, like a list. findDropCell settles
 * a drag direction and asks findReorderSolution for a plan, which shiftCells fills with a new cell
 * for each other child. findDropCell then applies the plan according to mode: 0 previews with
 * temporary coordinates, 1 and 2 also commit, and other modes only report the cell. A cell's index
 * is cellX plus (countY - 1 - cellY) times countX, so the row with cellY = countY - 1 holds
 * indexes 0 to countX - 1.
 */
package com.milarix.launcher.drawer;

import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.widgets.celllayout.CellInfo;
import com.milarix.uiengine.widgets.celllayout.CellItem;
import com.milarix.uiengine.widgets.celllayout.CellLayout3;
import com.milarix.uiengine.widgets.celllayout.CellPositionTracker;

import java.util.ArrayList;

public class DrawerCellLayout extends CellLayout3 {

    /**
     * True only while findExternalDropCell runs; shiftCells then lets the target go one index past
     * the last child.
     */
    private boolean isExternalDrag = false;
	private boolean isDragOverlapping = false;

	public DrawerCellLayout(int width, int height, int paddingLeft,
			int paddingTop, int paddingRight, int paddingBottom, int countX,
			int countY, int cellWidth, int cellHeight, int widthGap,
			int heightGap, int maxGap, int maxGapHeight) {
		super(width, height, paddingLeft, paddingTop, paddingRight,
				paddingBottom, countX, countY, cellWidth, cellHeight,
				widthGap, heightGap, maxGap, maxGapHeight);
		defaultReorderEnabled = false;
	}
	
    /**
     * Runs the base reorder while {@code isExternal} marks the drag as coming from outside this layout.
     */
    public int[] findExternalDropCell(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY, Node ignoreView,
            int[] result, int[] resultSpan, int mode, boolean isExternal) {
        // The flag is cleared right after the base performReorder returns, so later drags count as
        // internal again.
        isExternalDrag = isExternal;
        int[] cell = super.performReorder(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, ignoreView, result, resultSpan, mode);
        isExternalDrag = false;
        return cell;
    }

    @Override
	protected CellPositionTracker findReorderSolution(int pixelX,
			int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
			int[] direction, Node dragView, boolean decX,
			CellPositionTracker solution) {
		// Only CellItem drags get a plan. Any other node, or a point for which pointToCell gives a
		// negative coordinate, reports changed = false, and findDropCell treats that as no drop
		// cell.
		if(dragView instanceof CellItem){
			int []dragCell = new int[]{((CellItem) dragView).cellX,((CellItem) dragView).cellY};
			int[] pixelXY = new int[2];
			
			pointToCell(pixelX, pixelY, pixelXY);
			if(pixelXY[0] < 0 || pixelXY[1] < 0)
			{
				solution.changed = false;
			}
			else
			{
				shiftCells(dragCell, pixelXY, solution, direction);
				// pixelXY is passed to shiftCells as the target and may be clamped there in place,
				// so the offset stored here is the clamped cell.
				solution.offsetX = pixelXY[0];
				solution.offsetY = pixelXY[1];
				solution.cellsX = spanX;
				solution.cellsY = spanY;
				solution.changed = true;
			}
		}
		else
		{
			solution.changed = false;
		}
		return solution;
	}
	
	/**
	 * Shifts the children between the dragged cell and the target cell by one position in reading order.
	 */
	protected void shiftCells(int[] from, int[] to, CellPositionTracker solution, int[] direction){
		int childCount = getChildrenContainer().getChildrenCount();		
		// Converts cells to reading-order indexes; in a 4 by 5 grid, cell (1, 4) is index 1 and
		// cell (0, 3) is index 4.
		int fromId = from[0] + (getCountY()- 1 - from[1]) * getCountX();
		int toId = to[0] + (getCountY()- 1 - to[1]) * getCountX();
		// Targets past the last child are pulled back to it. With 7 children in a 4 by 5 grid, a
		// target index of 12 becomes 6 (7 for an external drag), and to is rewritten to cell (2,
		// 3), or (3, 3) for an external drag.
		int maxChildIndex = childCount - 1 + (isExternalDrag ? 1 : 0);
		// With no children and an internal drag the limit would be -1, so it is raised to index 0.
		maxChildIndex = maxChildIndex >= 0 ? maxChildIndex : 0;
		if(toId > maxChildIndex){
			toId =  maxChildIndex;
			to[0] = toId % getCountX();
			to[1] = getCountY()- 1 - toId / getCountX();
		}
		boolean bShiftFoward = (fromId < toId);
		CellItem child = null;
		for(int i = 0; i < childCount; i++){
			child = (CellItem)getChildrenContainer().getChildAt(i);
			int childIndex = child.cellX + (getCountY()- 1 - child.cellY) * getCountX();
			if(bShiftFoward){
				direction[0] = 1;
				direction[1] = 0;
			
				// Moving forward, children in (fromId, toId] step back one index: dragging index 2
				// to 5 moves 3, 4 and 5 to 2, 3 and 4. Other children are recorded at their
				// current cells, so the solution lists every child except the dragged one.
				if(childIndex>fromId && childIndex <= toId){				
						childIndex--;
						int cellX = childIndex % getCountX();
						int cellY = (int)getCountY()- 1 - childIndex / getCountX();
						CellInfo cellInfo = new CellInfo(cellX, cellY, child.hSpan, child.vSpan);
						solution.addItem(child, cellInfo);
				}else if(childIndex!= fromId){
					int cellX = childIndex % getCountX();
					int cellY = (int)getCountY()- 1 - childIndex / getCountX();
					CellInfo cellInfo = new CellInfo(cellX, cellY, child.hSpan, child.vSpan);
					solution.addItem(child, cellInfo);
				}else{
					// The dragged child is not added to the solution, which applySolution also
					// skips for the drag view; only its landscapeX and landscapeY are set to the
					// target cell.
					child.landscapeX = to[0];
					child.landscapeY = to[1];
				}
			}else{
				// Moving backward, children in [toId, fromId) step forward one index: dragging 5
				// to 2 moves 2, 3 and 4 to 3, 4 and 5. direction is set to (-1, 0) only when some
				// child falls in that range.
				if(childIndex>= toId && childIndex < fromId){
					direction[0] = -1;
					direction[1] = 0;
					childIndex++;
					int cellX = childIndex % getCountX();
					int cellY = (int)getCountY()- 1 - childIndex / getCountX();
					CellInfo cellInfo = new CellInfo(cellX, cellY, child.hSpan, child.vSpan);
					solution.addItem(child, cellInfo);
				}
                else if (childIndex != fromId) {
                    int cellX = childIndex % getCountX();
                    int cellY = (int) getCountY() - 1 - childIndex / getCountX();
                    CellInfo cellInfo = new CellInfo(cellX, cellY, child.hSpan, child.vSpan);
                    solution.addItem(child, cellInfo);
                }
                else{
					child.landscapeX = to[0];
					child.landscapeY = to[1];
				}
			}
		}
	}

    /**
	 * Finds the drop cell for a drag and, depending on {@code mode}, previews or
	 * commits the shift of the other children.
	 * 
	 * @return The X, Y cell of the drop target, or {-1, -1} if none was found.
	 */
    public int[] findDropCell(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY, Node ignoreView,
            int[] result, int[] resultSpan, int mode) {
        // The array from findNearestArea is returned, overwritten with the solution offset or with
        // -1s. When resultSpan is null it is allocated here, so a caller sees spans only if it
        // passes its own array.
        int[] cell = findNearestArea(pixelX, pixelY, spanX, spanY, result);
        if(resultSpan == null)
        {
        	resultSpan = new int[2];
        }
        
        computeDropDirection(pixelX, pixelY,spanX, spanY, ignoreView, dragDirection);
        // A value of -100 in previousDirection means no direction is stored. In modes 1, 2 and 3 a
        // stored direction is reused; modes 1 and 2 then clear it, while mode 3 keeps it.
        // Otherwise a fresh direction is computed and stored.
        if((mode == 1 || mode == 2 || mode == 3)
                && previousDirection[0] != -100)
        {
        	dragDirection[0] = previousDirection[0];
        	dragDirection[1] = previousDirection[1];
        	if(mode == 1 || mode == 2)
        	{
        		previousDirection[0] = -100;
        		previousDirection[1] = -100;
        	}
        }
        else
        {
        computeDropDirection(pixelX, pixelY, spanX, spanY, ignoreView, dragDirection);
        previousDirection[0] = dragDirection[0];
        previousDirection[1] = dragDirection[1];
        }

        CellPositionTracker solution = findReorderSolution(pixelX, pixelY,  minSpanX,  minSpanY,  spanX, spanY , dragDirection, ignoreView, true, new CellPositionTracker());
        if(!solution.changed)
        {
            solution = null;
        }
        boolean foundCell = true ;
        // Placement stays dirty when a cell is found in any mode but 1; it is reset when no cell
        // is found or after a mode 1 commit.
        setItemPlacementDirty(true);
       
        if(solution != null)
        {
        	cell[0] = solution.offsetX;
        	cell[1] = solution.offsetY;
        	resultSpan[0] = solution.cellsX;
        	resultSpan[1] = solution.cellsY;
	        if(mode == 0 || mode == 1 || mode == 2)
	        {
	        	// The plan is copied to temporary state and applied with temp coordinates. Modes 1
	        	// and 2 then commit it and switch temp coordinates off, while mode 0 leaves the
	        	// preview in temp coordinates. Only mode 1 has applySolution mark the drop area
	        	// occupied.
	        	copySolutionToTempState(solution, ignoreView);
	        	setUseTempCoords(true);
	        	applySolution(solution, ignoreView, mode == 1);
	        	if(mode == 1 || mode == 2)
	        	{
	        		commitTempPlacement();
	        		setUseTempCoords(false);
	        	}
	        }
        }
        else
        {
        	foundCell = false;
            resultSpan[1] = -1;
            resultSpan[0] = -1;
            cell[1] = -1;
            cell[0] = -1;
        }
		if(!foundCell || mode == 1)
        {
            setItemPlacementDirty(false);
        }		

         childContainer.layoutAllChildren();
        return cell;    	
    }	
	
    /**
     * Moves the children to the cells given by the solution and rebuilds the occupied grid.
     */    
    private void applySolution(CellPositionTracker solution, Node dragView,
            boolean commitDragView) {

		// occupied is rebuilt from scratch: cleared, then set for each child the solution places.
		// The drag view and any child missing from the solution leave their cells unmarked, except
		// the drop area when commitDragView is set.
		boolean[][] occupied = this.occupied;
		for (int i = 0; i < countX; i++) {
			for (int j = 0; j < countY; j++) {
				occupied[i][j] = false;
			}
		}

		int childCount = childContainer.getChildrenCount();
		for (int i = 0; i < childCount; i++) {
			CellItem child = (CellItem) childContainer.getChildAt(i);
			if (child == dragView)
				continue;

			CellInfo c = solution.cellInfos.get(child);

			if (c != null) {
				moveChildTo(child, c.x, c.y, false);
				markCells(c.x, c.y, c.spanX,
						c.spanY, occupied, true);
			}
		}
		if (commitDragView) {
			markCells(solution.offsetX, solution.offsetY, solution.cellsX,
					solution.cellsY, occupied, true);
		}

    }

    /**
     * Returns false when cell is not a child of this layout. With checkPos set it also moves the
     * occupied flag from the old cell to the new one, for that single cell only, ignoring spans.
     */
    public boolean moveChildTo(CellItem cell, int cellX, int cellY, boolean checkPos) {
        boolean result = true;

        boolean[][] occupied = this.occupied;
        ArrayList<Node> childlist = childContainer.getChildren();
        if (childlist != null && childlist.contains(cell)) {
            if (checkPos) {
                occupied[cell.cellX][cell.cellY] = false;
                occupied[cellX][cellY] = true;
            }
            // The new cell is stored in landscapeX and landscapeY and laid out by the container.
            // layoutEnabled is then turned off while the computed position is read back and set,
            // and turned on again afterwards.
            cell.layoutEnabled = true;
            cell.landscapeX = cellX;
            cell.landscapeY = cellY;
            childContainer.layoutChild(cell);
            cell.layoutEnabled = false;
            float newx = cell.getX();
            float newy = cell.getY();
            cell.setPosition(newx, newy);
            cell.layoutEnabled = true;
        }
        else
        {
            result = false;
        }

        return result;
    }
    
    /**
     * Set whether or not a drag is hovering over this layout.
     */
    void setDragOverlapping(boolean isDragOverlapping) {
        if (this.isDragOverlapping != isDragOverlapping) {
            this.isDragOverlapping = isDragOverlapping;
        }
    }    
}
