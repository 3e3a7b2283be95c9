/*
 * Base two-node transition driven by a signed progress value supplied from outside. start records
 * the nodes and their positions and notifies listeners. Each update records the direction from the
 * first nonzero value, stores the time and notifies listeners. finish restores the saved
 * positions, notifies onEnd, then clears the nodes and the direction. Subclasses move the nodes in
 * update and call super.update last, so listeners see the nodes already moved.
 */
package com.milarix.uiengine.barrels;

import com.badlogic.gdx.utils.Disposable;
import com.milarix.uiengine.nodes.Node;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 转场动画， 2个场景切换
 */
public class BarrelAction implements Disposable {

	/**
	 * The last progress passed to update, stored by fireUpdate.
	 */
	protected float time;					// 时间步长
	protected Node startOutNode;			// 出场面板
	/**
	 * outNode and inNode are cleared by finish; startOutNode and startInNode only by dispose.
	 */
	protected Node outNode;
	protected Node startInNode;				// 入场面板
	
	protected Node inNode;
	
	protected boolean running;
	
	/**
	 * Static, so setDynamic changes it for every instance at once.
	 */
	protected static boolean dynamic = false;
	public float getTime() {
		return time;
	}
	public Node getOutNode() {
		return outNode;
	}
	public Node getInNode() {
		return inNode;
	}
	
	/**
	 * Listeners are kept in insertion order and notified in that order; addListener rejects null
	 * and any listener equal to one already present.
	 */
	protected final ArrayList<BarrelListener> listeners = new ArrayList<BarrelListener>(4);

	/**
	 * Captured in start and written back in finish; subclasses compute offsets from outPosition.
	 */
	protected final com.badlogic.gdx.math.Vector2 outPosition = new com.badlogic.gdx.math.Vector2();
	protected final com.badlogic.gdx.math.Vector2 inPosition = new com.badlogic.gdx.math.Vector2();

	protected boolean alpha = true;
	protected boolean visible = true;
	protected float alphaMax = 1.0f;
	protected float alphaMin = 0.0f;
	/**
	 * Computed in start as alphaMax - alphaMin: 1 - 0 = 1 by default, or 0.8 - 0.2 = 0.6 after
	 * applying a config with those bounds. applyConfig must run before start for range to reflect
	 * it.
	 */
	protected float range;
	
	protected boolean material = true;
	protected boolean scalable = true;
	protected boolean zoom = true;
	protected boolean scrollable = true;
	protected boolean rock = true;
	protected boolean interactive = true;
	
	protected int state = 0;
	
	//主要用于通知方向: 0 未定, 1 time > 0, -1 time < 0
	private int direction = 0;	
	
	/**
	 * 添加一个spacing用于出入场景偏移
	 */
	protected float spacing = 0f;		// 出入场景的间距
	
	public void addListener (final BarrelListener listener) {
		if (listener == null)
			return;
		for (BarrelListener l: listeners) {
			if (l.equals(listener)) return;
		}
		listeners.add(listener);
	}

	public boolean getMaterial() {
		return material;
	}
	
	public boolean getScalable() {
		return scalable;
	}
	
	public boolean getRock() {
		return rock;
	}
	
	public void setRock (boolean mRockable) {
		rock = mRockable; 
	}
	
	public boolean getInteractive() {
		return interactive;
	}
	
	public int getDirection() {
		return direction;
	}
	
	public void setDirection(final int newDirection) {
		direction = newDirection;
	}
	
	/**
	 * @param dynamic the dynamic to set
	 */
	public static void setDynamic(boolean dynamic) {
		BarrelAction.dynamic = dynamic;
	}
	
	public void setSpacing (float newSpacing) {
		spacing = newSpacing;
	}
	
	public float getSpacing() {
		return spacing;
	}

	@Override
	public void dispose() {
		startInNode = null;
		startOutNode = null;
	}

	/**
	 * outTarget must be non-null, since its position is read; inTarget may be null.
	 */
	public void start (Node outTarget, Node inTarget) {
        running = true;
        time = 0;
        startOutNode = outTarget;
        outNode = outTarget;
        startInNode = inTarget;
        inNode = inTarget;
        
		range = alphaMax - alphaMin;
        
        outPosition.set(outTarget.getX(), outTarget.getY());
        if (inTarget != null) {
        	inPosition.set(inTarget.getX(), inTarget.getY());
        }
        fireStart();
	}
	
	public void finish () {
		// finish must follow start, because outNode is nulled at its end.
		outNode.setPosition(outPosition.x, outPosition.y);
		if (inNode != null) {
			inNode.setPosition(inPosition.x, inPosition.y);
		}
		
		// onEnd fires before the nodes are cleared, so listeners can still read getOutNode and
		// getInNode.
		fireEnd();
		inNode = null;
		outNode = null;
		// Reset so the next run records its direction afresh.
		direction = 0;
		
        running = false;
	}
	
	public void stop(){
		finish();
	}
	
	public void update (float time) {
		// save direction when started.
		if (direction == 0) {
			// For updates 0, 0.3, -0.2 the direction stays undecided at 0, becomes 1 at 0.3, and
			// keeps 1 at -0.2.
			if (time > 0) direction = 1;
			else if (time < 0) direction = -1;
		}
		
		fireUpdate(time);
	}

	/**
	 * Also true before any start, since running starts false.
	 */
	public boolean isFinished() {
		return this.running != true;
	}

	protected void fireStart () {
		
		if (listeners.size() > 0)
		for (BarrelListener listener : listeners) {
			listener.onStart(this);
		}
	}

	protected void fireEnd () {
		if (listeners.size() > 0)
		for (BarrelListener listener : listeners) {
			listener.onEnd(this);
		}
	}

	protected void fireUpdate (float t) {
		time = t;
		
		if (listeners.size() > 0)
		for (BarrelListener listener : listeners) {
			listener.onUpdate(this, t);
		}
	}

	/**
	 * Copies the alpha settings, material, rock and zoom; scalable, scrollable, interactive and
	 * visible keep their current values.
	 */
	public void applyConfig(BarrelConfig property) {
		this.alpha = property.getAlpha();
		this.alphaMax = property.getAlphaMax();
		this.alphaMin = property.getAlphaMin();
		this.material = property.getMaterial();
		this.rock = property.getRock();
		this.zoom = property.getZoom();
	}
	
	public interface BarrelListener {
		public void onStart (BarrelAction barrel);
		
		public void onUpdate (BarrelAction barrel, float time);
		
		public void onEnd (BarrelAction barrel);
	}
	/**
	 * No-op implementation, so a listener can override only the callbacks it needs.
	 */
	public static class BarrelListenerAdapter implements BarrelListener {
		@Override
		public void onStart (BarrelAction barrel) {}
		@Override
		public void onUpdate (BarrelAction barrel, float time) {}
		@Override
		public void onEnd (BarrelAction barrel) {}
	}
}
