/*
 * Swings one node away as another takes its place. The first update places the incoming node one
 * start width to the left or right of the outgoing node, picking the side by the sign of time. It
 * saves both nodes' anchor settings and switches them to anchor-ignoring positions, and finish
 * restores those settings and the positions. Only negative time animates the nodes: the incoming
 * node rolls about Z, and the outgoing node slides, shrinks in height and tilts.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.nodes.Node;

/**
 * Swing transition.
 * 
 */

public class SwingTransition extends BarrelAction {
	private float startWidth;

	private boolean initialized = false;

	private Vector2 tempInPosition = new Vector2();
	private Vector2 tempOutPosition = new Vector2();

	private Vector2 savedInAnchor = new Vector2();
	private Vector2 savedOutAnchor = new Vector2();
	private boolean savedInIgnoreAnchor = false;
	private boolean savedOutIgnoreAnchor = false;

	@Override
	public void start(Node outTarget, Node inTarget) {
		// Read before super.start, so the slide distance uses the outgoing width at the moment the
		// run begins.
		startWidth = outTarget.getWidth();
		super.start(outTarget, inTarget);
	}

	@Override
	public void finish() {
		if (inNode != null) {
			inNode.ignoreAnchorPointForPosition(savedInIgnoreAnchor);
			inNode.setAnchorPoint(savedInAnchor);
			inNode.setPosition(inPosition);
			inNode.disableTransformVisual3D();
		}

		outNode.ignoreAnchorPointForPosition(savedOutIgnoreAnchor);
		outNode.setAnchorPoint(savedOutAnchor);
		outNode.setPosition(outPosition);
		outNode.disableTransformVisual3D();
		// Reset so the next run saves fresh anchor settings.
		initialized = false;
		super.finish();
	}

	@Override
	public void update(float time) {

		// Runs only on the first update of a run, because the sign of time is needed to choose the
		// side.
		if (!initialized) {
			if (inNode != null) {
				if (time < 0) {
					inNode.setX(outPosition.x + startWidth);
				} else {
					inNode.setX(outPosition.x - startWidth);
				}

				// Stores position minus origin and reapplies it after the anchor change.
				tempInPosition.set(inNode.getX() - inNode.getOriginX(), inNode.getY() - inNode.getOriginY());
				savedInIgnoreAnchor = inNode.isIgnoreAnchorPointForPosition();
				inNode.getAnchorPoint(savedInAnchor);
				inNode.ignoreAnchorPointForPosition(true);
				inNode.setAnchorPoint(0.5f, -0.5f);
				inNode.setPosition(tempInPosition);
			}
	
			tempOutPosition.set(outNode.getX() - outNode.getOriginX(), outNode.getY() - outNode.getOriginY());
			savedOutIgnoreAnchor = outNode.isIgnoreAnchorPointForPosition();
			outNode.getAnchorPoint(savedOutAnchor);
			outNode.ignoreAnchorPointForPosition(true);
			outNode.setAnchorPoint(0.0f, 0.0f);
			outNode.setPosition(tempOutPosition);
	
			initialized = true;
		}

		if (time < 0) {
			if (inNode != null) {
				inNode.setToRotationVisual3D(0.0f, 0.0f, 1.0f,  (90 * time));
			}
			
			// Example: at time −0.5, asin cubed is about −0.1435, so the node moves right by about
			// 0.072 of its width. Its height scale becomes 0.75, it tilts −45° about X and about
			// −4.1° about Z.
			outNode.setX((float)(tempOutPosition.x - outNode.getWidth() / 2 * Math.asin(time) * Math.asin(time) * Math.asin(time)));
			outNode.setToRotationVisual3D(0.0f, 0.0f, 0.0f, 0.0f);
			outNode.setScaleY(1 - (Math.abs(time) * 0.5f));
			outNode.rotateXVisual3D((90 * time));
			outNode.rotateZVisual3D((float) (90 * Math.asin(time) * Math.asin(time) * Math.asin(time) / Math.PI));
		}

		super.update(time);
	}

}
