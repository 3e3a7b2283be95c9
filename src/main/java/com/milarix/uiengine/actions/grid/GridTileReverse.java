/*
 * A tile-shrink action that reuses GridTileBase's update and quad edits but inverts the weight, so
 * tiles are hidden or shrunk in the opposite order.
 */
package com.milarix.uiengine.actions.grid;

import com.milarix.uiengine.actions.base.Action;

/**
 * 反向的平铺缩放动画
 */
public class GridTileReverse extends GridTileBase {
	/**
	 * 创建GridTileReverse动作
	 * 
	 * @param duration
	 * 动画时间
	 * @param gridx
	 * 需要分块的网格x值
	 * @param gridy
	 * 需要分块的网格y值
	 * @return GridTileReverse对象
	 */
	public static GridTileReverse create(float duration, int gridx, int gridy) {
		GridTileReverse action = obtain(GridTileReverse.class);

		action.initWithDurationAndGrid(duration, gridx, gridy);

		return action;
	}

	@Override
	public Action copy() {
		return GridTileReverse.create(duration, gridX, gridY);
	}

	@Override
	protected float getWeight(int x, int y, float time) {
		float weight;
		// The weight is ((gridX+gridY)(1−time)/(x+y))⁶. On a 4×4 grid at time 0.5, (3,3) gets
		// (4/6)⁶ ≈ 0.088 and shrinks while (1,1) gets 64 and is restored. At time 1 every tile
		// except (0,0) gets weight 0 and is hidden.
		float nx = gridX * (1 - time);
		float ny = gridY * (1 - time);

		if (x + y != 0) {
			weight = (float) Math.pow((nx + ny) / (x + y), 6);
		} else {
			// Tile (0,0) always gets weight 1, which avoids a zero denominator and keeps that tile
			// whole.
			weight = 1.0f;
		}

		return weight;
	}

}
