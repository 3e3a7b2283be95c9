/*
 * Flips the outgoing node away and the incoming node in about Y, each shown for half the run, and
 * when zoom is set sinks both along z on an arc that is deepest at mid-run.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.nodes.Node;

public class ArcFlipTransition extends FlipYTransition {
	private final float radius = (float) (Gdx.graphics.getHeight() / 6.0);

	@Override
	public void start(Node outTarget, Node inTarget) {
		if (outTarget == inTarget) {
			inTarget = null;
		}

		super.start(outTarget, inTarget);
	}

	@Override
	public void update(float time) {
		float t = Math.abs(time);
		float distance = 0.0f;
		if (zoom) {
			distance = -(float) (radius * Math.sin(Math.PI * t));
		}
		if (t <= 0.5f) {
			outNode.setVisible(true);
			outNode.setToTranslationVisual3D(0, 0, distance);
			outNode.rotateYVisual3D((time) * 180.0f);
			if (inNode != null) {
				inNode.setVisible(false);
			}
		} else {
			outNode.setVisible(false);
			if (inNode != null) {
				inNode.setVisible(true);
				inNode.setToTranslationVisual3D(0, 0, distance);
				inNode.rotateYVisual3D(180.0f * (1 + time));
			}
		}

		// Skips FlipYTransition.update, whose setToRotationYVisual3D would overwrite the
		// translation and rotation set here.
		fireUpdate(time);
	}
}
