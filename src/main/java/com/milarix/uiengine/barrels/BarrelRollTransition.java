/*
 * Rolls one node out and the next in, placed exactly one width (or height) apart. Both turn by up
 * to 45 degrees, sink in Z and can fade with |time|. Z and colour are saved in start, and anchors
 * are switched off on the first update. Each update sets the pose from time, and finish restores
 * everything.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.nodes.Node;

/**
 * 卷轴翻转转场特效实现
 */
public class BarrelRollTransition extends BarrelAction
{
	/**
	 * Anchor-ignore flags and anchors read on the first update and written back in finish.
	 */
	private boolean inIgnoreAnchor = false;
	private boolean outIgnoreAnchor = false;

	private Vector2 inAnchor = new Vector2();
	private Vector2 outAnchor = new Vector2();
	private Vector2 inPosition3 = new Vector2();
	/**
	 * Anchor-free start positions from the first update; every per-frame x or y is an offset from
	 * these.
	 */
	private Vector2 outPosition3 = new Vector2();

	private boolean started = false;

	private boolean vertical = false;
	private float depthDivisor = 2.0f;

	private float inOriginFactor = 0.0f;
	private float outOriginFactor = 0.0f;

	private float inZ = 0.0f;
	private Color inColor = new Color();

	private float outZ = 0.0f;
	private Color outColor = new Color();

	@Override
	public void start(Node outTarget, Node inTarget)
	{
		// A call with the same node in both roles keeps inTarget here; the inNode != outNode
		// checks in update then skip the incoming motion.
		if (inTarget != null)
		{
			inZ = inTarget.getZ();
			inColor.set(inTarget.getColor());
		}

		outZ = outTarget.getZ();
		outColor.set(outTarget.getColor());

		super.start(outTarget, inTarget);
	}

	@Override
	public void finish()
	{
		// Restores the flag, then the anchor, then the position, so the position is applied under
		// the restored anchor settings.
		if (inNode != null)
		{
			inNode.ignoreAnchorPointForPosition(inIgnoreAnchor);
			inNode.setAnchorPoint(inAnchor);
			inNode.setPosition(inPosition);
			inNode.disableTransformVisual3D();
			inNode.setZ(inZ);
			inNode.setColor(inColor);
		}

		outNode.ignoreAnchorPointForPosition(outIgnoreAnchor);
		outNode.setAnchorPoint(outAnchor);
		outNode.setPosition(outPosition);
		outNode.disableTransformVisual3D();
		outNode.setZ(outZ);
		outNode.setColor(outColor);

		// reset
		started = false;

		super.finish();
	}

	@Override
	public void update(float time)
	{
		if (!started)
		{
			outIgnoreAnchor = outNode.isIgnoreAnchorPointForPosition();
			outNode.getAnchorPoint(outAnchor);
			outNode.ignoreAnchorPointForPosition(true);
			// When the anchor was honoured the stored position is the position minus the origin;
			// for example, origin (40, 10) at (200, 60) gives (160, 50).
			if (!outIgnoreAnchor)
			{
				outPosition3.set(outNode.getX() - outNode.getOriginX(),
						outNode.getY() - outNode.getOriginY());
			}
			else
			{
				outPosition3.set(outNode.getX(), outNode.getY());
			}
			outNode.setPosition(outPosition3);

			if (inNode != null)
			{
				inIgnoreAnchor = inNode.isIgnoreAnchorPointForPosition();
				inNode.getAnchorPoint(inAnchor);
				inNode.ignoreAnchorPointForPosition(true);
				if (!inIgnoreAnchor)
				{
					inPosition3.set(inNode.getX() - inNode.getOriginX(),
							inNode.getY() - inNode.getOriginY());
				}
				else
				{
					inPosition3.set(inNode.getX(), inNode.getY());
				}
				inNode.setPosition(inPosition3);
			}

			started = true;
		}

		// Chosen again on every update from the sign of time, so the origins follow a change of
		// direction mid-run.
		if (time < 0)
		{
			outOriginFactor = 0.1f;
			inOriginFactor = 0.9f;
		}
		else
		{
			outOriginFactor = 0.9f;
			inOriginFactor = 0.1f;
		}

		// 判断横向还是竖向，控制Z轴变化
		if (vertical)
		{
			// With width 300 and the horizontal divisor 3, Z reaches -100 at |time| 1 for the
			// outgoing node.
			depthDivisor = 4.0f;
		}
		else
		{
			depthDivisor = 3.0f;
		}

		// Time exactly 0 matches neither branch, so the nodes keep their last pose.
		if (time < 0)// Going backwards
		{
			if (vertical)
			{
				outNode.setY(outPosition3.y - outNode.getHeight() * time);
				outNode.setOriginY(outNode.getHeight() * outOriginFactor);
				outNode.setToRotationXVisual3D(45 * time);
				outNode.setZ(-outNode.getWidth() * Math.abs(time) / depthDivisor);
			}
			else
			{
				// Backward, the outgoing node moves left by width times |time| and turns toward
				// -45. The incoming node starts one width to the right, turned 45, and reaches the
				// stored x, turned 0, at time -1.
				outNode.setX(outPosition3.x + outNode.getWidth() * time);
				outNode.setOriginX(outNode.getWidth() * outOriginFactor);
				outNode.setToRotationYVisual3D(45 * time);
				outNode.setZ(-outNode.getWidth() * Math.abs(time) / depthDivisor);
			}

			if (alpha)
			{
				Color outNodeColor = outNode.getColor();
				// This alpha does not use alphaMin, alphaMax or range: the outgoing node goes from
				// 1 to 0 and the incoming node from 0 to 1 as |time| goes from 0 to 1.
				outNodeColor.a = 1 - Math.abs(time);
				outNode.setColor(outNodeColor);
			}

			// Only apply transition to the inTarget if they are different objects
			if (inNode != outNode && inNode != null)
			{
				if (vertical)
				{
					inNode.setOriginY(inNode.getHeight() * inOriginFactor);
					inNode.setY(outPosition3.y - outNode.getHeight() * (1 + time));
					inNode.setX(outNode.getX());
					inNode.setToRotationXVisual3D(45 * (1 + time));
					inNode.setZ(-outNode.getWidth() * (1 - Math.abs(time)) / depthDivisor);
				}
				else
				{
					inNode.setOriginX(inNode.getWidth() * inOriginFactor);
					inNode.setX(outPosition3.x + outNode.getWidth() * (1 + time));
					inNode.setY(outNode.getY());
					inNode.setToRotationYVisual3D(45 * (1 + time));
					inNode.setZ(-outNode.getWidth() * (1 - Math.abs(time)) / depthDivisor);
				}

				if (alpha)
				{
					Color inNodeColor = inNode.getColor();
					inNodeColor.a = Math.abs(time);
					inNode.setColor(inNodeColor);
				}
			}
		}
		else if (time > 0) // Going forwards
		{
			if (vertical)
			{
				outNode.setY(outPosition3.y - outNode.getHeight() * time);
				outNode.setOriginY(outNode.getHeight() * outOriginFactor);
				outNode.setToRotationXVisual3D(45 * time);
				outNode.setZ(-outNode.getWidth() * Math.abs(time) / depthDivisor);
			}
			else
			{
				// Example with width 300 going forward at time 0.5. The outgoing node is at base x
				// + 150, turned 22.5 degrees, at Z -50. The incoming node is at base x - 150,
				// turned -22.5, also at Z -50.
				outNode.setX(outPosition3.x + outNode.getWidth() * time);
				outNode.setOriginX(outNode.getWidth() * outOriginFactor);
				outNode.setToRotationYVisual3D(45 * time);
				outNode.setZ(-outNode.getWidth() * Math.abs(time) / depthDivisor);
			}

			if (alpha)
			{
				Color outNodeColor = outNode.getColor();
				outNodeColor.a = 1 - Math.abs(time);
				outNode.setColor(outNodeColor);
			}

			// Only apply transition to the inTarget if they are different objects
			if (inNode != outNode && inNode != null)
			{
				if (vertical)
				{
					inNode.setOriginY(inNode.getHeight() * inOriginFactor);
					// Vertical forward lowers the outgoing node's y by height times time, while
					// the incoming node's y falls from one height above the stored y down to it.
					inNode.setY(outPosition3.y + outNode.getHeight() * (1 - time));
					inNode.setX(outNode.getX());
					inNode.setToRotationXVisual3D(45 * (time - 1));
					inNode.setZ(-outNode.getWidth() * (1 - Math.abs(time)) / depthDivisor);
				}
				else
				{
					inNode.setOriginX(inNode.getWidth() * inOriginFactor);
					inNode.setX(outPosition3.x - outNode.getWidth() * (1 - time));
					inNode.setY(outNode.getY());
					inNode.setToRotationYVisual3D(45 * (time - 1));
					inNode.setZ(-outNode.getWidth() * (1 - Math.abs(time)) / depthDivisor);
				}

				if (alpha)
				{
					Color inNodeColor = inNode.getColor();
					inNodeColor.a = Math.abs(time);
					inNode.setColor(inNodeColor);
				}
			}
		}

		super.update(time);
	}
}
