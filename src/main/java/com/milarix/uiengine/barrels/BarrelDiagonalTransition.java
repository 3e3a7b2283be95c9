/*
 * Slides the outgoing page off diagonally and brings the incoming page in diagonally, straight
 * from time. The incoming page starts one width to the left for positive time (right for negative)
 * and one height up. start needs a non-null outgoing node because it reads its size, and finish
 * restores both saved positions.
 */
package com.milarix.uiengine.barrels;

import com.milarix.uiengine.nodes.Node;

public class BarrelDiagonalTransition extends BarrelAction {
	private float outWidth;
	private float outHeight;
	private boolean started = false;

	@Override
	public void start(Node outTarget, Node inTarget) {
		this.outWidth = outTarget.getWidth();
		this.outHeight = outTarget.getHeight();

		super.start(outTarget, inTarget);
	}

	@Override
	public void finish() {
		this.started = false;
		this.outNode.setPosition(this.outPosition);
		if (this.inNode != null) {
			this.inNode.setPosition(this.inPosition);
		}

		super.finish();
	}

	@Override
	public void update(float time) {
		if (!this.started) {
			if (time > 0.0f) {
				if (this.inNode != null)
					this.inNode.setPosition(this.outPosition.x - this.outWidth,
							this.outPosition.y + this.outHeight);
			} else {
				if (this.inNode != null) {
					this.inNode.setPosition(this.outPosition.x + this.outWidth,
							this.outPosition.y + this.outHeight);
				}
			}
			this.started = true;
		}
		// Example: at time 0.5 the outgoing page is at (x + W/2, y + H/2) and the incoming page at
		// (x - W/2, y + H/2); at |time| 1 the incoming page reaches the outgoing page's saved
		// position.
		this.outNode.setPosition(this.outPosition.x + this.outWidth * time,
				this.outPosition.y + this.outHeight * Math.abs(time));
		if (this.inNode != null) {
			this.inNode.setPosition(this.outPosition.x
					- Math.signum(time) * this.outWidth * (1.0f - Math.abs(time)),
					this.outPosition.y + this.outHeight * (1.0f - Math.abs(time)));
		}

		super.update(time);
	}
}
