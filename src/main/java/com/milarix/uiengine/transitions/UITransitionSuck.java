/*
 * Plays a GridSuck distortion on one scene chosen by showIncoming: either the outgoing scene is
 * pulled in, or the incoming scene is hidden, then shown, then played with the reversed
 * distortion. amplitudeX and amplitudeY are passed straight to GridSuck. Each path ends by
 * disabling the grid, clearing it from the animated node and calling resetNodes to give the stage
 * to the incoming scene.
 */
package com.milarix.uiengine.transitions;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.grid.GridDisable;
import com.milarix.uiengine.actions.grid.GridSuck;
import com.milarix.uiengine.actions.instant.Show;
import com.milarix.uiengine.actions.interval.Reverse;
import com.milarix.uiengine.actions.interval.Sequence2;

/**
 * 被吸收动画转换
 */
public class UITransitionSuck extends UITransition {
	protected boolean showIncoming;

	protected float amplitudeX;
	protected float amplitudeY;

	@Override
	public void onEnter() {
		super.onEnter();

		int gride_x = 0;
		int gride_y = 0;
		int width_total = Gdx.graphics.getWidth();
		int height_total = Gdx.graphics.getHeight();

		boolean isLandScape = width_total > height_total;
		// The longer axis gets 16 cells: 1920x1080 uses 16x12 and 1080x1920 uses 12x16.
		if (isLandScape) {
			gride_x = 16;
			gride_y = 12;
		} else {
			gride_x = 12;
			gride_y = 16;
		}

		IntervalAction suckAction = createGridAction(gride_x, gride_y);
		final GridDisable gridStopAciton = GridDisable.create();

		if (!showIncoming) {// outgoing suck action
			final Sequence2 sequenceAction = Sequence2.sequence(suckAction, gridStopAciton);

			sequenceAction.addListener(new Action.NoOpActionListener() {
				@Override
				public void onActionStop(Action action) {
					sequenceAction.getTarget().setGrid(null);
					resetNodes();
				}
			});

			outgoingNode.runAction(sequenceAction);
		} else {// incoming suck action
			// Kept hidden until Show runs at the start of the sequence.
			incomingNode.setVisible(false);
			Show showAction = Show.create();
			final Sequence2 sequenceAction = Sequence2.sequence(showAction, suckAction, gridStopAciton);

			sequenceAction.addListener(new Action.NoOpActionListener() {
				@Override
				public void onActionStop(Action action) {
					sequenceAction.getTarget().setGrid(null);
					resetNodes();
				}
			});

			incomingNode.runAction(sequenceAction);
		}
	}

	protected IntervalAction createGridAction(int gridx, int gridy) {
		IntervalAction action = GridSuck.create(duration, gridx, gridy, amplitudeX, amplitudeY);
		// Reversed for the incoming case so it plays as the inverse of the outgoing distortion.
		return (showIncoming ? Reverse.reverse(action) : action);
	}
}
