/*
 * Moves a node along a cubic Bezier curve given in absolute coordinates, reusing BezierBy's
 * update. The absolute points live in config; startWithTarget converts them into offsets from the
 * node's current position, and reverse2 always throws.
 */
package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.math.Bezier.BezierPoints;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * Bezier绝对运动
 */
public class BezierTo extends BezierBy {

	protected BezierPoints config;

	/**
	 * Bezier绝对运动
	 * <p>重载参数</p>
	 * <ul>
	 * <li>float</li>
	 * <li>BezierPoints</li>
	 * </ul>
	 * @param t 执行时间
	 * @param configInput BezierPoints
	 * @return BezierTo object
	 */
	public static BezierTo create3(float t, BezierPoints configInput) {
		BezierTo action = obtain(BezierTo.class);
		action.initWithConfig(t, configInput);
		return action;
	}

	@Override
	protected void returnToPool() {
		this.config = null;
		super.returnToPool();
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		// A fresh offset set is built on each start, which leaves config intact. Example: config
		// point3 (100, 50) with the node at (20, 10) gives offset (80, 40).
		bezierConfig = new BezierPoints();
		bezierConfig.point1.set(config.point1).sub(startPosition);
		bezierConfig.point2.set(config.point2).sub(startPosition);
		bezierConfig.point3.set(config.point3).sub(startPosition);
	}

	@Override
	public Action copy() {
		BezierTo bezierTo = BezierTo.create3(duration, config);
		bezierTo.setTangentRotation(tangentRotation, rotationOffset);
		bezierTo.setRotationDelta(rotationDelta);
		bezierTo.setTargetPosition(targetX, targetY);
		return bezierTo;
	}

	@Override
	public Action reverse2() {
		throw new UIException("Reverse() not supported in BezierTo");
	}

	@Override
	protected boolean initWithConfig(float t, BezierPoints configInput) {
		// Calls the duration init directly, so bezierConfig stays unset until startWithTarget
		// fills it.
		if (super.initWithDuration(t)) {
			this.config = configInput;
			targetX = 2.1474836E9f;
			targetY = 2.1474836E9f;
			return true;
		}
		return false;
	}

}
