package com.milarix.uiengine.actions.grid;

import com.badlogic.gdx.math.Vector3;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.Grid3DAction;

/** FallingWaves simulates a curtain falling.<br>
 * It modifies the z to make the effect possible.<br>
 * z vertex coordinate of the grid.<br> 
 */
public class GridFallingWaves extends Grid3DAction {

	public static GridFallingWaves create(float duration, int gridx, int gridy) {
		GridFallingWaves action = obtain(GridFallingWaves.class);

		action.initWithDurationAndGrid(duration, gridx, gridy);

		return action;
	}

	@Override
	public void update(float time) {
		int i, j;

		// The sphere centre stays at y=-100 until time 0.25 and then falls quadratically. At time
		// 1, tt=0.75, so ay = -100 - 281.25 = -381.25.
		float tt = Math.max(0, time - 0.25f);
		float deltaAy = (tt * tt * 500);
		float ay = -100 - deltaAy;

		// Theta runs from π/2 at the start to 0 at time 1, following sqrt(time).
		float deltaTheta = (float) (-Math.PI / 2) * (float) Math.sqrt(time);
		float theta = (float) (Math.PI / 2) + deltaTheta;

		float sinTheta = (float) Math.sin(theta);
		float cosTheta = (float) Math.cos(theta);

		// Vertices are counted as gridX+1 by gridY+1, hence the <= bounds. tempVector is reused
		// for every vertex.
		for (i = 0; i <= gridX; ++i) {
			for (j = 0; j <= gridY; ++j) {
				Vector3 p = tempVector;
				getVertex(i, j, p);

				// the equation depends on the Y
				float R = (float) Math.sqrt((p.x * p.x + (p.y - ay) * (p.y - ay)));
				// r : is the distance in the Y=0 that has the same z as the Y in the sphere
				float r = R * sinTheta;
				// |p.x| never exceeds R, because R includes p.x², so the asin argument stays
				// within [-1, 1].
				float alpha = (float) Math.asin(p.x / R);
				float beta = alpha / sinTheta;
				float cosBeta = (float) Math.cos(beta);

				// x
				if (beta <= Math.PI)
					p.x = (float) (r * Math.sin(beta));
				else
					p.x = 0; // outside the sphere

				// y
				p.y = (float) (R + ay - (1 - cosBeta) * r * sinTheta);

				// z
				p.z = (float) ((1 - cosBeta) * r * cosTheta / 7);

				// z is clamped to at least 0.5, so no vertex drops below that depth.
				if (p.z < 0.5f)
					p.z = (float) 0.5f;

				setVertex(i, j, p);
			}
		}
		super.update(time);
	}

	@Override
	public Action copy() {
		return GridFallingWaves.create(duration, gridX, gridY);
	}
}
