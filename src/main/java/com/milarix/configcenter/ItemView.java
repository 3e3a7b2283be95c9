/*
 * A touchable view that stacks two image nodes at its centre and shows one at a time. setSrc
 * detaches any previous pair before adding the new one, and every layout goes back to the normal
 * image.
 */
package com.milarix.configcenter;

import com.milarix.uiengine.nodes.InputView;
import com.milarix.uiengine.nodes.Node;

/**
 * Two-state button of the config center's first tab (apps or widgets): shows its normal or its
 * selected image.
 */
public class ItemView extends InputView {

	private Node normal;
	private Node selected;

	public ItemView() {
		// Touch is turned on so the view receives input like a button.
		enableTouch();
	}

	public void setSrc(Node normal, Node selected) {
		// The old images are detached first so that repeated setSrc calls don't pile up nodes.
		if (this.normal != null) {
			this.normal.removeFromParent();
		}
		if (this.selected != null) {
			this.selected.removeFromParent();
		}
		this.normal = normal;
		this.selected = selected;
		addChild(normal);
		addChild(selected);
		layoutChildren();
	}

	/**
	 * Centres both images and shows the normal one.
	 */
	public void layoutChildren() {
		if (normal != null) {
			// Positions are taken from the current size, so layoutChildren has to run again after
			// a resize to keep both images centred.
			normal.setPosition(getWidth() / 2, getHeight() / 2);
		}
		if (selected != null) {
			selected.setPosition(getWidth() / 2, getHeight() / 2);
		}
		// Every layout resets the selection, so a selected item shows its normal image again after
		// being laid out.
		deselect();
	}

	public void select() {
		if (normal != null) {
			normal.setVisible(false);
		}
		if (selected != null) {
			selected.setVisible(true);
		}
	}

	public void deselect() {
		if (normal != null) {
			normal.setVisible(true);
		}
		if (selected != null) {
			selected.setVisible(false);
		}
	}
}
