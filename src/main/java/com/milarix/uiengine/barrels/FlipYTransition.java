/*
 * Turns the outgoing node edge-on about Y over the first half of the run, then swaps visibility
 * and turns the incoming node round to facing. finish clears the 3D transforms and shows both.
 */
package com.milarix.uiengine.barrels;

import com.milarix.uiengine.nodes.Node;

public class FlipYTransition extends BarrelAction {

	@Override
	public void start(Node outTarget, Node inTarget) {
		if (outTarget == inTarget) {
			inTarget = null;
		}

		super.start(outTarget, inTarget);

		if (inNode != null) {
			inNode.setPosition(outPosition.x, outPosition.y);
		}
	}

	@Override
	public void finish() {
		// restore output node
		outNode.disableTransformVisual3D();
		outNode.setVisible(true);

		// restore input node
		if (inNode != null) {
			inNode.disableTransformVisual3D();
			inNode.setVisible(true);
		}
		super.finish();
	}

	@Override
	public void update(float time) {
		float t = time;
		float degree = 180.0f;
		if (Math.abs(t) <= 0.5f) {
			outNode.setVisible(true);
			outNode.setToRotationYVisual3D(degree * t);
			if (inNode != null) {
				inNode.setVisible(false);
			}
		} else {
			outNode.setVisible(false);
			if (inNode != null) {
				inNode.setVisible(true);
				// Time 0.75 gives 315°, 45° short of a full turn, and 360° is reached at 1.
				// Reverse time -0.75 gives 45°, and 0° is reached at -1.
				inNode.setToRotationYVisual3D(degree * (1 + t));
			}
		}

		super.update(time);
	}

}
