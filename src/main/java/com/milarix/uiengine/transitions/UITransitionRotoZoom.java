/*
 * Spins and shrinks the outgoing scene while the incoming scene, started at scale 0.001, runs the
 * reverse2 form of the same sequence. The outgoing sequence is a half-duration spin of 720 degrees
 * combined with scaling by 0.001, followed by a half-duration delay, and its listener calls
 * resetNodes when it stops.
 */
package com.milarix.uiengine.transitions;

import com.milarix.uiengine.actions.base.Action;
import com.milarix.uiengine.actions.interval.DelayTime;
import com.milarix.uiengine.actions.interval.RotateBy;
import com.milarix.uiengine.actions.interval.ScaleBy;
import com.milarix.uiengine.actions.interval.Sequence2;
import com.milarix.uiengine.actions.interval.Spawn;

public class UITransitionRotoZoom extends UITransition {

	@Override
	public void onEnter() {
		super.onEnter();

		incomingNode.setScale(0.001f);
		outgoingNode.setScale(1f);

		// Centered anchors make scaling and rotation pivot around the middle of each scene.
		incomingNode.setAnchorPoint(0.5f, 0.5f);
		outgoingNode.setAnchorPoint(0.5f, 0.5f);

		Action scaleby = ScaleBy.scaleBy(duration / 2f, 0.001f);
		Action rotateby = RotateBy.rotateBy(duration / 2f, 720f);
		Spawn paralle = Spawn.spawn(scaleby, rotateby);

		DelayTime delay = DelayTime.create(duration / 2f);
		Sequence2 seq = Sequence2.sequence(paralle, delay);

		outgoingNode.runAction(seq);
		incomingNode.runAction(seq.reverse2());

		seq.addListener(new Action.NoOpActionListener() {
			@Override
			public void onActionStop(Action action) {
				resetNodes();
			}
		});
	}
}
