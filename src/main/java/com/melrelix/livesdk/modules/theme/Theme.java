/*
 * Holds one theme's metadata, filled either through setters or from a TThemeResource, and works
 * out where its icon, previews and package file go on the device. The converting constructor
 * copies the remote fields, turning null strings into empty ones. It then picks a storage base,
 * the SD card or else internal storage. Each local path is built under LiveStore/theme from the
 * theme id plus an extension taken from the matching URL.
 */
package com.melrelix.livesdk.modules.theme;

import android.content.Context;
import android.text.TextUtils;

import com.nq.interfaces.launcher.TThemeResource;
import com.melrelix.livesdk.utils.StorageUtils;
import com.melrelix.livesdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题类
 */
public class Theme implements Serializable{
	/**
	 * 主题ID
	 */
	private String id;
	/**
	 * 来源方式
	 */
	private int sourceType;
	/**
	 * 主题名
	 */
	private String name;
	/**
	 * 作者
	 */
	private String author;
	/**
	 * 主题版本
	 */
	private String version;
	/**
	 * 主题来源
	 */
	private String source;
	/**
	 * 主题大小
	 */
	private long size;
	/**
	 * 主题下载数
	 */
	private long downloadCount;
	/**
	 * 主题缩略图地址
	 */
	private String iconUrl;
	/**
	 * 预览图地址
	 */
	private List<String> previewUrls;
	/**
	 * 主题包下载地址
	 */
	private String themeUrl;
	/**
	 * 缩略图存储本地地址
	 */
	private String iconPath;
	/**
	 * 预览图存储本地地址
	 */
	private List<String> previewPaths;
	/**
	 * 主题包存储本地地址
	 */
	private String themePath;
	/**
	 * 最后修改时间
	 */
	private long updateTime;
	/**
	 * 本地创建时间
	 */
	private long localTime;
	/**
	 * 每日主题icon
	 */
	private String dailyIcon;
	/**
	 * 主题积分
	 */
	private int consumePoints;
	/**
	 * 积分标志
	 */
	private int pointsFlag;
	
	
	/**
	 * Leaves every field at its Java default (null strings and lists, zero numbers), so callers
	 * must fill it through the setters.
	 */
	public Theme() {
	}
	
	/**
	 * 初始化主题
	 */
	public Theme(TThemeResource theme, Context context) {
		// A null resource yields a Theme just like the no-argument one; sourceType, updateTime and
		// localTime are never set here and stay 0 in any case.
		if (theme != null) {
			setId(StringUtils.nullToEmpty(theme.getResourceId()));
			setName(StringUtils.nullToEmpty(StringUtils.nullToEmpty(theme.getName())));
			setAuthor(StringUtils.nullToEmpty(StringUtils.nullToEmpty(theme.getAuthor())));
			setVersion(StringUtils.nullToEmpty(StringUtils.nullToEmpty(theme.getVersion())));
			setSource(StringUtils.nullToEmpty(StringUtils.nullToEmpty(theme.getSource())));
			setSize(theme.getSize());
			setDownloadCount(theme.getDownloadNum());
			setIconUrl(StringUtils.nullToEmpty(StringUtils.nullToEmpty(theme.getIcon())));
			// The list from getPicture is stored by reference, not copied, and may be null; the
			// preview path step below reads it back through getPreviewUrls.
			setPreviewUrls(theme.getPicture());
			setThemeUrl(StringUtils.nullToEmpty(StringUtils.nullToEmpty(theme.getDownloadUrl())));
			
			setDailyIcon(StringUtils.nullToEmpty(StringUtils.nullToEmpty(theme.getDailyIcon())));
			setConsumePoints(theme.getConsumePoints());
			setPointsFlag(theme.getPointsFlag());
			
			// Both storage lookups use the given context, and internal storage is used only when
			// the SD card path comes back null.
			String sdcardPath = StorageUtils.getSDCardPath(context);
			if (sdcardPath == null) {
				sdcardPath = StorageUtils.getInternalStoragePath(context);
			}

			// iconPath stays null without an icon URL; the id in the path is empty rather than
			// null when the resource had no id, since it went through nullToEmpty.
			if (!TextUtils.isEmpty(getIconUrl())) {
				String strImgPath = sdcardPath + "/LiveStore/theme/";
				setIconPath(strImgPath + getId() + "_icon" + StringUtils.getImageExtension(getIconUrl()));
			}
			// themePath stays null when there is no download URL.
			if (!TextUtils.isEmpty(getThemeUrl())) {
				String strPath = sdcardPath + "/LiveStore/theme/";
				// The package path keeps the text from the last dot of the URL's file name, or
				// nothing if it has none. For example, id "42"
				// and ".../a.zip" give "<base>/LiveStore/theme/42.zip".
				int dotIndex = getThemeUrl().lastIndexOf(".");
				// Checking the dot against the last slash ignores dots in folder names, e.g.
				// ".../v1.2/pkg" gives no extension and the path ends in just the id.
				String strExt = dotIndex > getThemeUrl().lastIndexOf("/") ? getThemeUrl().substring(dotIndex) : "";
				setThemePath(strPath + getId() + strExt);
			}
			List<String> arrPreviewUrl = getPreviewUrls();
			// previewPaths is only set when at least one preview URL exists; with a null or empty
			// list it stays null.
			if (arrPreviewUrl != null && arrPreviewUrl.size() > 0) {
				List<String> arrPreviewPath = new ArrayList<String>();
				String strPreviewPath = sdcardPath + "/LiveStore/theme/";
				for (int i = 0; i < arrPreviewUrl.size(); i++) {
					// Empty entries are skipped, but i still counts them, so the numbers follow
					// URL positions: ["a.jpg", "", "c.png"] gives _preview0 and _preview2, and
					// previewPaths can be shorter than previewUrls.
					if (!TextUtils.isEmpty(arrPreviewUrl.get(i))) {
						arrPreviewPath.add(strPreviewPath + getId() + "_preview" + i + StringUtils.getImageExtension(arrPreviewUrl.get(i)));
					}
				}
				setPreviewPaths(arrPreviewPath);
			}
		}
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public List<String> getPreviewUrls() {
		return previewUrls;
	}

	public void setPreviewUrls(List<String> previewUrls) {
		this.previewUrls = previewUrls;
	}

	public String getThemeUrl() {
		return themeUrl;
	}

	public void setThemeUrl(String themeUrl) {
		this.themeUrl = themeUrl;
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

	public long getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(long downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public List<String> getPreviewPaths() {
		return previewPaths;
	}

	public void setPreviewPaths(List<String> previewPaths) {
		this.previewPaths = previewPaths;
	}

	public String getThemePath() {
		return themePath;
	}

	public void setThemePath(String themePath) {
		this.themePath = themePath;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getDailyIcon() {
		return dailyIcon;
	}

	public void setDailyIcon(String dailyIcon) {
		this.dailyIcon = dailyIcon;
	}

	public int getConsumePoints() {
		return consumePoints;
	}

	public void setConsumePoints(int consumePoints) {
		this.consumePoints = consumePoints;
	}

	public int getPointsFlag() {
		return pointsFlag;
	}

	public void setPointsFlag(int pointsFlag) {
		this.pointsFlag = pointsFlag;
	}

	@Override
	public String toString() {
		// The labels use prefixed names such as strId and arrPreviewUrl that differ from the field
		// names; lists print through their own toString.
		return "Theme [strId=" + id + ", intSourceType=" + sourceType + 
				", strName=" + name + ", strAuthor=" + author + ", strVersion=" + version + 
				", strSource=" + source + ", longSize=" + size + ", longDownloadCount=" + downloadCount + 
				", strIconUrl=" + iconUrl + ", arrPreviewUrl=" + previewUrls + ", strThemeUrl=" + themeUrl + 
				", strIconPath=" + iconPath + ", arrPreviewPath=" + previewPaths + ", strThemePath=" + themePath + 
				", longUpdateTime=" + updateTime + ", longLocalTime=" + localTime + ", dailyIcon=" + dailyIcon + 
				", consumePoints=" + consumePoints + ", pointsflag=" + pointsFlag
				+ "]";
	}
}
