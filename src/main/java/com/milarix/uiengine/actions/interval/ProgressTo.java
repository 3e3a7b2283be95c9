package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.nodes.ProgressTimer;
import com.milarix.uiengine.utils.UIException;

/**
 * Progress to percentage.
 */
public class ProgressTo extends IntervalAction
{
	//
	// Members
	//
	protected float endPercent;
	protected float startPercent;

	/**
	 * Create a new ProgressTo action with duration and end percent.
	 * 
	 * @param duration The time of action.
	 * @param percent The percentage of end position.
	 * @return The new ProgressTo action.
	 */
	public static ProgressTo progressTo(float duration, float percent)
	{
		ProgressTo progressTo = obtain(ProgressTo.class);
		progressTo.init(duration, percent);
		return progressTo;
	}

	@Override
	public void startWithTarget(Node target)
	{
		super.startWithTarget(target);
		// The target must be a ProgressTimer or this cast throws.
		startPercent = ((ProgressTimer)target).getPercentage();

		// A timer already at 100 restarts from 0, so a repeated ProgressTo to 100 animates again
		// instead of standing still.
		if (startPercent == 100.f)
		{
			startPercent = 0;
		}
	}

	@Override
	public void update(float diff)
	{
		((ProgressTimer)currentTarget).setPercentage(startPercent + (endPercent - startPercent) * diff);
		super.update(diff);
	}

	@Override
	public Action copy()
	{
		return progressTo(duration, endPercent);
	}

	@Override
	public Action reverse2()
	{
		throw new UIException("reverse() not supported in ProgressTo");
	}

	protected boolean init(float duration, float percent)
	{
		boolean ret = false;

		if (super.initWithDuration(duration))
		{
			endPercent = percent;
			ret = true;
		}

		return ret;
	}
}
