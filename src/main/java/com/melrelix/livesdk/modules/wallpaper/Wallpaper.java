/*
 * Holds one wallpaper entry as a serializable bean. It is built either empty, for setters to fill,
 * or from a TWallpaperResource record. The resource constructor copies the remote metadata and
 * URLs, then works out local file paths for the icon, full image and preview under a storage root
 * taken from the Context. After construction it is plain getter and setter access, with toString
 * printing most fields for logging.
 */
package com.melrelix.livesdk.modules.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.nq.interfaces.launcher.TWallpaperResource;
import com.melrelix.livesdk.utils.StorageUtils;
import com.melrelix.livesdk.utils.StringUtils;

import java.io.Serializable;

public class Wallpaper implements Serializable {

	private String id;
	private int type;
	private String author;
	private String version;
	private String source;
	private long size;
	private String iconUrl;
	private String wallpaperUrl;
	private long downloadNum;
	private long updateTime;
	private long localTime;
	private String iconPath;
	private String wallpaperPath;
	private String name;
	private int sourceType;
	private String previewUrl; // preview wallpaper
	private String previewPath;
	/**
	 * Copied from the resource, but unlike the other URLs it never gets a local path.
	 */
	private String dailyIcon;
	
	public Wallpaper() {
		super();
	}
	
	/**
	 * With a null res every field keeps its default of null or zero. updateTime, localTime and
	 * sourceType are never set here, so callers must fill them through setters afterwards.
	 */
	public Wallpaper(TWallpaperResource res, Context context) {
		super();
		if (res != null) {
			setId(StringUtils.nullToEmpty(res.getResourceId()));
			setName(res.getName());
			setType(res.getType());
			setAuthor(StringUtils.nullToEmpty(res.getAuthor()));
			setVersion(StringUtils.nullToEmpty(res.getVersion()));
			setSource(StringUtils.nullToEmpty(res.getSource()));
			setSize(res.getSize());
			setDownloadNum(res.getDownloadNum());
			setIconUrl(StringUtils.nullToEmpty(res.getIcon()));
			setWallpaperUrl(StringUtils.nullToEmpty(res.getPicture()));
			setPreviewUrl(StringUtils.nullToEmpty(res.getPreviewPicture()));
			setDailyIcon(StringUtils.nullToEmpty(res.getDailyIcon()));
			
			// The storage root prefers the SD card path and falls back to internal storage only
			// when that call returns null. All three derived paths share this root.
			String basePath = StorageUtils.getSDCardPath(context);
			if (basePath == null) {
				basePath = StorageUtils.getInternalStoragePath(context);
			}
			
			// A path is derived only for a non-empty URL, since TextUtils.isEmpty treats both null
			// and "" as empty; otherwise the path field stays null. With root R and id 42, the
			// icon lands at R/LiveStore/wallpaper/42_icon plus the extension
			// StringUtils.getImageExtension gives for the icon URL.
			if (!TextUtils.isEmpty(getIconUrl())) {
				String iconPath = basePath + "/LiveStore/wallpaper/";
				setIconPath(iconPath + getId() + "_icon" + StringUtils.getImageExtension(getIconUrl()));
			}
			
			// The full image uses the bare id as its file name. The _icon and _preview suffixes
			// are what keep the three files apart in the same folder.
			if (!TextUtils.isEmpty(getWallpaperUrl())) {
				String wallPaperPathPre = basePath + "/LiveStore/wallpaper/";
				setWallpaperPath(wallPaperPathPre + getId() + StringUtils.getImageExtension(getWallpaperUrl()));
			}
			
			// Same pattern for the preview, e.g. R/LiveStore/wallpaper/42_preview plus the preview
			// URL's extension.
			if (!TextUtils.isEmpty(getPreviewUrl())) {
				String previewPathPre = basePath + "/LiveStore/wallpaper/";
				setPreviewPath(previewPathPre + getId() + "_preview" + StringUtils.getImageExtension(getPreviewUrl()));
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getWallpaperUrl() {
		return wallpaperUrl;
	}

	public void setWallpaperUrl(String wallpaperUrl) {
		this.wallpaperUrl = wallpaperUrl;
	}

	public long getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(long downloadNum) {
		this.downloadNum = downloadNum;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getLocalTime() {
		return localTime;
	}

	public void setLocalTime(long localTime) {
		this.localTime = localTime;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	
	public String getWallpaperPath() {
		return wallpaperPath;
	}

	public void setWallpaperPath(String wallpaperPath) {
		this.wallpaperPath = wallpaperPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public String getPreviewPath() {
		return previewPath;
	}

	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public String getDailyIcon() {
		return dailyIcon;
	}

	public void setDailyIcon(String dailyIcon) {
		this.dailyIcon = dailyIcon;
	}

	/**
	 * Labels differ from field names, e.g. downloadNum prints as longDownloadCount, which matters
	 * when searching logs.
	 */
	@Override
	public String toString() {
		return "Wallpaper [strId=" + id + ", intSourceType=" + sourceType
				+ ", intType=" + type + ", strAuthor=" + author + ", strName="
				+ name + ", strVersion=" + version + ", strSource=" + source
				+ ", longSize=" + size + ", longDownloadCount=" + downloadNum
				+ ", strIconUrl=" + iconUrl + ", strWallpaperUrl="
				+ wallpaperUrl + ", strIconPath=" + iconPath
				+ ", strWallpaperPath=" + wallpaperPath + ", longUpdateTime="
				+ updateTime + ", longLocalTime=" + localTime + ", preViewUrl="
				+ previewUrl + ", dailyIcon=" + dailyIcon + "]";
	}

}
