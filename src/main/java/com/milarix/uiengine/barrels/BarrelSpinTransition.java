/*
 * Spins the outgoing node away and the incoming node into view about an axis half the node's size
 * deep, optionally shifting both in Z and fading them. start sets the axis offset and, with zoom,
 * the Z shift radius. Each update builds fresh matrices from time, and finish drops the 3D
 * transforms and restores positions and full alpha.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;
import com.milarix.uiengine.nodes.Node;

/**
 * 翻转转场特效实现
 */
public class BarrelSpinTransition extends BarrelAction
{
	/**
	 * Half the outgoing node's width, or its height when vertical; used as the rotation axis
	 * distance.
	 */
	private float offset = 0.0f;
	private float radius = 0.0f;
	private boolean positioned = false;
	private boolean vertical = false;

	@Override
	public void start(Node outTarget, Node inTarget)
	{
		if (outTarget == inTarget)
		{
			inTarget = null;
		}

		if (vertical)
		{
			offset = (outTarget.getHeight() / 2);
		}
		else
		{
			offset = (outTarget.getWidth() / 2);
		}

		if (zoom)
		{
			// Example: a screen 720 pixels high gives radius 120, which is the Z shift at |time|
			// 0.5, where the sine peaks.
			radius = com.badlogic.gdx.Gdx.graphics.getHeight() / 6f;
		}

		super.start(outTarget, inTarget);
	}

	@Override
	public void finish()
	{
		positioned = false;

		if (inNode != null)
		{
			inNode.disableTransformVisual3D();
			inNode.setPosition(inPosition);

			Color in = inNode.getColor();
			in.a = 1;
			inNode.setColor(in);
		}

		outNode.disableTransformVisual3D();
		outNode.setPosition(outPosition);

		Color out = outNode.getColor();
		out.a = 1;
		outNode.setColor(out);

		super.finish();
	}

	@Override
	public void update(float time)
	{
		Matrix4 inTargetMatrix = new Matrix4();
		Matrix4 outTargetMatrix = new Matrix4();

		inTargetMatrix.idt();
		outTargetMatrix.idt();

		double radians = (Math.PI * Math.abs(time));
		float sinval = (float)Math.sin(radians);
		// dist follows sin(pi * |time|): 0 at time 0 and at ±1, and the full radius at ±0.5.
		float dist = radius * sinval;

		if (inNode != null)
		{
			// translate to the rotation axis, rotate, then translate back
			inTargetMatrix.translate(0, 0, offset - dist);
			if (vertical)
			{
				// The incoming angle is -90 * (time - sign(time)): 45 at time 0.5 and -45 at -0.5,
				// reaching 0 at ±1, while the outgoing angle -90 * time reaches -90 or 90.
				inTargetMatrix.rotate(1, 0, 0, -90 * (time - Math.signum(time)));
			}
			else
			{
				inTargetMatrix.rotate(0, 1, 0, -90 * (time - Math.signum(time)));
			}
			inTargetMatrix.translate(0, 0, -offset);
			inNode.setTransformVisual3D(inTargetMatrix);

			if (alpha)
			{
				Color inColor = inNode.getColor();
				inColor.a = alphaMin + Math.abs(time) * range;
				inNode.setColor(inColor);
			}

			if (!positioned)
			{
				// Moved onto the outgoing node's position once per run; finish clears positioned.
				inNode.setPosition(outNode.getX(), outNode.getY());
				positioned = true;
			}
		}

		if (inNode != outNode)
		{
			outTargetMatrix.translate(0, 0, offset - dist);
			if (vertical)
			{
				outTargetMatrix.rotate(1, 0, 0, -90 * time);
			}
			else
			{
				outTargetMatrix.rotate(0, 1, 0, -90 * time);
			}
			outTargetMatrix.translate(0, 0, -offset);
			outNode.setTransformVisual3D(outTargetMatrix);

			if (alpha)
			{
				Color outColor = outNode.getColor();
				outColor.a = alphaMax - Math.abs(time) * range;
				outNode.setColor(outColor);
			}
		}

		super.update(time);
	}
}
