/*
 * Grid action on a quad grid. createGrid builds a QuadGrid of gridX by gridY for the current
 * target, and getQuad and setQuad copy quads through it.
 */
package com.milarix.uiengine.actions.base;

import com.milarix.uiengine.grid.BaseGrid;
import com.milarix.uiengine.grid.QuadGrid;

public class QuadGridAction extends GridAction {
	/** Shared temporary quad buffer for subclasses. */
	protected static final float[] tempQuad = new float[20];

	public void getQuad(int x, int y, float[] quad) {
		QuadGrid grid = (QuadGrid) currentTarget.getGrid();
		grid.getQuad(x, y, quad);
	}

	public void setQuad(int x, int y, float[] quad) {
		QuadGrid grid = (QuadGrid) currentTarget.getGrid();
		grid.setQuad(x, y, quad);
	}

	@Override
	public BaseGrid createGrid() {
		return new QuadGrid(currentTarget, gridX, gridY);
	}
}
