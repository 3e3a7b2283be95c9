/*
 * Holds a topic's metadata and its themes, built either through setters or from a TTopicResource.
 * The converting constructor copies the remote fields, turning null strings into empty ones. It
 * converts every nested theme resource into a Theme with the same context. It then builds local
 * paths for the icon, daily icon and picture under LiveStore/wallpaper on the SD card, or on
 * internal storage when no SD card path is returned. Each nested Theme builds its own paths under
 * LiveStore/theme.
 */
package com.melrelix.livesdk.modules.theme;

import android.content.Context;
import android.text.TextUtils;

import com.nq.interfaces.launcher.TThemeResource;
import com.nq.interfaces.launcher.TTopicResource;
import com.melrelix.livesdk.utils.StorageUtils;
import com.melrelix.livesdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 专题类
 *
 */
public class Topic implements Serializable{
	/**
	 * 资源ID
	 */
	private String resId;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 专题缩略图地址
	 */
	private String icon;
	/**
	 * 每日主题icon
	 */
	private String dailyIcon;
	/**
	 * 专题图片地址
	 */
	private String picture;
	/**
	 * 专题最后更新时间
	 */
	private long lastPublishTime;
	/**
	 * 专题下主题列表
	 */
	private List<Theme> themes;
	/**
	 * 本地缩略图地址
	 */
	private String iconPath;
	/**
	 * 本地每日主题icon地址
	 */
	private String dailyIconPath;
	/**
	 * 本地图片地址
	 */
	private String picturePath;
	
	/**
	 * Leaves every field at its default, including a null themes list.
	 */
	public Topic() {
	}

	/**
	 * 初始化专题
	 */
	public Topic(TTopicResource topic, Context context) {
		// A null resource leaves the topic just like the no-argument one.
		if (topic != null) {
			setResId(StringUtils.nullToEmpty(topic.getResourceId()));
			setName(StringUtils.nullToEmpty(topic.getName()));
			setIcon(StringUtils.nullToEmpty(topic.icon));
			setDailyIcon(StringUtils.nullToEmpty(topic.dailyIcon));
			setPicture(StringUtils.nullToEmpty(topic.picture));
			setLastPublishTime(topic.lastPublishTime);
			
			List<TThemeResource> themes = topic.themes;
			// themes is always set to a list here, empty when the resource has none, so a topic
			// built from a non-null resource never returns null from getThemes.
			List<Theme> arrTheme = new ArrayList<Theme>();
			if (themes != null && themes.size() > 0) {
				for (TThemeResource theme : themes) {
					arrTheme.add(new Theme(theme, context));
				}
			}
			setThemes(arrTheme);
			String sdcardPath = StorageUtils.getSDCardPath(context);
			if (sdcardPath == null) {
				sdcardPath = StorageUtils.getInternalStoragePath(context);
			}
			if (!TextUtils.isEmpty(getIcon())) {
				String strImgPath = sdcardPath + "/LiveStore/wallpaper/";
				// The extension is the text from the last dot in the whole URL, so the URL must
				// contain a dot, since substring(-1) would throw; e.g. resId "7" and ".../p.png"
				// give "<base>/LiveStore/wallpaper/7_icon.png".
				setIconPath(strImgPath + getResId() + "_icon" + getIcon().substring(getIcon().lastIndexOf(".")));
			}
			if (!TextUtils.isEmpty(getDailyIcon())) {
				String strImgPath = sdcardPath + "/LiveStore/wallpaper/";
				// Unlike the icon and picture, the daily icon path has no suffix after the id, so
				// the same example gives "7.png".
				setDailyIconPath(strImgPath + getResId() + getDailyIcon().substring(getDailyIcon().lastIndexOf(".")));
			}
			if (!TextUtils.isEmpty(getPicture())) {
				String strImgPath = sdcardPath + "/LiveStore/wallpaper/";
				// The picture uses the _preview suffix, e.g. "7_preview.jpg".
				setPicturePath(strImgPath + getResId() + "_preview" + getPicture().substring(getPicture().lastIndexOf(".")));
			}
		}
	}
	
	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getDailyIcon() {
		return dailyIcon;
	}

	public void setDailyIcon(String dailyIcon) {
		this.dailyIcon = dailyIcon;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setLastPublishTime(long lastPublishTime) {
		this.lastPublishTime = lastPublishTime;
	}
	/**
	 * The wildcard return type lets callers read the Themes but not add to the list through this
	 * reference.
	 */
	public List<? extends Theme> getThemes() {
		return themes;
	}
	public void setThemes(List<Theme> themes) {
		this.themes = themes;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public void setDailyIconPath(String dailyIconPath) {
		this.dailyIconPath = dailyIconPath;
	}
	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}
	@Override
	public String toString() {
		return "Topic [resId=" + resId + ", name=" + name + ", icon=" + icon
				+ ", dailyIcon=" + dailyIcon + ", picture=" + picture
				+ ", lastPublishTime=" + lastPublishTime + ", themes=" + themes
				+ ", iconPath=" + iconPath + ", dailyIconPath=" + dailyIconPath
				+ ", picturePath=" + picturePath + "]";
	}
}
