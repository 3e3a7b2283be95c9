package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * Rotates a Node object to a certain angle by modifying it's
 * rotation attribute.
 * 
 * The direction will be decided by the shortest angle.
 */
public class RotateTo extends IntervalAction
{
	//
	// Members
	//
	protected float deltaDegree;
	protected float startDegree;
	protected float endDegree;

	/**
	 * RotateTo action with duration and rotate angle.
	 * 
	 * @param	duration 		The action duration.
	 * @param	degree    The end angle.
	 * 
	 * @return	The RotateTo action.
	 */
	public static RotateTo rotateTo(float duration, float degree)
	{
		RotateTo rotateTo = obtain(RotateTo.class);
		rotateTo.init(duration, degree);
		return rotateTo;
	}

	@Override
	public void startWithTarget(Node target)
	{
		super.startWithTarget(target);
		
		startDegree = target.getRotation();
		if (startDegree > 0) 
		{
			// Java's float remainder keeps the sign of the dividend, so the start angle lands in
			// (-360, 360).
			startDegree = startDegree % 360.0f;
		} 
		else 
		{
			startDegree = startDegree % -360.0f;
		}
		deltaDegree = endDegree - startDegree;
		// Wrap the difference into [-180, 180] to take the shorter way; from 350 to 10 the delta
		// is 20, not -340.
		if (deltaDegree > 180) 
		{
			deltaDegree -= 360;
		}
		if (deltaDegree < -180) 
		{
			deltaDegree += 360;
		}
	}

	@Override
	public void update(float diff)
	{
		if (currentTarget != null)
		{
			float deg = deltaDegree * diff;
			currentTarget.setRotation(startDegree + deg);
		}
		
		super.update(diff);
	}

	@Override
	public Action copy()
	{
		return rotateTo(duration, endDegree);
	}

	@Override
	public Action reverse2()
	{
		throw new UIException("reverse() not supported in RotateTo");
	}

	protected boolean init(float duration, float degree)
	{
		boolean ret = false;

		if (super.initWithDuration(duration))
		{
			endDegree = degree;
			
			ret = true;
		}

		return ret;
	}
}
