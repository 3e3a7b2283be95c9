/*
 * Menu entry node, centred on its anchor, that tracks enabled and selected flags and passes itself
 * to an optional activation listener when activated. MenuView calls select, deselect and activate
 * in response to touches.
 */
package com.milarix.uiengine.widgets.menuview;

import com.milarix.uiengine.nodes.Node;

public class MenuItem extends Node {
	
	protected MenuView.ItemActivationListener listener;
	
	protected boolean enabled;
	protected boolean selected;
	
	public MenuItem() {
		this(null);
	}
	
	public MenuItem(MenuView.ItemActivationListener listener) {
		super();
		
		setAnchorPoint(0.5f, 0.5f);

		this.listener = listener;
		enabled = true;
		selected = false;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Select the item
	 */
	public void select() {
		selected = true;
	}
	/**
	 * Unselect the item
	 */
	public void deselect() {
		selected = false;
	}
	
	@Override
	public void dispose() {
		listener = null;
		
		super.dispose();
	}
	
	/**
	 * Nothing happens when the item is disabled or has no listener, so after dispose clears the
	 * listener, activation does nothing.
	 */
	public void activate() {
		if (enabled && listener != null) {
			listener.onItemActivated(this);
		}
	}
}
