/*
 * Cross-fades two nodes: start stacks the incoming node on the outgoing node's position, and
 * update sets both alphas from |time|. finish puts the incoming node back and restores full alpha.
 * Alpha changes only when the base-class alpha flag is set.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.nodes.Node;

/**
 * Class for "Fade" barrel transition.
 * 
 */

public class FadeTransition extends BarrelAction {
	/** Set up initial values. */

	@Override
	public void start(Node outTarget, Node inTarget) {
		super.start(outTarget, inTarget);
		// setting up the scene
		if (inTarget != null) {
			// Stacks the incoming node on the outgoing one so the fade happens in one place.
			inTarget.setPosition(outTarget.getPosition());
		}
	}

	@Override
	public void finish() {
		if(inNode != null) {
			inNode.setPosition(inPosition);
			if (alpha) {
				Color color = inNode.getColor();
				color.a = 1.0f;
				inNode.setColor(color);
			}
		}
		if (alpha) {
			Color color = outNode.getColor();
			color.a = 1.0f;
			outNode.setColor(color);
		}

		super.finish();
	}

	@Override
	public void update(float time) {
		if(inNode != null) {
			if (alpha) {
				Color color = inNode.getColor();
				// With alphaMin 0, alphaMax 1 and range 1, |time|=0.25 gives the incoming node an
				// alpha of 0.25 and the outgoing node 0.75.
				color.a = alphaMin + (Math.abs(time) * range);
				inNode.setColor(color);
			}
		}
		if (alpha) {
			Color color = outNode.getColor();
			color.a = alphaMax - (Math.abs(time) * range);
			outNode.setColor(color);
		}
		super.update(time);
	}
}
