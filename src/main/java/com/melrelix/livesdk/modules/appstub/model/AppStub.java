/*
 * Wraps one AppInfo reference in a serializable holder. The app is stored and returned as is, and
 * it is null after the empty constructor.
 */
package com.melrelix.livesdk.modules.appstub.model;

import com.melrelix.livesdk.modules.app.AppInfo;
import java.io.Serializable;

/**
 * An app stub: an app that the launcher shows before it is installed.
 */
public class AppStub implements Serializable {

	private AppInfo app;

	public AppInfo getApp() {
		return app;
	}

	public void setApp(AppInfo app) {
		this.app = app;
	}

	public AppStub() {
	}

	public AppStub(AppInfo app) {
		this.app = app;
	}
}
