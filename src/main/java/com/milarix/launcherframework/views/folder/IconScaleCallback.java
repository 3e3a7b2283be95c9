package com.milarix.launcherframework.views.folder;

/**
 * Hooks for scaling an icon node in an animation: apply or restore a scale, save and reset it, and
 * report whether the animation completed.
 */
public interface IconScaleCallback
{
	void applyIconScale(float scale);
	void centerIconNode();
	void saveIconScale();
	void resetIconScale();
	void restoreIconScale(float scale);
	void onIconScaleFinished(boolean complete);
}
