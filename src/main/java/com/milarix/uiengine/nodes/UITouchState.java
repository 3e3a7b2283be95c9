/*
 * Holds one shared instance, created on the first getInstance call, whose dragging flag is set
 * through setDragging.
 */
package com.milarix.uiengine.nodes;

/**
 * The engine-wide touch state: whether a drag is under way.
 */
public final class UITouchState {
	private static UITouchState instance;

	private boolean dragging;

	private UITouchState() {
	}

	public static UITouchState getInstance() {
		if (instance == null) {
			instance = new UITouchState();
		}
		return instance;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}
}
