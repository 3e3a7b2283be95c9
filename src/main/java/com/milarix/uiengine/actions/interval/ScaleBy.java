package com.milarix.uiengine.actions.interval;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.nodes.Node;

/**
 * Scales a Node object by a zoom factor by modifying it's scale attribute.
 * 
 * @see ScaleTo
 */
public class ScaleBy extends ScaleTo
{
	/**
	 * Create a new ScaleBy action with duration and scale.
	 * 
	 * @param duration The time of action.
	 * @param scale The scale value of action.
	 * @return The new ScaleBy action.
	 */
	public static ScaleBy scaleBy(float duration, float scale)
	{
		ScaleBy scaleBy = obtain(ScaleBy.class);
		scaleBy.init(duration, scale);
		return scaleBy;
	}

	/**
	 * Create a new ScaleBy action with duration and x axis scale and y axis scale.
	 * 
	 * @param duration The time of action.
	 * @param scalex The scale of x axis.
	 * @param scaley The scale of y axis.
	 * @return The new ScaleBy action.
	 */
	public static ScaleBy scaleBy(float duration, float scalex, float scaley)
	{
		ScaleBy scaleBy = obtain(ScaleBy.class);
		scaleBy.init(duration, scalex, scaley);
		return scaleBy;
	}

	@Override
	public void startWithTarget(Node target)
	{
		super.startWithTarget(target);
		// The end values are multipliers; start scale 2 with factor 1.5 gives delta 1 and a final
		// scale of 3.
		deltaScaleX = startScaleX * endScaleX - startScaleX;
		deltaScaleY = startScaleY * endScaleY - startScaleY;
	}

	@Override
	public Action copy()
	{
		return scaleBy(duration, endScaleX, endScaleY);
	}

	@Override
	public Action reverse2()
	{
		// Inverse factors undo the scaling; a factor of 0 would give infinity.
		return scaleBy(duration, 1 / endScaleX, 1 / endScaleY);
	}
}
