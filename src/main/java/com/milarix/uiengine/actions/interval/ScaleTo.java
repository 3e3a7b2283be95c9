package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * Scales a Node object to a zoom factor by modifying it's scale attribute.
 * 
 * @see ScaleBy
 */
public class ScaleTo extends IntervalAction
{
	//
	// Members
	//
	protected float endScaleX;
	protected float endScaleY;
	protected float startScaleX;
	protected float startScaleY;
	protected float deltaScaleX;
	protected float deltaScaleY;

	/**
	 * Create a new ScaleTo action with duration and scale.
	 * 
	 * @param duration The time of action.
	 * @param scale The scale value of action.
	 * @return The new ScaleTo action.
	 */
	public static ScaleTo scaleTo(float duration, float scale)
	{
		ScaleTo scaleTo = obtain(ScaleTo.class);
		scaleTo.init(duration, scale);
		return scaleTo;
	}

	/**
	 * Create a new ScaleTo action with duration and x axis scale and y axis scale.
	 * 
	 * @param duration The time of action.
	 * @param scalex The scale of x axis.
	 * @param scaley The scale of y axis.
	 * @return The new ScaleTo action.
	 */
	public static ScaleTo scaleTo(float duration, float scalex, float scaley)
	{
		ScaleTo scaleTo = obtain(ScaleTo.class);
		scaleTo.init(duration, scalex, scaley);
		return scaleTo;
	}

	@Override
	public void startWithTarget(Node target)
	{
		super.startWithTarget(target);
		startScaleX = target.getScaleX();
		startScaleY = target.getScaleY();
		// Deltas are taken from the target's scale at start, so the end scale is absolute.
		deltaScaleX = endScaleX - startScaleX;
		deltaScaleY = endScaleY - startScaleY;
	}

	@Override
	public void update(float diff)
	{
		if (currentTarget != null)
		{
			// Linear per axis; start 1, end 3 at time 0.25 gives scale 1.5.
			currentTarget.setScale(startScaleX + deltaScaleX * diff, startScaleY + deltaScaleY * diff);
		}
		
		super.update(diff);
	}

	@Override
	public Action copy()
	{
		return scaleTo(duration, endScaleX, endScaleY);
	}

	@Override
	public Action reverse2()
	{
		throw new UIException("reverse() not supported in ScaleTo");
	}

	/**
	 * Uniform scale: both axes get the same end value.
	 */
	protected boolean init(float duration, float scale)
	{
		boolean ret = false;

		if (super.initWithDuration(duration))
		{
			endScaleX = scale;
			endScaleY = scale;
			ret = true;
		}

		return ret;
	}

	protected boolean init(float duration, float scalex, float scaley)
	{
		boolean ret = false;

		if (super.initWithDuration(duration))
		{
			endScaleX = scalex;
			endScaleY = scaley;
			ret = true;
		}

		return ret;
	}
}
