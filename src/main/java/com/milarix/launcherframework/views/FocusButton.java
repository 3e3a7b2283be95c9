/*
 * A Button built with both background forms at once, the second shown only while it is touched.
 */
package com.milarix.launcherframework.views;

import com.milarix.uiengine.nodes.Node;

/**
 * A button of two backgrounds: the normal one, and the focus one shown while it is touched.
 */
public class FocusButton extends Button {

	public FocusButton(Node normal, Node focus) {
		setBackground(normal, focus);
	}
}
