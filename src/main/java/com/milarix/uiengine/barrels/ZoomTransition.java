/*
 * Slides the outgoing node sideways by its width while scaling it, and brings the incoming node in
 * from the opposite side, optionally fading both. The sign of time picks forward or reverse.
 */
package com.milarix.uiengine.barrels;

import com.milarix.uiengine.nodes.Node;

public class ZoomTransition extends BarrelAction {

	private float viewWidth = 0;
	private boolean started = false;

	@Override
	public void start(Node outTarget, Node inTarget) {
		super.start(outTarget, inTarget);
	}

	@Override
	public void finish() {
		outNode.setPosition(outPosition);
		outNode.setOpacity(1);
		outNode.setScale(1f);
		if (inNode != null) {
			inNode.setPosition(inPosition);
			inNode.setScale(1f);
			inNode.setOpacity(1);
		}
		super.finish();
	}

	@Override
	public void update(float time) {
		// The first update sets the incoming node's starting scale and side from time's sign. Time
		// 0 takes the reverse setup.
		if (!started) {
			viewWidth = outNode.getWidth();
			if (time > 0) {
				if (inNode != null) {
					inNode.setScale(2f);
					inNode.setX(outPosition.x - viewWidth);
					if (alpha) {
						inNode.setOpacity(0);
					}
				}
			} else {
				if (inNode != null) {
					inNode.setScale(0.001f);
					inNode.setX(outPosition.x + viewWidth);
					if (alpha) {
						inNode.setOpacity(0);
					}
				}
			}
			started = true;
		}

		// animation for zoom in forward
		if (time > 0) {
			outNode.setX(outPosition.x + viewWidth * time);
			outNode.setScale(1 - time);
			if (alpha) {
				outNode.setOpacity(1 - time * 2);
			}

			if (inNode != null) {
				inNode.setX(outPosition.x + viewWidth * (time - 1));
				inNode.setScale(2 - time);
				if (alpha) {
					// Incoming opacity climbs as 2·time and holds at 1 from time 0.5. Meanwhile
					// the outgoing scale shrinks to 0 as the incoming one falls from 2 to 1.
					inNode.setOpacity(time * 2 >= 1 ? 1 : time * 2);
				}
			}
		} else {
			// animation for reverse
			outNode.setX(outPosition.x + viewWidth * time);
			outNode.setScale(1 - time);
			if (alpha) {
				outNode.setOpacity(2 + time * 2);
			}

			if (inNode != null) {
				inNode.setX(outPosition.x + viewWidth * (1 + time));
				inNode.setScale(0 - time);
				if (alpha) {
					inNode.setOpacity(time * 2 <= -1 ? -1 - time * 2 : 0);
				}
			}
		}
		super.update(time);
	}
}
