package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;

/**
 * Rotates a Node object by a delta angle by modifying it's
 * rotation attribute.
 */
public class RotateBy extends IntervalAction
{
	//
	// Members
	//
	protected float deltaDegree;
	protected float startRotation;

	/**
	 * RotateBy action with duration and rotate angle.
	 * 
	 * @param	duration 		The action duration.
	 * @param	deltaDegree    The delta degree in current degree.
	 * 
	 * @return	The RotateBy action.
	 */
	public static RotateBy rotateBy(float duration, float deltaDegree)
	{
		RotateBy rotateBy = obtain(RotateBy.class);
		rotateBy.init(duration, deltaDegree);
		return rotateBy;
	}

	@Override
	public void startWithTarget(Node target)
	{
		super.startWithTarget(target);
		// The start angle is read at run time, so the rotation is relative to wherever the target
		// is then.
		startRotation = target.getRotation();
	}

	@Override
	public void update(float diff)
	{
		if (currentTarget != null)
		{
			currentTarget.setRotation(startRotation + deltaDegree * diff);
		}
		
		super.update(diff);
	}

	@Override
	public Action copy()
	{
		return rotateBy(duration, deltaDegree);
	}

	@Override
	public Action reverse2()
	{
		// Reversal rotates by the same amount the other way over the same duration.
		return rotateBy(duration, -deltaDegree);
	}

	protected boolean init(float duration, float deltaDegree)
	{
		boolean ret = false;

		if (super.initWithDuration(duration))
		{
			this.deltaDegree = deltaDegree;
			ret = true;
		}

		return ret;
	}
}
