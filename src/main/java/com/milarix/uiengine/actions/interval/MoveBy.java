/*
 * Moves a node by a fixed offset over the duration, optionally turning it to face a world point as
 * it moves. startWithTarget records the start position. Each update places the node at the start
 * plus the offset times the normalized time; when enabled, it first shifts the start by any
 * movement other code applied since the last update.
 */
package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;

/**
 * 在一段时间内相对移动Node
 */
public class MoveBy extends IntervalAction {

	protected float deltaX;
	protected float deltaY;
	protected float startX;
	protected float startY;
	protected float lastX;
	protected float lastY;
	protected float rotationCenterX;
	protected float rotationCenterY;
	protected float rotationDelta;
	protected Vector2 tmp;

	/**
	 * 在一段时间内相对移动Node
	 *
	 * @param time 动画时间
	 * @param deltaX x方向偏移量
	 * @param deltaY y方向偏移量
	 * @return MoveBy object
	 */
	public static MoveBy create(float time, float deltaX, float deltaY) {
		MoveBy action = obtain(MoveBy.class);
		action.initWithDeltas(time, deltaX, deltaY);
		return action;
	}

	/**
	 * 设置在Node移动过程中，Node面向的点
	 *
	 * @param x x坐标值
	 * @param y y坐标值
	 */
	public void setRotationCenter(float x, float y) {
		rotationCenterX = x;
		rotationCenterY = y;
	}

	/**
	 * 设置Node面向点的附加旋转角度
	 *
	 * @param degrees 旋转角度
	 */
	public void setRotationDelta(float degrees) {
		rotationDelta = degrees;
	}

	@Override
	protected void returnToPool() {
		tmp = null;
		super.returnToPool();
	}

	@Override
	public void startWithTarget(Node target) {
		super.startWithTarget(target);
		lastX = startX = target.getX();
		lastY = startY = target.getY();
	}

	@Override
	public void update(float time) {
		if (currentTarget != null) {
			float newX = 0;
			float newY = 0;
			if (enabled) {
				float locX = currentTarget.getX();
				float locY = currentTarget.getY();
				// Example: the node was last placed at (50, 0) but is now at (50, 5), so the start
				// moves by (0, 5) and this action's offset is added on top.
				float dx = -lastX + locX;
				float dy = -lastY + locY;
				startX = startX + dx;
				startY = startY + dy;
				newX = startX + deltaX * time;
				newY = startY + deltaY * time;
				currentTarget.setPosition(newX, newY);
				lastX = newX;
				lastY = newY;
			} else {
				// When not enabled, any outside movement is overwritten by the start plus the
				// scaled offset.
				float dx = deltaX * time;
				float dy = deltaY * time;
				currentTarget.setPosition(startX + dx, startY + dy);
			}

			// 未设置面向点时不旋转
			if (rotationCenterX != 2.1474836E9f
				&& rotationCenterY != 2.1474836E9f) {
				// Runs only after setRotationCenter has replaced the marker values from
				// initWithDeltas. The node's origin in world space is aimed at the center, and the
				// rotation is the negated angle plus the delta.
				tmp.set(currentTarget.getOriginX(), currentTarget.getOriginY());
				currentTarget.convertToWorldSpace(tmp);
				tmp.x = rotationCenterX - tmp.x;
				tmp.y = rotationCenterY - tmp.y;
				float angle = tmp.angle();
				currentTarget.setRotation(-angle + rotationDelta);
			}
		}

		super.update(time);
	}

	@Override
	public Action copy() {
		MoveBy move = MoveBy.create(duration, deltaX, deltaY);
		move.setRotationDelta(rotationDelta);
		move.setRotationCenter(rotationCenterX, rotationCenterY);
		return move;
	}

	@Override
	public Action reverse2() {
		// The reverse negates the offset and keeps the facing point and the extra angle.
		MoveBy move = MoveBy.create(duration, -deltaX, -deltaY);
		move.setRotationDelta(rotationDelta);
		move.setRotationCenter(rotationCenterX, rotationCenterY);
		return move;
	}

	/**
	 * 创建MoveBy动作
	 *
	 * @param duration 移动的时间
	 * @param deltaX x方向偏移量
	 * @param deltaY y方向偏移量
	 * @return 如果MoveBy初始化成功返回true, 否则返回false
	 */
	protected boolean initWithDeltas(float duration, float deltaX, float deltaY) {
		if (super.initWithDuration(duration)) {
			this.deltaX = deltaX;
			this.deltaY = deltaY;
			rotationCenterX = 2.1474836E9f;
			rotationCenterY = 2.1474836E9f;
			// The scratch vector is allocated here and cleared in returnToPool, so each init gets
			// a new one.
			tmp = new Vector2();
			return true;
		}

		return false;
	}

}
