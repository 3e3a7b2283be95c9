/*
 * Extends AppInfo with game-folder fields stored as plain values. Several sit beside similar
 * inherited fields: appUrl beside apkUrl, downloadActionType beside downActionType, effect beside
 * effectId. The two sides are kept separately, and setting one never changes the other. The class
 * has only the implicit empty constructor, so instances start with every field at its default and
 * are filled by setters.
 */
package com.melrelix.livesdk.modules.gamefolder_v2.model;

import com.melrelix.livesdk.modules.app.AppInfo;

/**
 * An app of the game folder, as its table row stores it.
 */
public class GameFolderApp extends AppInfo {

	private String appId;
	private String appUrl;
	private String appPath;
	private int downloadActionType;
	private String shortIntro;
	private int effect;
	/**
	 * enable and fail are ints, not booleans, and this class gives their values no meaning.
	 */
	private int enable;
	private long showTime;
	private int showCount;
	private int fail;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public int getDownloadActionType() {
		return downloadActionType;
	}

	public void setDownloadActionType(int downloadActionType) {
		this.downloadActionType = downloadActionType;
	}

	public String getShortIntro() {
		return shortIntro;
	}

	public void setShortIntro(String shortIntro) {
		this.shortIntro = shortIntro;
	}

	public int getEffect() {
		return effect;
	}

	public void setEffect(int effect) {
		this.effect = effect;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public int getShowCount() {
		return showCount;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public int getFail() {
		return fail;
	}

	public void setFail(int fail) {
		this.fail = fail;
	}
}
