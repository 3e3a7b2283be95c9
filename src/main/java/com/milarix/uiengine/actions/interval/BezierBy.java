/*
 * Moves a node along a cubic Bezier curve whose points are offsets from the node's position when
 * the action starts. Each update evaluates the curve at the normalized time and adds the result to
 * the start position. When enabled, motion applied by other code between updates is folded into
 * the start, so this movement stacks on top of it. After positioning, the node is optionally
 * turned along the curve's tangent or toward a fixed world point.
 */
package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.math.Bezier;
import com.milarix.uiengine.math.Bezier.BezierPoints;
import com.milarix.uiengine.nodes.Node;

/**
 * Bezier相对运动
 */
public class BezierBy extends IntervalAction {

	protected float targetX;
	protected float targetY;
	protected float rotationDelta;
	protected BezierPoints bezierConfig;
	protected boolean tangentRotation;
	protected float rotationOffset;
	protected final Vector2 startPosition = new Vector2();
	protected final Vector2 previousPosition = new Vector2();
	/**
	 * Static scratch vector shared by every instance; it holds values only within a single update
	 * call.
	 */
	protected static final Vector2 tmp = new Vector2();

	/**
	 * Bezier相对运动
	 * <p>重载参数</p>
	 * <ul>
	 * <li>float</li>
	 * <li>BezierPoints</li>
	 * </ul>
	 * @param t 执行时间
	 * @param configInput BezierPoints
	 * @return BezierBy object
	 */
	public static BezierBy create(float t, BezierPoints configInput) {
		BezierBy action = obtain(BezierBy.class);
		action.initWithConfig(t, configInput);
		return action;
	}

	/**
	 * 当方法运行时，是否需要旋转Node刚好正面面向路径
	 *
	 * @param isTangentRotation 方法运行时，是否需要旋转Node刚好正面面向路径
	 * @param tangentDistance 旋转的角度
	 */
	public void setTangentRotation(boolean isTangentRotation, float tangentDistance) {
		tangentRotation = isTangentRotation;
		rotationOffset = tangentDistance;
	}

	/**
	 * 设置方法执行时目标Node面向的点
	 *
	 * @param x 目标点的x坐标
	 * @param y 目标点的y坐标
	 */
	public void setTargetPosition(float x, float y) {
		targetX = x;
		targetY = y;
	}

	/**
	 * 设置方法执行时目标Node面向点的附加旋转角度
	 *
	 * @param angle 附加角度，单位°
	 */
	public void setRotationDelta(float angle) {
		rotationDelta = angle;
	}

	@Override
	protected void returnToPool() {
		bezierConfig = null;
		super.returnToPool();
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		target.getPosition(startPosition);
		// Tracks where this action last placed the node, so later updates can detect outside
		// movement.
		previousPosition.set(startPosition);
	}

	@Override
	public void update(float time) {
		if (currentTarget != null) {
			// 相对起点的三次贝塞尔曲线偏移
			float xa = bezierConfig.point1.x;
			float xb = bezierConfig.point2.x;
			float xc = bezierConfig.point3.x;
			float ya = bezierConfig.point1.y;
			float yb = bezierConfig.point2.y;
			float yc = bezierConfig.point3.y;
			float newX = Bezier.cubicBezier(0, xa, xb, xc, time);
			float newY = Bezier.cubicBezier(0, ya, yb, yc, time);

			if (enabled) {
				float locPrevX = currentTarget.getX() - previousPosition.x;
				float locPrevY = currentTarget.getY() - previousPosition.y;
				// Example: the node was last placed at (10, 0) and is now at (12, 0) because
				// another action moved it, so the start shifts by (2, 0) before the curve offset
				// is added.
				startPosition.add(locPrevX, locPrevY);
				float locX = startPosition.x + newX;
				float locY = startPosition.y + newY;
				currentTarget.setPosition(locX, locY);
				previousPosition.set(locX, locY);
			} else {
				currentTarget.setPosition(startPosition.x + newX, startPosition.y + newY);
			}

			// 沿曲线切线方向旋转Node
			if (tangentRotation) {
				// The tangent is estimated by sampling the curve 0.016 further along in normalized
				// time and taking the angle of that step; the node's rotation is the negated angle
				// plus the offset.
				float angle =
					tmp.set(Bezier.cubicBezier(0, xa, xb, xc, time + 0.016f), Bezier
						.cubicBezier(0, ya, yb, yc, time + 0.016f)).sub(newX, newY).angle();
				currentTarget.setRotation(-angle + rotationOffset);
			} else if (targetX != 2.1474836E9f && targetY != 2.1474836E9f) {
				tmp.set(currentTarget.getOriginX(), currentTarget.getOriginY());
				currentTarget.convertToWorldSpace(tmp);
				tmp.x = targetX - tmp.x;
				tmp.y = targetY - tmp.y;
				float angle = tmp.angle();
				currentTarget.setRotation(-angle + rotationDelta);
			}
		}

		super.update(time);
	}

	@Override
	public Action copy() {
		BezierBy bezierBy = BezierBy.create(duration, bezierConfig);
		bezierBy.setTangentRotation(tangentRotation, rotationOffset);
		bezierBy.setRotationDelta(rotationDelta);
		bezierBy.setTargetPosition(targetX, targetY);
		return bezierBy;
	}

	@Override
	public Action reverse2() {
		BezierPoints r = new BezierPoints();
		// The reversed offsets retrace the curve relative to its end: points (0,10), (10,10),
		// (10,0) become (0,10), (-10,10), (-10,0).
		r.point1.set(bezierConfig.point2).sub(bezierConfig.point3);
		r.point2.set(bezierConfig.point1).sub(bezierConfig.point3);
		r.point3.set(-bezierConfig.point3.x, -bezierConfig.point3.y);
		BezierBy bezierBy = BezierBy.create(duration, r);
		bezierBy.setTangentRotation(tangentRotation, 180 - rotationOffset);
		bezierBy.setRotationDelta(rotationDelta);
		bezierBy.setTargetPosition(targetX, targetY);
		return bezierBy;
	}

	protected boolean initWithConfig(float t, BezierPoints configInput) {
		if (super.initWithDuration(t)) {
			bezierConfig = configInput;
			// 表示未设置面向点
			targetX = 2.1474836E9f;
			targetY = 2.1474836E9f;
			return true;
		}
		return false;
	}

}
