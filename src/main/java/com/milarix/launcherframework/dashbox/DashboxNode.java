/*
 * Copies the fields of a store AppInfo at construction and keeps the AppInfo itself. The
 * no-argument constructor leaves every field empty for setters to fill. Most fields have plain
 * getters and setters; size has only a getter, and the app comes only from the constructor.
 */
package com.milarix.launcherframework.dashbox;

import android.content.Intent;

import com.android.launcher.sdk10.ShortcutInfo;
import com.melrelix.livesdk.modules.app.AppInfo;

/**
 * A dash item on the desktop: the shortcut of an app stub that the live SDK offers for download.
 * It keeps the stub's store data, stored in the Shortcuts table by package name.
 */
public class DashboxNode extends ShortcutInfo {

	private AppInfo app;
	private String appUrl;
	private String categoryOne;
	private String categoryTwo;
	private String className;
	private String description;
	private String iconUrl;
	private long localTime;
	private String packageName;
	private float rate;
	private long size;
	private int sourceType;
	private String version;
	private String resId;

	public DashboxNode() {
	}

	/** Takes the stub's store data; the title is the app's name. */
	public DashboxNode(AppInfo app) {
		// Requires a non-null app, since every field is read from it.
		this.app = app;
		title = app.getName();
		packageName = app.getPackageName();
		description = app.getDescription();
		version = app.getVersion();
		size = app.getSize();
		categoryOne = app.getCategory1();
		categoryTwo = app.getCategory2();
		iconUrl = app.getIconUrl();
		// The download link comes from the app's APK URL.
		appUrl = app.getApkUrl();
		rate = app.getRate();
		// The source type is the app's type value.
		sourceType = app.getType();
		resId = app.getResourceId();
		// Stamps the time of creation in wall-clock milliseconds, not a time taken from the store
		// data.
		localTime = System.currentTimeMillis();
	}

	public AppInfo getApp() {
		return app;
	}

	/**
	 * Exposes the inherited intent field.
	 */
	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public String getAppName() {
		// Turns the inherited title into a String, or returns null while no title is set.
		return title != null ? title.toString() : null;
	}

	/**
	 * Returns the same resId as getResId.
	 */
	public String getResourceId() {
		return resId;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getCategoryOne() {
		return categoryOne;
	}

	public void setCategoryOne(String categoryOne) {
		this.categoryOne = categoryOne;
	}

	public String getCategoryTwo() {
		return categoryTwo;
	}

	public void setCategoryTwo(String categoryTwo) {
		this.categoryTwo = categoryTwo;
	}

	/** The class of the intent's component, else the one stored. */
	public String getClassName() {
		// A component in the intent takes priority over the stored className.
		if (intent != null && intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		return className;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getLocalTime() {
		return localTime;
	}

	public void setLocalTime(long localTime) {
		this.localTime = localTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	/**
	 * There is no setter, so the size only changes by building a new node from an AppInfo.
	 */
	public long getSize() {
		return size;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}
}
