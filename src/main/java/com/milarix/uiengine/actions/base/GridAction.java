package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.actions.interval.Reverse;
import com.milarix.uiengine.grid.BaseGrid;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * Base class for actions that work on a grid of the target node. If the
 * target already has a grid with dirty state, it must be active and of the
 * same size, and is then updated; otherwise a new grid is created and set
 * on the target.
 */
public abstract class GridAction extends IntervalAction {

	/** The size of the grid. */
	protected int gridX;

	/** The size of the grid. */
	protected int gridY;

	/** Creates an instance of the BaseGrid class. */
	public abstract BaseGrid createGrid();

	/**
	 * Reuses the target's grid only while it has dirty state, and then it must match this action's
	 * size and be active. Otherwise any active grid is turned off and a new one is set.
	 */
	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		BaseGrid targetgrid = target.getGrid();
		if (targetgrid != null && targetgrid.getDirtyCount() > 0) {
			if ((!targetgrid.isActive()) || (targetgrid.getGridCountX() != gridX) || (targetgrid.getGridCountY() != gridY)) {
				// Grid parameters have been changed. Reject the update.
				throw new UIException("Are you cheating me?");
			}
			targetgrid.update();
		} else {
			// Target has no grid. Or the grid is created by another action.
			// Create a new grid.
			if (targetgrid != null && targetgrid.isActive()) {
				// Deactivate the existing grid.
				targetgrid.setActive(false);
			}
			BaseGrid newgrid = createGrid();
			target.setGrid(newgrid);
			target.getGrid().setActive(true);
		}
	}

	/**
	 * Reverse runs a copy backwards, so the grid size carries over.
	 */
	@Override
	public Action reverse2() {
		return Reverse.reverse(copy());
	}

	protected boolean initWithDurationAndGrid(float duration, int gridx, int gridy) {
		if (super.initWithDuration(duration)) {
			this.gridX = gridx;
			this.gridY = gridy;
			return true;
		}
		return false;
	}
}
