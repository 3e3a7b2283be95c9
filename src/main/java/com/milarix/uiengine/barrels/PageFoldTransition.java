/*
 * Swings the outgoing node away and the incoming node in, rotating each about a pivot foldDistance
 * past its top edge, like fanned pages. start saves origins and rotations and derives that
 * distance. The first update switches both nodes to anchor-free positioning, and finish restores
 * every saved value.
 */
package com.milarix.uiengine.barrels;

import com.milarix.uiengine.nodes.Node;

public class PageFoldTransition extends BarrelAction {

	private boolean started = false;
	private float inOriginX = 0;
	private float inOriginY = 0;
	private float outOriginX = 0;
	private float outOriginY = 0;
	private float inRotation = 0;
	private float outRotation = 0;

	private float foldAngle = 45;

	private boolean ignoreAnchorFlag = false;

	private boolean inIgnoreAnchor = false;

	private boolean outIgnoreAnchor = false;

	private float foldDistance = 0;

	@Override
	public void start(Node outTarget, Node inTarget) {
		if (outTarget == inTarget) {
			inTarget = null;
		}

		if (inTarget != null) {
			inOriginX = inTarget.getOriginX();
			inOriginY = inTarget.getOriginY();
			inRotation = inTarget.getRotation();
		}

		// outTarget is read without a null check, so it must be non-null.
		outOriginX = outTarget.getOriginX();
		outOriginY = outTarget.getOriginY();
		outRotation = outTarget.getRotation();

		float angle = foldAngle / 2;

		float radians = (float) Math.toRadians(angle);

		// With foldAngle 45 the half-angle is 22.5°, so a 400-wide node gives 200 / tan(22.5°) ≈
		// 483. At that distance the node's width spans exactly foldAngle, so nodes rotated one
		// foldAngle apart meet edge to edge.
		foldDistance = (float) (outTarget.getWidth() / 2 / Math.tan(radians));

		super.start(outTarget, inTarget);
	}

	@Override
	public void finish() {
		if (inNode != null) {
			inNode.setRotation(inRotation);
			inNode.setPosition(inPosition);
			inNode.setOrigin(inOriginX, inOriginY);
			inNode.ignoreAnchorPointForPosition(inIgnoreAnchor);
		}

		outNode.setPosition(outPosition);
		outNode.setOrigin(outOriginX, outOriginY);
		outNode.setRotation(outRotation);
		outNode.ignoreAnchorPointForPosition(outIgnoreAnchor);
		started = false;
		super.finish();
	}

	@Override
	public void update(float time) {
		if (inNode != outNode) {
			if (!started) {
				outIgnoreAnchor = outNode.isIgnoreAnchorPointForPosition();
				outNode.ignoreAnchorPointForPosition(true);
				// Position is now taken without the anchor, so the node is first shifted by its
				// old origin to keep it in place before setOrigin replaces that origin.
				if (!outIgnoreAnchor) {
					outNode.setPosition(outNode.getX() - outNode.getOriginX(), outNode.getY()
							- outNode.getOriginY());
				}
			}
			outNode.setOrigin(outNode.getWidth() / 2.0f, outNode.getHeight() + foldDistance);
			outNode.setRotation(-foldAngle * time);
		}

		if (inNode != null) {
			if (!started) {
				inIgnoreAnchor = inNode.isIgnoreAnchorPointForPosition();
				inNode.ignoreAnchorPointForPosition(true);
				if (!inIgnoreAnchor) {
					inNode.setPosition(inNode.getX() - inNode.getOriginX(), inNode.getY()
							- inNode.getOriginY());
				}
			}
			inNode.setOrigin(inNode.getWidth() / 2.0f, inNode.getHeight() + foldDistance);
			// The incoming node trails the outgoing one by one foldAngle. At time 0.5 it sits at
			// 22.5°, and it reaches 0° at time ±1.
			inNode.setRotation(-foldAngle * (time - Math.signum(time)));
			if (!started) {
				inNode.setPosition(outNode.getX(), outNode.getY());
				started = true;
			}
		}
		started = true;

		super.update(time);
	}

}
