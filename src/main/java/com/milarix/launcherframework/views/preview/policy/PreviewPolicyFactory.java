/*
 * Maps the page preview policy number to a preview: 1 builds a WorkspacePreview on the scene, and
 * any other number returns null for callers to handle.
 */
package com.milarix.launcherframework.views.preview.policy;

import com.milarix.launcherframework.scene.LauncherScene;
import com.milarix.launcherframework.views.preview.BasePreView;
import com.milarix.launcherframework.views.preview.WorkspacePreview;

/**
 * Picks the page preview class by the "policy" number of the theme's page preview file.
 */
public class PreviewPolicyFactory {

	public static BasePreView create(LauncherScene scene, int policy) {
		return policy == 1 ? new WorkspacePreview(scene) : null;
	}
}
