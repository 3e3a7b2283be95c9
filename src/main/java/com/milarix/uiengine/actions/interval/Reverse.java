/*
 * Plays another action backwards: each update at progress t drives the inner action at 1 - t, over
 * the inner action's own duration. The wrapper takes a reference on the inner action in init,
 * releases it in dispose, and forwards start and stop to it.
 */
package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * Runs the inner action backwards in time.
 */
public class Reverse extends IntervalAction
{
	//
	// Members
	//
	protected Action innerAction;

	/**
	 * Create a new reverse action with other action.
	 * 
	 * @param action The action need to be reversed.
	 * @return The reverse action created.
	 */
	public static Reverse reverse(Action action)
	{
		Reverse reverse = obtain(Reverse.class);
		reverse.init(action);
		return reverse;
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
	public void stop()
	{
		innerAction.stop();
		super.stop();
	}

	@Override
	public void update(float time)
	{
		if (innerAction != null)
		{
			// For example, time 0.25 drives the inner action at 0.75, and time 1 leaves it at its
			// start state.
			innerAction.update(1 - time);
		}
		
		super.update(time);
	}

	@Override
	public Action copy()
	{
		return reverse(innerAction.copy());
	}

	@Override
	public Action reverse2()
	{
		// Reversing a Reverse yields a copy of the inner action, running forwards.
		return innerAction.copy();
	}

	protected boolean init(Action action)
	{
		if (action != null)
		{
			if (action == innerAction)
			{
				throw new UIException("Internal var must be reset first.");
			}
			
			boolean ret = super.initWithDuration(action.getDuration());
			if (ret)
			{
				// On re-init with a different action, the previous reference is released before
				// the new one is held.
				if (innerAction != null)
				{
					innerAction.release();
				}
				
				innerAction = action;
				action.addRef();
			}
			
			return ret;
		}
		else
		{
			throw new UIException("Action must be non-nil.");
		}
	}
}
