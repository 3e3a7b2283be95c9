/*
 * Slides one page across while the other recedes in depth and fades. For negative time the
 * outgoing page slides away by its width (its height when vertical) plus spacing, while the
 * incoming page comes forward from depth and fades in. For positive time the outgoing page recedes
 * and fades out while the incoming page slides in from the left. The first update sets draw order
 * by the sign of time; finish clears the 3D transforms, restores z-orders and positions, and
 * resets alpha to 1 when alpha is on.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.nodes.Node;

public class BarrelSlideTransition extends BarrelAction {
	/**
	 * The z distance a receding page reaches; start sets it to 0 when zoom is off, so pages then
	 * only slide and fade.
	 */
	private int depth = -100;
	private boolean vertical = false;
	private int inZOrder = 0;
	private int outZOrder = 0;
	private boolean started = false;

	@Override
	public void start(Node outTarget, Node inTarget) {
		// The same node for both targets means there is no incoming page.
		if (outTarget == inTarget)
			inTarget = null;
		if (inTarget != null)
			this.inZOrder = inTarget.getZOrder();
		this.outZOrder = outTarget.getZOrder();
		if (!this.zoom)
			this.depth = 0;
		super.start(outTarget, inTarget);
	}

	@Override
	public void finish() {
		if (this.inNode != null) {
			this.inNode.disableTransformVisual3D();

			this.inNode.setZOrder(this.inZOrder);
			this.inNode.setPosition(this.inPosition);
			if (this.alpha) {
				// Alpha goes back to full opacity, 1, not to a value saved at start.
				Color in = this.inNode.getColor();
				in.a = 1.0f;
				this.inNode.setColor(in);
			}
		}

		if (this.alpha) {
			Color out = this.outNode.getColor();
			out.a = 1.0f;
			this.outNode.setColor(out);
		}

		this.outNode.disableTransformVisual3D();

		this.outNode.setZOrder(this.outZOrder);
		this.outNode.setPosition(this.outPosition);
		this.started = false;
		super.finish();
	}

	@Override
	public void update(float time) {
		Matrix4 matrix = new Matrix4();
		matrix.idt();

		// The first frame sets draw order: whichever page slides gets z-order 1, above the page
		// that recedes.
		if (!this.started) {
			if (time > 0.0f) {
				if (this.inNode != null) {
					this.inNode.setZOrder(1);
				}
				this.outNode.setZOrder(0);
			} else {
				this.outNode.setZOrder(1);
				if (this.inNode != null) {
					this.inNode.setZOrder(0);
					// For negative time the incoming page waits under the outgoing page while that
					// page slides off.
					this.inNode.setPosition(this.outNode.getX(),
							this.outNode.getY());
				}
			}
			this.started = true;
		}
		if (time < 0.0f) {
			if (this.inNode != this.outNode) {
				if (this.vertical) {
					this.outNode.setY(this.outPosition.y + (this.outNode
							.getHeight() + this.spacing) * Math.abs(time));
				} else {
					this.outNode.setX(this.outPosition.x - (this.outNode
							.getWidth() + this.spacing) * Math.abs(time));
				}
			}
			if (this.inNode != null) {
				// The incoming page starts pushed back by depth and comes forward; with depth -100
				// and |time| 0.25 it sits at z -75.
				matrix.translate(0.0F, 0.0F, this.depth
						* (1.0F - Math.abs(time)));
				this.inNode.setTransformVisual3D(matrix);
				if (this.alpha) {
					Color InColor = this.inNode
							.getColor();
					InColor.a = (this.alphaMin + Math.abs(time)
							* this.range);
					this.inNode.setColor(InColor);
				}
			}
		} else {
			if (this.inNode != this.outNode) {
				// The outgoing page recedes and fades from alphaMax; depth -100 at |time| 0.25
				// puts it at z -25.
				matrix.translate(0.0F, 0.0F, this.depth
						* Math.abs(time));
				this.outNode.setTransformVisual3D(matrix);
				if (this.alpha) {
					Color outColor = this.outNode
							.getColor();
					outColor.a = (this.alphaMax - Math.abs(time)
							* this.range);
					this.outNode.setColor(outColor);
				}
			}
			if (this.inNode != null) {
				if (this.vertical) {
					this.inNode.setX(this.outNode.getX());
					this.inNode.setY(this.outNode.getY()
							+ (this.outNode.getHeight() + this.spacing)
							* (1.0f - Math.abs(time)));
				} else {
					// The incoming page trails the outgoing one by its width plus spacing and
					// reaches it at |time| 1.
					this.inNode.setX(this.outNode.getX()
							- (this.outNode.getWidth() + this.spacing)
							* (1.0f - Math.abs(time)));
					this.inNode.setY(this.outNode.getY());
				}
			}
		}
		super.update(time);
	}
}
