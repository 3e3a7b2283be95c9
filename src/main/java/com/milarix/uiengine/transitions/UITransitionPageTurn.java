/*
 * Runs a GridFallingWaves page-turn effect on one scene chosen by showIncoming: either the
 * outgoing scene animates away, or the incoming scene is hidden, then shown, then played with the
 * reversed effect. Both branches end with GridDisable, clearing the grid from the animated node
 * and calling resetNodes, which hands the stage to the incoming scene. Unlike the base class,
 * onRender only draws the two scenes and does not call super.onRender.
 */
package com.milarix.uiengine.transitions;

import com.badlogic.gdx.Gdx;
import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.base.IntervalAction;
import com.milarix.uiengine.actions.grid.GridDisable;
import com.milarix.uiengine.actions.grid.GridFallingWaves;
import com.milarix.uiengine.actions.instant.Show;
import com.milarix.uiengine.actions.interval.Reverse;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.graphics.SpriteBatch;

public class UITransitionPageTurn extends UITransition {
	protected boolean showIncoming;

	@Override
	public void onEnter() {
		super.onEnter();

		int gride_x = 0;
		int gride_y = 0;
		int width_total = Gdx.graphics.getWidth();
		int height_total = Gdx.graphics.getHeight();

		boolean isLandScape = width_total > height_total;
		// Landscape gets a 16x12 grid and portrait a 12x16 grid; a square screen takes the
		// portrait branch because width must be strictly greater than height.
		if (isLandScape) {
			gride_x = 16;
			gride_y = 12;
		} else {
			gride_x = 12;
			gride_y = 16;
		}

		IntervalAction pageTurnAction = createGridAction(gride_x, gride_y);
		final GridDisable gridStopAciton = GridDisable.create();

		if (!showIncoming) {// outgoing page turn action
			final Sequence2 sequenceAction = Sequence2.sequence(pageTurnAction, gridStopAciton);
			
			sequenceAction.addListener(new Action.NoOpActionListener() {
				
				@Override
				public void onActionStop(Action action) {
					sequenceAction.getTarget().setGrid(null);
					resetNodes();
				}
			});
			
			outgoingNode.runAction(sequenceAction);
		} else {// incoming page turn action
			// Hidden until the Show action at the head of the sequence runs, so the incoming scene
			// does not appear before its effect starts.
			incomingNode.setVisible(false);
			Show showAction = Show.create();
			final Sequence2 sequenceAction = Sequence2.sequence(showAction, pageTurnAction,
					gridStopAciton);
			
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

	@Override
	public void onRender(SpriteBatch spriteBatch) {
		if (reversed) {
			outgoingNode.visit(spriteBatch);
			incomingNode.visit(spriteBatch);
		} else {
			incomingNode.visit(spriteBatch);
			outgoingNode.visit(spriteBatch);
		}
	}

	protected IntervalAction createGridAction(int gridx, int gridy) {
		IntervalAction action = GridFallingWaves.create(duration, gridx, gridy);
		// For the incoming case the same wave plays backwards.
		return (showIncoming ? Reverse.reverse(action) : action);
	}
}
