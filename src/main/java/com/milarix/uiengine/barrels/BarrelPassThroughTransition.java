/*
 * Adds no behaviour of its own: start, update and finish each pass straight through to
 * BarrelAction unchanged.
 */
package com.milarix.uiengine.barrels;

import com.milarix.uiengine.nodes.Node;

public class BarrelPassThroughTransition extends BarrelAction {
	@Override
	public void start(Node outTarget, Node inTarget) {
		super.start(outTarget, inTarget);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void update(float time) {
		super.update(time);
	}
}
