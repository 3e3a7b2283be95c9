/*
 * Fades the outgoing scene out tile by tile over a grid sized to the screen, then disables the
 * grid, clears it and calls resetNodes to hand the stage to the incoming scene.
 */
package com.milarix.uiengine.transitions;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.grid.GridDisable;
import com.milarix.uiengine.actions.grid.GridTileBase;
import com.milarix.uiengine.actions.interval.Sequence2;

/**
 * 正向淡入淡出转换
 * 与{@link UITransitionFadeBL UITransitionFadeBL}相反 
 */
public class UITransitionFadeTR extends UITransition {
	
	@Override
	public void onEnter() {
		super.onEnter();

		float aspect = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
		// Rows stay at 16 and columns scale with aspect: 1280x720 gives an aspect near 1.78, so 16
		// * 1.78 truncates to 28 columns.
		int x = (int) (16 * aspect);
		int y = 16;

		IntervalAction action = createGridAction(x, y);
		IntervalAction easeAction = applyEase(action);
		
		final GridDisable gridStopAciton = GridDisable.create();
		final Sequence2 sequenceAction = Sequence2.sequence(easeAction, gridStopAciton);
		sequenceAction.addListener(new Action.NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				// The grid is removed from the node the sequence ran on, so it draws normally
				// again before the reset.
				sequenceAction.getTarget().setGrid(null);
				resetNodes();
			}
		});
		
		outgoingNode.runAction(sequenceAction);
	}
	
	/**
	 * Hook for subclasses to wrap the grid action in easing; by default the action is returned
	 * unchanged.
	 */
	public IntervalAction applyEase(IntervalAction action) {
		return action;
	}
	
	protected IntervalAction createGridAction(int gridx, int gridy) {
		return GridTileBase.create(duration, gridx, gridy);
	}
}
