package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * RotateXTo
 * 
 * Decide the rotate angle for rotating horizontally.
 * 
 * The direction is decided by the shortest angle.
 *
 */
public class RotateXTo extends IntervalAction
{
	
	//
	// Members
	//
	protected float startDegree;
	protected float endDegree;
	protected float deltaDegree;
	
	/**
	 * RotateXTo action with duration, start degree and end degree.
	 * 
	 * @param duration
	 * @param startDegree
	 * @param dstDegree
	 * 
	 * @return the RotateXTo action
	 */
	public static RotateXTo rotateXTo(float duration, float startDegree, float dstDegree)
	{
		RotateXTo rotateXTo = obtain(RotateXTo.class);
		rotateXTo.init(duration, startDegree, dstDegree);
		return rotateXTo;
	}
	
	/**
	 * Unlike RotateTo, the start angle is the constructor argument, not the target's current
	 * rotation.
	 */
	@Override
	public void startWithTarget(Node target)
	{
		super.startWithTarget(target);
		
		// Reduces the stored start angle in place, so later copies carry the reduced value.
		if (startDegree > 0) 
		{
			startDegree = startDegree % 360.0f;
		} 
		else 
		{
			startDegree = startDegree % -360.0f;
		}
		deltaDegree = endDegree - startDegree;
		// Chooses the shorter direction; start 10 to end 300 gives delta -70.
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
			// Applies the angle through the target's horizontal 3D rotation.
			currentTarget.setToRotationXVisual3D(startDegree + deltaDegree * diff);
		}
		super.update(diff);
	}
	
	@Override
	public Action copy()
	{
		return rotateXTo(duration, startDegree, endDegree);
	}
	
	@Override
	public Action reverse2()
	{
		throw new UIException("reverse() not supported in RotateXTo");
	}
	
	/**
	 * Initializes the RotateXTo action.
	 * 
	 * @param duration
	 * @param startDegree
	 * @param dstDegree
	 * 
	 * @return whether the initialization succeeded
	 */
	protected boolean init(float duration, float startDegree, float dstDegree)
	{
		boolean ret = false;
		
		if (super.initWithDuration(duration))
		{
			this.startDegree = startDegree;
			this.endDegree = dstDegree;
			
			ret = true;
		}
		
		return ret;
	}
}
