package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * Runs two actions in parallel.
 */
public class Spawn extends IntervalAction
{
	//
	// Members
	//
	protected Action first;
	protected Action second;

	/**
	 * Runs many actions in parallel.
	 * <p/>
	 * The actions are combined pairwise; iteration stops at the first null
	 * element.
	 * <p/>
	 * If only one action is specified, an Idle will be added as the second
	 * action.
	 * 
	 * @param actions The actions to run in parallel.
	 * @return The new spawn action.
	 */
	public static Spawn spawn(Action... actions)
	{
		int tempIndex = 0;
		int actionCount = actions.length;
		
		int combineIndex = 1;
		
		Action now = null;
		Action prev = (actionCount > (tempIndex + 0)) ? actions[tempIndex + 0] : null;
		
		boolean bOneAction = true;
		
		// Each pass wraps the accumulated spawn and the next element into a new pair, building a
		// left-nested tree.
		while ( prev != null ) 
		{
			now = (combineIndex  < actionCount) ? actions[tempIndex + combineIndex] : null;
			combineIndex++;
			if ( now != null ) 
			{
				prev = spawn(prev, now);
				bOneAction = false;
			} 
			else 
			{
				// is it the only available action in the array?
				if ( bOneAction) 
				{
					// A lone action is paired with an Idle so the result is still a two-action
					// Spawn.
					prev = Spawn.spawn(prev, Idle.obtain(Idle.class));
				}
			
				break;
			}
		}
	
		// With an empty array or a null first element, prev stays null and null is returned.
		return ((Spawn)prev);
	}

	/**
	 * Create a new spawn action of two actions.
	 * 
	 * @param actionOne The first action of spawn.
	 * @param actionTwo The second action of spawn.
	 * @return The new spawn action.
	 */
	public static Spawn spawn(Action actionOne, Action actionTwo)
	{
		Spawn spawn = obtain(Spawn.class);
		spawn.init(actionOne, actionTwo);
		return spawn;
	}

	@Override
	public void dispose()
	{
		// Releases the references taken in init, including any padding Sequence2 wrapper.
		first.release();
		second.release();
		super.dispose();
	}

	@Override
	protected void returnToPool()
	{
		first = null;
		second = null;
		super.returnToPool();
	}

	@Override
	public void startWithTarget(Node target)
	{
		super.startWithTarget(target);
		first.startWithTarget(target);
		second.startWithTarget(target);
	}

	@Override
	public void stop()
	{
		first.stop();
		second.stop();
		super.stop();
	}

	@Override
	public void update(float time)
	{
		if (first != null) first.update(time);
		if (second != null) second.update(time);
		super.update(time);
	}

	@Override
	public Action copy()
	{
		return Spawn.spawn(first.copy(), second.copy());
	}

	@Override
	public Action reverse2()
	{
		return Spawn.spawn(first.reverse2(), second.reverse2());
	}

	protected boolean init(Action actionOne, Action actionTwo)
	{
		boolean ret = false;

		if (actionOne != null && actionTwo != null)
		{
            float d1 = actionOne.getDuration();
            float d2 = actionTwo.getDuration();

            // The spawn lasts as long as the longer action.
            if (super.initWithDuration(Math.max(d1, d2)))
			{
				first = actionOne;
				second = actionTwo;

				// pad the shorter action with a delay so both end together
				if (d1 > d2)
				{
					// Example: durations 3 and 1 make second a sequence of the action plus a
					// 2-second delay, so both children map time 0..1 identically.
					second = Sequence2.sequence(actionTwo, DelayTime.create(d1 - d2));
				}
				else if (d1 < d2)
				{
					first = Sequence2.sequence(actionOne, DelayTime.create(d2 - d1));
				}

                // References are taken on the possibly wrapped children, which are what dispose
                // releases.
                first.addRef();
                second.addRef();

				ret = true;
			}
		}
		else
		{
			throw new UIException("Actions must be non-nil.");
		}

		return ret;
	}
}
