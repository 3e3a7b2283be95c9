/*
 * Hooks for the start, end and scale progress of folder opening and closing.
 */
package com.milarix.launcherframework.views.folder;

public interface IconScaleCallback
{
	void onFolderOpenProgress(float scale);
	void onFolderOpenStart();
	void onFolderCloseStart();
	void onFolderCloseEnd();
	void onFolderCloseProgress(float scale);
	void onFolderOpenEnd(boolean complete);
}
