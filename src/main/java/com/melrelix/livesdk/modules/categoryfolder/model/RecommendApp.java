/*
 * Wraps one AppInfo that is fixed at construction. There is no setter, though the wrapped object
 * itself stays mutable.
 */
package com.melrelix.livesdk.modules.categoryfolder.model;

import com.melrelix.livesdk.modules.app.AppInfo;

/**
 * An app that the server recommends for a category folder.
 */
public class RecommendApp {

	private AppInfo app;

	public RecommendApp(AppInfo app) {
		this.app = app;
	}

	public AppInfo getApp() {
		return app;
	}
}
