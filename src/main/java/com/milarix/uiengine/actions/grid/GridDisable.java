/*
 * An instant action that, when started, switches off the target node's grid if it has one that is
 * active.
 */
package com.milarix.uiengine.actions.grid;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.InstantAction;
import com.milarix.uiengine.grid.BaseGrid;
import com.milarix.uiengine.nodes.Node;

public class GridDisable extends InstantAction {
	public static GridDisable create() {
		return obtain(GridDisable.class);
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);

		BaseGrid grid = target.getGrid();
		// A target without a grid, or with an inactive one, is left unchanged.
		if (grid != null && grid.isActive()) {
			grid.setActive(false);
		}
	}

	@Override
	public Action copy() {
		return GridDisable.create();
	}

	@Override
	public Action reverse2() {
		// The reverse is just another disable.
		return copy();
	}

}
