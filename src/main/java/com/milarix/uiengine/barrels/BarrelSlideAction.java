/*
 * Transition that slides the outgoing node by its width, or by its height when vertical, plus gap,
 * scaled by the progress. The incoming node stays glued to it on the trailing side. The spacing is
 * kept in gap and not in the base class field.
 */
package com.milarix.uiengine.barrels;

import com.milarix.uiengine.nodes.Node;

public class BarrelSlideAction extends BarrelAction {	
	/**
	 * False by default, which gives a horizontal slide.
	 */
	protected boolean vertical;
	
	protected float gap;		// 间距
	
	public BarrelSlideAction() {}
	
	public BarrelSlideAction(float spacing) {
		gap = spacing;
	}
	
	@Override
	public void setSpacing (float spacing) {
		gap = spacing;
	}
	
	@Override
	public float getSpacing() {
		return gap;
	}
	
	@Override
	public void start(Node outTarget, Node inTarget) {
		// Passing the same node for both sides makes the incoming node null, so only one node
		// moves.
		super.start(outTarget, outTarget == inTarget ? null : inTarget);
	}
	
	
	@Override
	public void update(float time) {
		if (vertical) {
			// With height 400, gap 20 and time 0.5, the outgoing y is y0 + 210 and the incoming y
			// is 420 below that.
			outNode.setY(outPosition.y  + (outNode.getHeight() + gap) * time);
			if (inNode != null) {
				inNode.setY(outNode.getY() - (inNode.getHeight() + gap) * Math.signum(time));
			}
		}
		else {
			outNode.setX(outPosition.x + (outNode.getWidth() + gap) * time);
			if (inNode != null) {
				inNode.setX(outNode.getX() - (inNode.getWidth() + gap) * Math.signum(time));
			}
		}
		super.update(time);
	}
}
