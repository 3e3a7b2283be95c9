/*
 * Makes each non-null node transparent and fades it in over the given duration. With type 2, the
 * node first shrinks to 0.8, and a Spawn runs the fade and the scale back to 1 together so both
 * end at the same moment.
 */
package com.milarix.launcher.unlockaction;

import com.milarix.uiengine.actions.interval.FadeIn;
import com.milarix.uiengine.actions.interval.ScaleTo;
import com.milarix.uiengine.actions.interval.Spawn;
import com.milarix.uiengine.nodes.Node;

/**
 * Brings the home screen in when the device is unlocked: the page, its indicator and the hotseat
 * fade in, and with type 2 they also grow from 80% to full size.
 */
public class UnlockAnimation {

	public static void play(float duration, int type, Node... nodes) {
		for (Node node : nodes) {
			if (node == null) {
				continue;
			}
			// Opacity is cleared before the action starts so the node doesn't show at full opacity
			// for a frame.
			node.setOpacity(0);
			if (type == 2) {
				node.setScale(0.8f);
				node.runAction(Spawn.spawn(FadeIn.create(duration), ScaleTo.scaleTo(duration, 1)));
			} else {
				node.runAction(FadeIn.create(duration));
			}
		}
	}
}
