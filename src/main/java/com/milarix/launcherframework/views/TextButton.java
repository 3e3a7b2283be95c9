/*
 * A Button whose optional name is set at construction, so buttons can be told apart.
 */
package com.milarix.launcherframework.views;

/**
 * A button that shows a text (see Button.setText); the name given identifies it to click listeners.
 */
public class TextButton extends Button {

	public TextButton() {
	}

	public TextButton(String name) {
		setName(name);
	}
}
