/*
 * Flips from one node to the next like a turning page, with face culling on so a face turned from
 * the viewer is not drawn. start saves origins and anchor-ignore flags and turns culling on. The
 * first update picks a direction from the sign of time and sets anchors and start positions. Every
 * update then sets position and rotation from time, and finish turns culling off and puts both
 * nodes back.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.nodes.Node;

/**
 * 应用OpenGL背面剔除的转场特效实现
 */
public class BarrelFlipCullTransition extends BarrelAction
{
	/**
	 * Makes the direction setup run on the first update only; finish clears it for the next run.
	 */
	private boolean started = false;

	private boolean vertical = false;

	private float inOriginX = 0.0f;
	private float inOriginY = 0.0f;
	private float outOriginX = 0.0f;
	private float outOriginY = 0.0f;

	/**
	 * Start positions taken in the first update: the position minus the origin, or the plain
	 * position when the node ignores its anchor.
	 */
	private float outStartX;
	private float outStartY;

	private float inStartX;
	private float inStartY;

	private boolean inIgnoreAnchor = false;
	private boolean outIgnoreAnchor = false;

	/**
	 * Read when the object is built, so construction needs Gdx.graphics to be set up already.
	 */
	private final com.badlogic.gdx.graphics.GL20 gl = com.badlogic.gdx.Gdx.graphics.getGL20();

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
			inOriginX = inTarget.getOriginX();
			inOriginY = inTarget.getOriginY();
			inIgnoreAnchor = inTarget.isIgnoreAnchorPointForPosition();
		}

		outOriginX = outTarget.getOriginX();
		outOriginY = outTarget.getOriginY();
		outIgnoreAnchor = outTarget.isIgnoreAnchorPointForPosition();

		// GL_CULL_FACE
		gl.glEnable(2884);

		super.start(outTarget, inTarget);
	}

	@Override
	public void finish()
	{
		started = false;

		// GL_CULL_FACE
		gl.glDisable(2884);

		// Puts back the saved origin, inPosition and anchor-ignore flag, shows the node, and sets
		// alpha to 1 whatever its starting alpha was.
		if (inNode != null)
		{
			inNode.disableTransformVisual3D();
			inNode.setOrigin(inOriginX, inOriginY);
			inNode.setVisible(true);
			inNode.setPosition(inPosition);
			inNode.ignoreAnchorPointForPosition(inIgnoreAnchor);
			Color in = inNode.getColor();
			in.a = 1;
			inNode.setColor(in);
		}

		outNode.disableTransformVisual3D();
		outNode.setOrigin(outOriginX, outOriginY);
		outNode.setVisible(true);
		outNode.setPosition(outPosition);
		outNode.ignoreAnchorPointForPosition(outIgnoreAnchor);
		Color out = outNode.getColor();
		out.a = 1;
		outNode.setColor(out);

		super.finish();
	}

	@Override
	public void update(float time)
	{
		// A first call with time 0 takes the backward setup, because only a positive time counts
		// as forward.
		if (!started)
		{
			if (time > 0)// Going forward
			{
				if (inNode != null)
				{
					if (vertical)
					{
						inNode.setY(outNode.getY() - outNode.getHeight());
						inNode.setX(outNode.getX());
					}
					else
					{
						// Going forward, the incoming node starts one outgoing width to the left
						// (one height below when vertical). It gets anchor (1, 0) or (0, 1)
						// against the outgoing node's (0, 0).
						inNode.setX(outNode.getX() - outNode.getWidth());
						inNode.setY(outNode.getY());
					}

					if (!inIgnoreAnchor)
					{
						inStartX = inNode.getX() - inNode.getOriginX();
						inStartY = inNode.getY() - inNode.getOriginY();
					}
					else
					{
						inStartX = inNode.getX();
						inStartY = inNode.getY();
					}

					if (vertical)
					{
						inNode.setAnchorPoint(0, 1);
					}
					else
					{
						inNode.setAnchorPoint(1, 0);
					}
					inNode.ignoreAnchorPointForPosition(false);
				}

				if (!outIgnoreAnchor)
				{
					outStartX = outNode.getX() - outNode.getOriginX();
					outStartY = outNode.getY() - outNode.getOriginY();
				}
				else
				{
					outStartX = outNode.getX();
					outStartY = outNode.getY();
				}

				outNode.setAnchorPoint(0, 0);
				outNode.ignoreAnchorPointForPosition(false);
			}
			else // going backwards
			{
				if (inNode != null)
				{
					if (vertical)
					{
						inNode.setY(outNode.getY() + outNode.getHeight());
						inNode.setX(outNode.getX());
					}
					else
					{
						// The backward setup mirrors this: the incoming node starts one width to
						// the right (one height above), and the outgoing node takes the (1, 0) or
						// (0, 1) anchor instead.
						inNode.setX(outNode.getX() + outNode.getWidth());
						inNode.setY(outNode.getY());
					}

					if (!inIgnoreAnchor)
					{
						inStartX = inNode.getX() - inNode.getOriginX();
						inStartY = inNode.getY() - inNode.getOriginY();
					}
					else
					{
						inStartX = inNode.getX();
						inStartY = inNode.getY();
					}

					inNode.setAnchorPoint(0, 0);
					inNode.ignoreAnchorPointForPosition(false);
				}

				if (!outIgnoreAnchor)
				{
					outStartX = outNode.getX() - outNode.getOriginX();
					outStartY = outNode.getY() - outNode.getOriginY();
				}
				else
				{
					outStartX = outNode.getX();
					outStartY = outNode.getY();
				}

				if (vertical)
				{
					outNode.setAnchorPoint(0, 1);
				}
				else
				{
					outNode.setAnchorPoint(1, 0);
				}
				outNode.ignoreAnchorPointForPosition(false);
			}

			started = true;
		}

		if (time > 0) // Going forwards
		{
			if (vertical)
			{
				if (inNode != null)
				{
					inNode.setPosition(inStartX, inStartY + outNode.getHeight() + outNode.getHeight()
							* time);
					inNode.setToRotationXVisual3D(-90 * (time - 1));
				}

				outNode.setPosition(outStartX, outStartY + outNode.getHeight() * time);
				outNode.setToRotationXVisual3D(-90 * time);
			}
			else
			{
				if (inNode != null)
				{
					// Example with outgoing width 100, zero origins and both nodes from x 0, so
					// inStartX is -100. At time 0.5 the incoming node is at -100 + 100 + 50 = 50,
					// turned -45 degrees, and the outgoing node is at 50, turned 45. At time 1 the
					// incoming node is at 100, turned 0, and the outgoing node is turned 90.
					inNode
							.setPosition(inStartX + outNode.getWidth() + outNode.getWidth() * time,
									inStartY);
					inNode.setToRotationYVisual3D(90 * (time - 1));
				}

				outNode.setPosition(outStartX + outNode.getWidth() * time, outStartY);
				outNode.setToRotationYVisual3D(90 * time);
			}
		}
		else
		{
			if (vertical)
			{
				if (inNode != null)
				{
					inNode.setPosition(inStartX, inStartY + outNode.getHeight() * time);
					inNode.setToRotationXVisual3D(-90 * (time + 1));
				}

				outNode.setPosition(outStartX, outStartY + outNode.getHeight() * (1 + time));
				outNode.setToRotationXVisual3D(-90 * time);
			}
			else
			{
				if (inNode != null)
				{
					// Backward uses negative time. At -1 the incoming node reaches inStartX minus
					// one width, which is the outgoing node's original x when origins are zero,
					// and its rotation is back to 0.
					inNode.setPosition(inStartX + outNode.getWidth() * time, inStartY);
					inNode.setToRotationYVisual3D(90 * (time + 1));
				}

				outNode.setPosition(outStartX + outNode.getWidth() * (1 + time), outStartY);
				outNode.setToRotationYVisual3D(90 * time);
			}
		}

		super.update(time);
	}
}
