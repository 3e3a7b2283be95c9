/*
 * Reuses PackageResourceLoader unchanged and overrides only the two array names that init and
 * hasResources look up.
 */
package com.milarix.launcherframework.resources.processor;

/**
 * Package resource loader for go themes, whose icon map uses the go_ arrays.
 */
public class GoThemeResourceLoader extends PackageResourceLoader {

	@Override
	protected String componentArray() {
		return "go_icon_packgeandclass_names";
	}

	@Override
	protected String imageArray() {
		return "go_icon_imgnames";
	}
}
