package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * Runs an action forever.
 * 
 * The inner action is restarted each time it is done.
 * 
 * Note: isDone() always returns false.
 */
public class RepeatForever extends IntervalAction
{
	//
	// Members
	//
	protected IntervalAction innerAction;

	/**
	 * Create a new RepeatForever action.
	 * 
	 * @param action The action need to repeat forever.
	 * @return The new RepeatForever action.
	 */
	public static RepeatForever repeatForever(IntervalAction action)
	{
		RepeatForever ret = obtain(RepeatForever.class);
		ret.init(action);
		return ret;
	}

	@Override
	public void dispose()
	{
		innerAction.release();
		super.dispose();
	}

	@Override
	protected void returnToPool()
	{
		innerAction = null;
		super.returnToPool();
	}

	@Override
	public void startWithTarget(Node target)
	{
		super.startWithTarget(target);
		innerAction.startWithTarget(target);
	}
	
	@Override
	public boolean isDone()
	{
		// Never finishes on its own; it runs until stopped.
		return false;
	}

	@Override
	public void step(float dt)
	{
		innerAction.step(dt);
		if (innerAction.isDone())
		{
			// Overshoot past the inner action's end, e.g. elapsed 1.1 on duration 1.0 gives 0.1.
			float diff = innerAction.getElapsed() - innerAction.getDuration();
			innerAction.startWithTarget(currentTarget);
			// restart and carry over the time past the end
			innerAction.step(0.0f);
			innerAction.step(diff);
		}
	}

	@Override
	public Action copy()
	{
		return repeatForever((IntervalAction)innerAction.copy());
	}

	@Override
	public Action reverse2()
	{
		return repeatForever((IntervalAction)innerAction.reverse2());
	}

	protected boolean init(IntervalAction action)
	{
		if (action != null)
		{
			innerAction = action;
            // Holds a reference on the inner action until dispose releases it.
            action.addRef();

			return true;
		}
		else
		{
			throw new UIException("Action must be non-nil.");
		}
	}
}
