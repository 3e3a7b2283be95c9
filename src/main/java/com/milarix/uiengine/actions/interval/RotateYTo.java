package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * RotateYTo
 * 
 * Decide the rotate angle for rotating perpendicularly.
 * 
 * The direction is decided by the shortest angle.
 *
 */
public class RotateYTo extends IntervalAction
{
	
	//
	// Members
	//
	protected float startDegree;
	protected float endDegree;
	protected float deltaDegree;
	
	/**
	 * RotateYTo action with duration, start degree and end degree.
	 * 
	 * @param duration
	 * @param startDegree
	 * @param dstDegree
	 * 
	 * @return the RotateYTo action
	 */
	public static RotateYTo rotateYTo(float duration, float startDegree, float dstDegree)
	{
		RotateYTo rotateYTo = obtain(RotateYTo.class);
		rotateYTo.init(duration, startDegree, dstDegree);
		return rotateYTo;
	}
	
	/**
	 * The start angle comes from the constructor, not from the target.
	 */
	@Override
	public void startWithTarget(Node target)
	{
		super.startWithTarget(target);
		
		// Normalised in place into (-360, 360); copy() then passes on the reduced value.
		if (startDegree > 0) 
		{
			startDegree = startDegree % 360.0f;
		} 
		else 
		{
			startDegree = startDegree % -360.0f;
		}
		deltaDegree = endDegree - startDegree;
		// Shortest path: start -170 to end 170 gives delta -20.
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
			// Applies the angle through the target's vertical 3D rotation.
			currentTarget.setToRotationYVisual3D(startDegree + deltaDegree * diff);
		}
		super.update(diff);
	}
	
	@Override
	public Action copy()
	{
		return rotateYTo(duration, startDegree, endDegree);
	}
	
	@Override
	public Action reverse2()
	{
		throw new UIException("reverse() not supported in RotateYTo");
	}
	
	/**
	 * Initializes the RotateYTo action.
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
