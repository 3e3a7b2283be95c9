package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * An action that moves the target to a specific position.
 *
 * @see MoveBy
 */
public class MoveTo extends MoveBy
{
	//
	// Members
	//
	protected float endX;
	protected float endY;

	/**
	 * Create a new MoveTo action with duration, x axis end position and y axis end position.
	 * 
	 * @param duration The time of action.
	 * @param endx The x axis end position.
	 * @param endy The y axis end position.
	 * @return The new MoveTo action.
	 */
	public static MoveTo create4(float duration, float endx, float endy)
	{
		MoveTo action = obtain(MoveTo.class);
		// The end coordinates go into initWithDeltas; startWithTarget replaces the deltas once the
		// start position is known.
		action.initWithDeltas(duration, endx, endy);
		return action;
	}

	@Override
	public void startWithTarget(Node target)
	{
		super.startWithTarget(target);
		// Delta is computed per run from the target's current position, so a reused or copied
		// MoveTo always ends at endX, endY.
		deltaX = endX - startX;
		deltaY = endY - startY;
	}

	@Override
	public Action copy()
	{
		MoveTo action = create4(duration, endX, endY);
		action.setRotationDelta(rotationDelta);
		action.setRotationCenter(rotationCenterX, rotationCenterY);
		
		return action;
	}

	@Override
	public Action reverse2()
	{
		throw new UIException("reverse() not supported in MoveTo");
	}

	@Override
	protected boolean initWithDeltas(float duration, float endx, float endy)
	{
		boolean ret = false;
		if (super.initWithDuration(duration))
		{
			endX = endx;
			endY = endy;
			// Both rotation centre coordinates are set to the same large sentinel value whenever
			// initialisation succeeds.
			rotationCenterX = 2.1474836E09F;
			rotationCenterY = 2.1474836E09F;
			ret = true;
		}

		return ret;
	}
}
