package com.milarix.uiengine.actions.interval;

import com.badlogic.gdx.utils.Array;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.nodes.Node;
import com.milarix.uiengine.utils.UIException;

/**
 * An action that runs a sequence of actions one after the other.
 * 
 * Use this class to run actions in sequence.
 */
public class Sequence2 extends IntervalAction
{
	//
	// Members
	//
	protected Action first;
	protected Action second;
	protected float splitPoint;
	protected int activeIndex;

	/**
	 * Chain a variable number of actions.
	 * 
	 * Iteration stops at the first null element. If only one action is
	 * given, an Idle is added as the second action.
	 * 
	 * @param actions The actions to run one after the other.
	 * @return The new sequence action with variable actions.
	 */
	public static Sequence2 sequence(Action... actions)
	{
		int tempIndex = 0;
		int actionCount = actions.length;
		
		int combineIndex = 1;
		
		Action now = null;
		Action prev = (actionCount > (tempIndex + 0)) ? actions[tempIndex + 0] : null;
		
		boolean bOneAction = true;
		
		while ( prev != null ) 
		{
			now = (combineIndex  < actionCount) ? actions[tempIndex + combineIndex] : null;
			combineIndex++;
			if ( now != null ) 
			{
				// Left-nests pairs: a, b, c becomes sequence(sequence(a, b), c).
				prev = sequence(prev, now);
				bOneAction = false;
			} 
			else 
			{
				// is it the only available action in the array?
				if ( bOneAction) 
				{
					prev = Sequence2.sequence(prev, Idle.obtain(Idle.class));
				}
			
				break;
			}
		}
	
		// Returns null for an empty array or a null first element.
		return ((Sequence2)prev);
	}

	/**
	 * Create a new sequence with an array of actions.
	 * 
	 * @param arrayOfActions Array of actions.
	 * @return The new sequence action, or null if the array is empty.
	 */
	public static Sequence2 sequence(Array<? extends Action> arrayOfActions)
	{
		if (arrayOfActions == null)
		{
			throw new UIException("arrayOfActions must be non-nil.");
		}
		
		Sequence2 ret = null;
		
		int tempIndex = 0;
		// Unlike the varargs form, null elements are not skipped and reach init, which throws.
		int actionCount = arrayOfActions.size;
		
		if (actionCount > 0)
		{
			Action now = null;
			Action prev = arrayOfActions.get(tempIndex + 0);
			
			if ( actionCount > 1 ) 
			{
				for (int index = 1; index < actionCount; index++) 
				{
					now = arrayOfActions.get(tempIndex + index);
					prev = sequence(prev, now);
				}
			} 
			else 
			{
				prev = Sequence2.sequence(prev, Idle.obtain(Idle.class));
			}

			ret = (Sequence2)prev;
		}

		return ret;
	}

	/**
	 * Create a new sequence of two actions.
	 * 
	 * @param actionOne The first action.
	 * @param actionTwo The one followed by actionOne.
	 * @return The new sequence action.
	 */
	public static Sequence2 sequence(Action actionOne, Action actionTwo)
	{
		Sequence2 sequence = obtain(Sequence2.class);
		sequence.init(actionOne, actionTwo);
		return sequence;
	}

	@Override
	public void dispose()
	{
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
		// Fraction of normalised time given to the first action; durations 1 and 3 give 0.25.
		splitPoint = first.getDuration() / duration;
		// -1 means neither child has started in this run.
		activeIndex = -1;
	}

	@Override
	public void stop()
	{
		if (activeIndex != -1)
		{
			if (activeIndex == 0)
			{
				first.stop();
			}
			else
			{
				second.stop();
			}
		}
		
		super.stop();
	}

	@Override
	public void update(float time)
	{
		float new_t;
		int found;
		Action action;
		
		if (time < splitPoint)
		{
			// Action 1
			found = 0;
			action = first;
			
			// A zero total split cannot reach here with time below it, but the guard avoids
			// dividing by zero.
			if (splitPoint != 0)
			{
				new_t = time / splitPoint;
			}
			else
			{
				new_t = 1;
			}
		}
		else
		{
			// Action 2
			found = 1;
			action = second;
			
			// When the second action has zero duration it is jumped straight to its end.
			if (splitPoint == 1)
			{
				new_t = 1;
			}
			else
			{
				// Example: split 0.25 and time 0.625 gives the second action time 0.5.
				new_t = (time - splitPoint) / (1 - splitPoint);
			}
		}
		
		if (found == 1)
		{
			// If the first action was skipped by a large time step, it is started, finished and
			// stopped so its end state is applied before the second starts.
			if (activeIndex == -1)
			{
				first.startWithTarget(currentTarget);
				first.update(1.0f);
				first.stop();
			}
			else if (activeIndex == 0)
			{
				first.update(1.0f);
				first.stop();
			}
		}
		else if (found == 0 && activeIndex == 1)
		{
			// Time went backwards into the first half, so the second action is reset to its start
			// and stopped.
			second.update(0);
			second.stop();
		}
		
		// A finished, still-active child is not updated again.
		if (found == activeIndex && action.isDone())
		{
	        super.update(time);
		}
		else
		{
			// start the action when switching to it
			if (found != activeIndex)
			{
				action.startWithTarget(currentTarget);
			}
			
			action.update(new_t);
			activeIndex = found;

			super.update(time);
		}
	}

	@Override
	public Action copy()
	{
		return sequence(first.copy(), second.copy());
	}

	@Override
	public Action reverse2()
	{
		return sequence(second.reverse2(), first.reverse2());
	}

	protected boolean init(Action actionOne, Action actionTwo)
	{
		if (actionOne == null || actionTwo == null)
		{
			throw new UIException("Actions must be non-nil.");
		}
		
		// Total duration is the sum of both children.
		float d = actionOne.getDuration() + actionTwo.getDuration();
		boolean ret = super.initWithDuration(d);
		if (ret)
		{
			first = actionOne;
			actionOne.addRef();
			
			second = actionTwo;
			actionTwo.addRef();
		}
		
		return ret;
	}
}
