/*
 * Pulls grid vertices toward a fixed suction point. startWithTarget finds the distance from that
 * point to the farthest corner of the target. Each update then moves every vertex along each axis
 * by its offset scaled by time and that radius, clamped so it never passes the point. The vertices
 * are read and written through getVertex and setVertex, and super.update runs after the loop.
 */
package com.milarix.uiengine.actions.grid;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.Grid3DAction;
import com.milarix.uiengine.nodes.Node;

/** Suck simulates a suction effect.<br>
 * It modifies the position attribute of the grid.<br>
 */
public class GridSuck extends Grid3DAction {

	/**
	 * The largest corner distance from the suction point. It is zeroed by initWithPoint and raised
	 * in startWithTarget.
	 */
	protected float maxRadius;
	/**
	 * The suction point, in the same coordinate space as the vertices and the target's 0 to width
	 * and 0 to height corners.
	 */
	protected final Vector2 suckPoint = new Vector2();

	public static GridSuck create(float duration, int gridx, int gridy, float x, float y) {
		GridSuck action = obtain(GridSuck.class);

		action.initWithPoint(duration, gridx, gridy, x, y);

		return action;
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		Vector2 suck = Pools.obtain(Vector2.class);
		Vector2 edge = Pools.obtain(Vector2.class);
		// Keeps the largest distance from the suction point to the corners (0,0), (width,0),
		// (width,height) and (0,height). The two scratch vectors come from the libGDX Pools and
		// are freed after use.
		maxRadius = Math.max(maxRadius,
				suck.set(suckPoint).dst(edge.set(0, 0)));
		maxRadius = Math.max(maxRadius,
				suck.set(suckPoint).dst(edge.set(currentTarget.getWidth(), 0)));
		maxRadius = Math.max(maxRadius,
				suck.set(suckPoint).dst(edge.set(currentTarget.getWidth(), currentTarget.getHeight())));
		maxRadius = Math.max(maxRadius,
				suck.set(suckPoint).dst(edge.set(0, currentTarget.getHeight())));
		Pools.free(suck);
		Pools.free(edge);
	}

	@Override
	public void update(float time) {
		Vector3 v = tempVector;
		Vector2 suck = suckPoint;

		for (int i = 0; i <= gridX; ++i) {
			for (int j = 0; j <= gridY; ++j) {
				int gridx = i;
				int gridy = j;

				getVertex(gridx, gridy, v);

				float dx = Math.abs(v.x - suck.x);
				float dy = Math.abs(v.y - suck.y);
				float d1 = (float) Math.sqrt(dx * dx + dy * dy);

				// A vertex exactly on the point (d1 0) is left where it is, which also avoids
				// dividing by zero.
				if (d1 > 0) {
					// The step is proportional to the axis offset and scaled by maxRadius/d1. With
					// maxRadius 100 and a vertex 30 right of and 40 above the point (d1 50), s is
					// 2, so at time 0.5 it moves 30 and 40 and lands exactly on the point.
					float s = maxRadius / d1;
					float valx = dx * time * s;
					float valy = dy * time * s;

					// 顶点向吸入点移动，但不越过吸入点
					if (v.x < suck.x) {
						v.x += valx;
						v.x = Math.min(suck.x, v.x);
					} else {
						v.x -= valx;
						v.x = Math.max(suck.x, v.x);
					}

					if (v.y < suck.y) {
						v.y += valy;
						v.y = Math.min(suck.y, v.y);
					} else {
						v.y -= valy;
						v.y = Math.max(suck.y, v.y);
					}

				}

				setVertex(gridx, gridy, v);
			}
		}

		super.update(time);
	}

	@Override
	public Action copy() {
		return GridSuck.create(duration, gridX, gridY, suckPoint.x, suckPoint.y);
	}

	protected boolean initWithPoint(float duration, int gridx, int gridy, float x,
			float y) {
		boolean bRet = false;

		if (super.initWithDurationAndGrid(duration, gridx, gridy)) {
			// This reset matters because startWithTarget only ever raises maxRadius through
			// Math.max. A pooled instance would otherwise keep the radius from its last use.
			this.maxRadius = 0;
			this.suckPoint.set(x, y);

			bRet = true;
		}
		return bRet;
	}
}
