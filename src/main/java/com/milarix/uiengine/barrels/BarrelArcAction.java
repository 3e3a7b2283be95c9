/*
 * Transition that swings the outgoing node sideways by twice its width, along a vertical arc,
 * while rotating it by up to 180 degrees. The incoming node starts twice a width away on the
 * opposite side and travels back to the starting position. Both positions dip by arcHeight times
 * the sine of 180 times the progress.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.math.MathUtils;
import com.milarix.uiengine.nodes.Node;

public class BarrelArcAction extends BarrelAction {	
	private float width;		// 场景的宽度
	private float height;		// 场景的高度
	
	private float arcHeight;	// 旋转半径
	
	// 进场场景是否已设置初始位置
	private boolean initialized = false;  
	
	@Override
	public void start(Node outTarget, Node inTarget) {
		width = outTarget.getWidth();
		height = outTarget.getHeight();
		
		// For a 300 by 600 node this gives 100; a node wider than it is tall gives a negative
		// value, which flips the arc.
		arcHeight = (height - width) / 3;	
		super.start(outTarget, inTarget);
	}
	
	@Override
	public void finish () {
		outNode.setPosition(outPosition);
		outNode.setRotation(0.0f);
		if (inNode != null) {
			inNode.setPosition(inPosition);
			inNode.setRotation(0.0f);
		}
		
		// Cleared so the next run places the incoming node again on its first update.
		initialized = false;
		super.finish();
	}
	
	@Override
	public void update(float time) {
		// Example with width 300 and time 0.5: xCurDis is 600, the outgoing x becomes outX + 300
		// and the incoming x becomes outX - 300. The first update with an in node only places it
		// the full 600 away, without the arc.
		final float xDis = width * 2;
		final float xCurDis = xDis * Math.signum(time);
		if (inNode != null) {
			if (!initialized) {
				inNode.setPosition(outPosition.x - xCurDis  , outPosition.y);
				initialized = true;
			}
			else {
				// Vertical offset follows MathUtils.sinDeg of 180*time, zero at time 0 and at plus or minus 1.
				inNode.setPosition(outPosition.x - xCurDis * (1 - Math.abs(time)), outPosition.y - arcHeight * Math.signum(time) * MathUtils.sinDeg(180.0f * time));
			}
			// Rotation is -180 at time 0 and 0 at time 1; at time -1 it is -360.
			inNode.setRotation(-180.0f * (1 - time));
			
		}
		outNode.setPosition(outPosition.x + width * 2 * time, outPosition.y - arcHeight * Math.signum(time) * MathUtils.sinDeg(180.0f * time));
		outNode.setRotation(180.0f * time);
		
		super.update(time);
	}
}
