/*
 * Interval action that rotates its target about the Z axis to an absolute angle. It stores the
 * last applied angle in the target's user data as a Float, so the next run starts from there. Each
 * update rebuilds the target's 3D visual transform around the point at half its height.
 */
package com.milarix.uiengine.widgets.pagectrol;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;

public class RotateToAction extends IntervalAction {

	private float startDegree;
	private float endDegree;
	private float deltaDegree;

	@Override
	public void startWithTarget(Node aTarget) {

		super.startWithTarget(aTarget);

		final Object userData = aTarget.getUserData();
		if (userData != null && userData instanceof Float) {
			startDegree = (Float) userData;
		} else {
			startDegree = 0;
		}

		// The start angle is reduced into (-360, 360) keeping its sign, then the delta is wrapped
		// into [-180, 180] to take the shorter way round: from 350 to 10 the delta is -340 + 360 =
		// 20.
		if (startDegree > 0) {
			startDegree = startDegree % 360;
		} else {
			startDegree = startDegree % -360;
		}

		deltaDegree = endDegree - startDegree;
		
		if (deltaDegree > 180) {
			deltaDegree -= 360;
		}
		
		if (deltaDegree < -180) {
			deltaDegree += 360;
		}
	}

	@Override
	public void update(float t) {
		if (currentTarget != null) {

			float dt = deltaDegree * t;
			float curDegree = dt + startDegree;
			currentTarget.getTransformVisual3D().idt();
			currentTarget.translateVisual3D(0, currentTarget.getHeight() / 2,
					0);
			currentTarget.rotateZVisual3D(-curDegree);
			currentTarget.translateVisual3D(0, -currentTarget.getHeight() / 2,
					0);

			currentTarget.setUserData(curDegree);
		}

		super.update(t);
	}

	@Override
	public void stop() {
		currentTarget.disableTransformVisual3D();
		super.stop();
	}

	@Override
	public Action copy() {
		return create(duration, endDegree);
	}

	public static RotateToAction create(float duration, float degree) {
		RotateToAction action = obtain(RotateToAction.class);
		action.configure(duration, degree);
		return action;
	}

	private boolean configure(float duration, float degree) {
		if (super.initWithDuration(duration)) {
			endDegree = degree;
			return true;
		}

		return false;
	}

}
