/*
 * Adds one step to the launcher's view setup: once the base views exist, it asks the launcher to
 * add the engine's text-input view.
 */
package com.milarix.launcherframework.views;

/**
 * Launcher activity whose engine text fields can take keyboard input: the engine's EditText is
 * added to the content view before the GL view, so it lies under it and the GL view draws the text.
 */
public abstract class LFSupportEditTextLauncher extends LFLauncher {

	@Override
	protected void setupViews() {
		super.setupViews();
		addEditText(null);
	}
}
