/*
 * Runs the same tiled fade as UITransitionFadeTR, but builds its grid action with GridTileReverse,
 * so only the tile effect differs.
 */
package com.milarix.uiengine.transitions;

import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.grid.GridTileReverse;

/**
 * 反向淡入淡出转换
 * 与{@link UITransitionFadeTR UITransitionFadeTR}相反 
 */
public class UITransitionFadeBL extends UITransitionFadeTR {
	
	@Override
	protected IntervalAction createGridAction(int gridx, int gridy) {
		return GridTileReverse.create(duration, gridx, gridy);
	}
}
