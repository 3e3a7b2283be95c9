/*
 * Rolls the outgoing node away while the incoming node rolls in from the other side. Both turn by
 * up to 45 degrees, sink in Z and can fade. start saves Z and colour. The first update saves
 * anchors and anchor-ignore flags and switches both nodes to anchor-free positions. Every update
 * then moves, turns, sinks and fades the nodes from time, and finish restores anchors, positions,
 * Z and colour. The started flag carries the first-update setup through the run.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.milarix.uiengine.nodes.Node;

/**
 * 卷轴滚动 + 淡入淡出转场特效实现
 */
public class BarrelRollFadeTransition extends BarrelAction
{
	/**
	 * Anchor-ignore flags and anchors read on the first update and written back in finish.
	 */
	private boolean inIgnoreAnchor = false;
	private boolean outIgnoreAnchor = false;

	private Vector2 inAnchor = new Vector2();
	private Vector2 outAnchor = new Vector2();
	/**
	 * Anchor-free start positions from the first update; every per-frame x or y is an offset from
	 * these.
	 */
	private Vector2 inPosition2 = new Vector2();
	private Vector2 outPosition2 = new Vector2();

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
		// One node in both roles is handled as having no incoming node, so only the outgoing node
		// animates.
		if (outTarget == inTarget)
		{
			inTarget = null;
		}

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
			// The stored position becomes the position minus the origin when the anchor was
			// honoured; for example, origin (50, 20) at (100, 100) gives (50, 80).
			outNode.ignoreAnchorPointForPosition(true);
			if (!outIgnoreAnchor)
			{
				outPosition2.set(outNode.getX() - outNode.getOriginX(),
						outNode.getY() - outNode.getOriginY());
			}
			else
			{
				outPosition2.set(outNode.getX(), outNode.getY());
			}
			outNode.setPosition(outPosition2);

			if (inNode != null)
			{
				inIgnoreAnchor = inNode.isIgnoreAnchorPointForPosition();
				inNode.getAnchorPoint(inAnchor);
				inNode.ignoreAnchorPointForPosition(true);
				if (!inIgnoreAnchor)
				{
					inPosition2.set(inNode.getX() - inNode.getOriginX(),
							inNode.getY() - inNode.getOriginY());
				}
				else
				{
					inPosition2.set(inNode.getX(), inNode.getY());
				}
				inNode.setPosition(inPosition2);
			}

			started = true;
		}

		if (time < 0)
		{
			// Chosen again on every update from the sign of time, so the origins follow a change
			// of direction mid-run.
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
			// Divides the node width to give Z depth; reset on each update.
			depthDivisor = 4.0f;
		}
		else
		{
			depthDivisor = 2.0f;
		}

		// Time exactly 0 matches neither branch, so the nodes keep their last pose and alpha.
		if (time < 0)// Going backwards
		{
			if (vertical)
			{
				outNode.setY(outPosition2.y - outNode.getHeight() * time);
				outNode.setOriginY(outNode.getHeight() * outOriginFactor);
				outNode.setToRotationXVisual3D(-45 * time);
				outNode.setZ(-outNode.getWidth() * Math.abs(time) / depthDivisor);
			}
			else // Rolling to the left
			{
				// Backward, the outgoing node's x moves left by (width + 50) times |time|. The
				// incoming node comes from (width + 50) to the right and reaches the stored x at
				// time -1.
				outNode.setX(outPosition2.x + (outNode.getWidth() + 50) * time);
				outNode.setOriginX(outNode.getWidth() * outOriginFactor);
				outNode.setToRotationYVisual3D(-45 * time);
				outNode.setZ(-outNode.getWidth() * Math.abs(time) / depthDivisor);
			}

			if (alpha)
			{
				Color outNodeColor = outNode.getColor();
				// Alpha runs linearly with |time|: the outgoing node drops from alphaMax by up to
				// range, and the incoming node rises from alphaMin by up to range.
				outNodeColor.a = alphaMax - Math.abs(time) * range;
				outNode.setColor(outNodeColor);
			}

			// Only apply transition to the inTarget if they are different objects
			if (inNode != outNode && inNode != null)
			{
				if (vertical)
				{
					inNode.setOriginY(inNode.getHeight() * inOriginFactor);
					inNode.setY(outPosition2.y - outNode.getHeight() * (1 + time));
					inNode.setX(outNode.getX());
					inNode.setToRotationXVisual3D(-45 * (1 + time));
					inNode.setZ(-outNode.getWidth() * (1 - Math.abs(time)) / depthDivisor);
				}
				else
				{
					inNode.setOriginX(inNode.getWidth() * inOriginFactor);
					inNode.setX(outPosition2.x + (outNode.getWidth() + 50) * (1 + time));
					inNode.setY(outNode.getY());
					inNode.setToRotationYVisual3D(-45 * (1 + time));
					inNode.setZ(-outNode.getWidth() * (1 - Math.abs(time)) / depthDivisor);
				}

				if (alpha)
				{
					Color inNodeColor = inNode.getColor();
					inNodeColor.a = alphaMin + Math.abs(time) * range;
					inNode.setColor(inNodeColor);
				}
			}
		}
		else if (time > 0) // Going forwards
		{
			if (vertical)
			{
				outNode.setY(outPosition2.y - outNode.getHeight() * time);
				outNode.setOriginY(outNode.getHeight() * outOriginFactor);
				outNode.setToRotationXVisual3D(-45 * time);
				outNode.setZ(-outNode.getWidth() * Math.abs(time) / depthDivisor);
			}
			else
			{
				// Example with width 200 going forward at time 0.5. The outgoing node is at base x
				// + 125, turned -22.5 degrees, at Z -50. The incoming node is at base x - 125,
				// turned 22.5, also at Z -50. At time 1 the incoming node is at base x, turned 0,
				// at Z 0.
				outNode.setX(outPosition2.x + (outNode.getWidth() + 50) * time);
				outNode.setOriginX(outNode.getWidth() * outOriginFactor);
				outNode.setToRotationYVisual3D(-45 * time);
				outNode.setZ(-outNode.getWidth() * Math.abs(time) / depthDivisor);
			}

			if (alpha)
			{
				Color outNodeColor = outNode.getColor();
				outNodeColor.a = alphaMax - Math.abs(time) * range;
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
					inNode.setY(outPosition2.y + outNode.getHeight() * (1 - time));
					inNode.setX(outNode.getX());
					inNode.setToRotationXVisual3D(-45 * (time - 1));
					inNode.setZ(-outNode.getWidth() * (1 - Math.abs(time)) / depthDivisor);
				}
				else
				{
					inNode.setOriginX(inNode.getWidth() * inOriginFactor);
					inNode.setX(outPosition2.x - (outNode.getWidth() + 50) * (1 - time));
					inNode.setY(outNode.getY());
					inNode.setToRotationYVisual3D(-45 * (time - 1));
					inNode.setZ(-outNode.getWidth() * (1 - Math.abs(time)) / depthDivisor);
				}

				if (alpha)
				{
					Color inNodeColor = inNode.getColor();
					inNodeColor.a = alphaMin + Math.abs(time) * range;
					inNode.setColor(inNodeColor);
				}
			}
		}

		super.update(time);
	}
}
