package com.milarix.uiengine.barrels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.nodes.Node;

public class FlipTransition extends BarrelAction {

	private boolean positioned = false;
	/** Decide about the direction of the flip. */
	private boolean flipAroundX = false;
	
	@Override
	public void start(Node outTarget, Node inTarget) {
		// set default inTarget to null
		if (outTarget == inTarget) {
			inTarget = null;
		}
		super.start(outTarget, inTarget);
	}

	@Override
	public void finish() {
		// reset visual properties of outgoing Node
		outNode.disableTransformVisual3D();
		outNode.setPosition(inPosition);
		Color outColor = outNode.getColor();
		outColor.a = 1.0f;
		outNode.setColor(outColor);

		// reset visual properties of incoming Node
		if (inNode != null) { // just in case
			inNode.disableTransformVisual3D();
			inNode.setPosition(outPosition);
			Color inColor = inNode.getColor();
			inColor.a = 1.0f;
			inNode.setColor(inColor);
		}

		positioned = false;
		super.finish();
	}

	@Override
	public void update(float time) {
		Matrix4 inTargetMatrix = new Matrix4();
		inTargetMatrix.idt();
		Matrix4 outTargetMatrix = new Matrix4();
		outTargetMatrix.idt();

		if(inNode != outNode) {
			// set first part of the rotation flip
			if (flipAroundX) {
				outTargetMatrix.rotate(1.0f, 0.0f, 0.0f, 90.0f * time);
			} else {
				outTargetMatrix.rotate(0.0f, 1.0f, 0.0f, 90.0f * time);
			}
			outNode.setTransformVisual3D(outTargetMatrix);
	
			// set first part of the fade effect
			if(inNode != outNode) {
				if (alpha) {
					Color outColor = outNode.getColor();
					// Alpha moves linearly with |time|, from alphaMax down for the outgoing node
					// and from alphaMin up for the incoming node.
					outColor.a = alphaMax - (Math.abs(time) * range);
					outNode.setColor(outColor);
				}
			}
		}

		// set second part of the rotation flip
		if (inNode != null) {
			if (flipAroundX) {
				inTargetMatrix.rotate(1.0f, 0.0f, 0.0f, ((time - Math .signum(time)) * 90.0f));
			} else {
				inTargetMatrix.rotate(0.0f, 1.0f, 0.0f, ((time - Math .signum(time)) * 90.0f));
			}
			inNode.setTransformVisual3D(inTargetMatrix);
	
			if (!positioned) {
				// The incoming node is moved to the outgoing node's place once per run; finish()
				// clears the flag and swaps the stored positions.
				inNode.setPosition(outNode.getX(), outNode.getY());
				positioned = true;
			}
	
			if (alpha) {
				Color InColor = inNode.getColor();
				InColor.a = alphaMin + (Math.abs(time) * range);
				inNode.setColor(InColor);
			}
		}

		super.update(time);
	}
}
