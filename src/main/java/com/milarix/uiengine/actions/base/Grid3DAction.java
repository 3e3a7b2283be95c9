/*
 * Grid action on a point grid. createGrid builds a PointGrid of gridX by gridY for the current
 * target, and getVertex and setVertex read and write its points.
 */
package com.milarix.uiengine.actions.base;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.grid.BaseGrid;
import com.milarix.uiengine.grid.PointGrid;

public class Grid3DAction extends GridAction {
	/** Shared temporary vector for subclasses. */
	protected static final Vector3 tempVector = new Vector3();

	public void getVertex(int x, int y, Vector3 vec) {
		PointGrid grid = (PointGrid) currentTarget.getGrid();
		grid.getPoint(x, y, vec);
	}

	public void setVertex(int x, int y, Vector3 vec) {
		PointGrid grid = (PointGrid) currentTarget.getGrid();
		grid.setPoint(x, y, vec);
	}

	@Override
	public BaseGrid createGrid() {
		return new PointGrid(currentTarget, gridX, gridY);
	}
}
