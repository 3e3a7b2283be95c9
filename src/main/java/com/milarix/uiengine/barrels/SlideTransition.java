/*
 * Moves the outgoing node right by its own width, or down by its height, plus a gap, in proportion
 * to a signed progress value. The incoming node is kept one node-size-plus-gap away, on the side
 * picked by the sign. The zoom and alpha flags add a depth push and a crossfade. start records
 * both z values so that finish can put them back and restore full alpha.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.graphics.Color;
import com.milarix.uiengine.nodes.Node;

public class SlideTransition extends BarrelAction {
	
	private final int zDepth = -500;
	
	private float spacing2 = 40.f;
	
	private boolean vertical = false;
	
	private float savedInZ = 0.f;
	private float savedOutZ = 0.f;
	
		
	public SlideTransition() {
		super();
		
	}
	
	@Override
	public float getSpacing() {
		return spacing2;
	}
		
	@Override
	public void setSpacing( float spacing ) {
		spacing2 = spacing;
	}
		
	@Override
	public void start(Node outTarget, Node inTarget) {
		
		// Passing the same node twice means there is no incoming node, so update skips the
		// incoming branch.
		if (outTarget == inTarget) {
			inTarget = null;
		}
		if (inTarget != null) {
			this.savedInZ = inTarget.getZ();
		}
		this.savedOutZ = outTarget.getZ();
		super.start(outTarget, inTarget);
		
	}
	
	@Override
	public void finish() {
		if ( inNode != null ) {
			Node incommingTarget = inNode;
			Color in = inNode.getColor();
			in.a = 1.0f;
			incommingTarget.setColor(in);
			incommingTarget.setZ(this.savedInZ);
		}
		Node outcommingTarget = outNode;
		Color out = outNode.getColor();
		out.a = 1.0f;
		outcommingTarget.setColor(out);
		outcommingTarget.setZ(this.savedOutZ);
		
		super.finish();
	}
	
	@Override
	public void update(float time) {
		if (inNode != outNode) {
			if ( vertical ) {
				outNode.setY( outPosition.y - (outNode.getHeight() + spacing2) * time );
			} else {
				// With width 200, spacing 40 and time 0.5, the outgoing node sits 120 right of its
				// start and the incoming one 240 left of it.
				outNode.setX( outPosition.x + (outNode.getWidth() + spacing2)* time );
			}
			if (zoom) {
				outNode.setZ( Math.abs(time) * zDepth );
			}
			if (alpha) {
				Color outColor = outNode.getColor();
				outColor.a = alphaMax - Math.abs(time) * range;
				outNode.setColor(outColor);
			}
		}
		
		if ( inNode != null ) {
			
			if ( vertical ) {
				inNode.setY(  outNode.getY() + (inNode.getHeight() + spacing2) * Math.signum(time) );
				inNode.setX( outNode.getX() );
			} else {
				inNode.setX( outNode.getX() - ( inNode.getWidth() + spacing2)* Math.signum(time) );
				inNode.setY(outNode.getY());
			}
			
			if (zoom) {
				inNode.setZ( (1-Math.abs(time)) * zDepth );
			}
			if (alpha) {
				Color InColor = inNode.getColor();
				InColor.a = alphaMin + Math.abs(time) * range;
				inNode.setColor(InColor);
			}
		}
		
		super.update(time);
	}


}
