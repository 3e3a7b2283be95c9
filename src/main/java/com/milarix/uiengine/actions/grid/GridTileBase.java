/*
 * Shrinks and hides grid tiles according to a per-tile weight from getWeight. Each update visits
 * every tile: it hides the tile at weight 0, shrinks it toward its centre below 1, and restores it
 * at 1 or more, then calls super.update. All tile edits go through the shared tempQuad buffer via
 * getQuad and setQuad, and GridTileReverse changes only getWeight.
 */
package com.milarix.uiengine.actions.grid;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.QuadGridAction;
import com.milarix.uiengine.grid.BaseGrid;

public class GridTileBase extends QuadGridAction {
	/**
	 * 创建GridTileBase
	 * 
	 * @param duration
	 * 动画时间
	 * @param gridx
	 * 需要分块的网格x值
	 * @param gridy
	 * 需要分块的网格y值
	 * @return GridTileBase对象
	 */
	public static GridTileBase create(float duration, int gridx, int gridy) {
		GridTileBase action = obtain(GridTileBase.class);

		action.initWithDurationAndGrid(duration, gridx, gridy);

		return action;
	}

	@Override
	public void update(float time) {
		int i, j;
		for (i = 0; i < gridX; ++i) {
			for (j = 0; j < gridY; ++j) {
				// The weight decides the tile's state. Only exact 0 hides the tile; values in
				// (0,1) set how much of the tile stays.
				float distance = getWeight(i, j, time);

				if (distance == 0) {
					hideTile(i, j);
				} else if (distance < 1) {
					shrinkTile(i, j, distance);
				} else {
					// distance >= 1.0f, restore the tile
					restoreTile(i, j);
				}
			}
		}

		// super update
		super.update(time);
	}

	@Override
	public Action copy() {
		return GridTileBase.create(duration, gridX, gridY);
	}

	protected float getWeight(int x, int y, float time) {
		float weight = 1.0f;
		// The weight is ((x+y)/((gridX+gridY)·time))⁶. On a 4×4 grid at time 0.5 the denominator
		// is 4, so tile (0,0) gets 0 and is hidden, (1,1) gets (2/4)⁶ ≈ 0.016 and is nearly gone,
		// and (3,3) gets (6/4)⁶ ≈ 11.4 and is restored.
		float nx = gridX * time;
		float ny = gridY * time;

		// At time 0 the denominator is zero, so every tile keeps weight 1 and is restored.
		if ((nx + ny) != 0) {
			weight = (float) Math.pow((x + y) / (nx + ny), 6);
		}

		return weight;
	}

	protected void restoreTile(int x, int y) {
		getQuad(x, y, tempQuad);
		setQuad(x, y, tempQuad);
	}

	protected void hideTile(int x, int y) {
		getQuad(x, y, tempQuad);
		// Zeroes the first three of each group of five values for the four corners, so every
		// corner coincides and the tile disappears.
		tempQuad[0] = tempQuad[1] = tempQuad[2] = tempQuad[5] = tempQuad[6] = tempQuad[7] = tempQuad[10] =
				tempQuad[11] =
				tempQuad[12] =
				tempQuad[15] =
				tempQuad[16] =
				tempQuad[17] = 0;
		setQuad(x, y, tempQuad);
	}

	protected void shrinkTile(int x, int y, float distance) {
		BaseGrid grid = currentTarget.getGrid();
		// Each corner moves toward the tile centre by half a cell times (1 − weight). With cell
		// width 20 and weight 0.5, deltaX is 5, so the tile narrows from 20 to 10.
		float deltaX = grid.getCellWidth() * 0.5f * (1 - distance);
		float deltaY = grid.getCellHeight() * 0.5f * (1 - distance);
		float[] coords = tempQuad;
		getQuad(x, y, coords);
		coords[0] += deltaX;
		coords[1] += deltaY;

		coords[5] -= deltaX;
		coords[6] += deltaY;

		coords[10] += deltaX;
		coords[11] -= deltaY;

		coords[15] -= deltaX;
		coords[16] -= deltaY;

		setQuad(x, y, coords);
	}
}
