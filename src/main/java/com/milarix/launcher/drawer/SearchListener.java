/*
 * Extends the text field's listener, so implementers also get its text edit callbacks, along with
 * hide start and end and a request to clear the search.
 */
package com.milarix.launcher.drawer;

/**
 * Told when the app bar's search (the drawer's hide mode, which filters the apps) opens, is
 * cleared and is left, and of the edits in its text field.
 */
public interface SearchListener extends com.milarix.uiengine.widgets.textlabels.TextField.TextFieldListener {

	void onHideStart();

	void onHideEnd();

	void clearSearch();
}
