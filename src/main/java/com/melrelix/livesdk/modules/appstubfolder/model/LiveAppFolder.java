/*
 * A serializable bean for a folder: its id, name, two icon strings, a list of AppStub entries and
 * a flag. The accessors store and return values unchanged, with no validation or copying.
 */
package com.melrelix.livesdk.modules.appstubfolder.model;

import com.melrelix.livesdk.modules.appstub.model.AppStub;
import java.io.Serializable;
import java.util.List;

/**
 * A folder of app stubs that the server gives the launcher.
 */
public class LiveAppFolder implements Serializable {

	private long id;
	private String name;
	private String iconUrl;
	private String iconPath;
	/**
	 * Returned by reference, so a caller editing the list changes the folder. It is null until
	 * set, and its runtime class must be serializable for the folder to serialize.
	 */
	private List<AppStub> appStubs;
	private boolean showRed;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public List<AppStub> getAppStubs() {
		return appStubs;
	}

	public void setAppStubs(List<AppStub> appStubs) {
		this.appStubs = appStubs;
	}

	public boolean isShowRed() {
		return showRed;
	}

	public void setShowRed(boolean showRed) {
		this.showRed = showRed;
	}
}
