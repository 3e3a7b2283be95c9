/*
 * Holds one app's data as a plain serializable bean. Every field has a getter and setter that
 * store or return the value as is, with no checks or copies. An instance is filled either field by
 * field after the no-argument constructor, or in one call from a TAppResource through
 * AppResourceMapper.fillFromResource. Because it is Serializable, lists of it, such as Banner
 * subclasses, can be written to files and read back with Java object streams.
 */
package com.melrelix.livesdk.modules.app;

import android.content.Context;
import com.nq.interfaces.launcher.TAppResource;
import java.io.Serializable;
import java.util.List;

/**
 * 应用信息: one app from the server, with the local paths of its files under LiveStore/app.
 */
public class AppInfo implements Serializable {

	/**
	 * Fields that are never set keep Java defaults: null for strings and lists, 0 for numbers.
	 * Every field, including the runtime class of each list, must be serializable, or writing an
	 * instance with ObjectOutputStream throws NotSerializableException.
	 */
	private String resourceId;
	private String name;
	private String packageName;
	private String description;
	private String developers;
	private String version;
	private long updateTime;
	private long size;
	private String category1;
	private String category2;
	/**
	 * Kept apart from iconPath. Nothing here ties the two, so setting one leaves the other
	 * unchanged.
	 */
	private String iconUrl;
	private String imageUrl;
	/**
	 * Stored by reference, so the list given to the setter is the one the getter returns, and
	 * changes made through either reach this object. Its concrete class must also be serializable
	 * for the bean to serialize.
	 */
	private List<String> previewUrls;
	private long downloadCount;
	/**
	 * The action types are raw ints. This class gives them no meaning and accepts any value.
	 */
	private int clickActionType;
	private int downActionType;
	private String linkUrl;
	private float rate;
	private int type;
	private int rewardPoints;
	private String trackId;
	private String iconPath;
	private String imagePath;
	/**
	 * The apk url and apkPath are also stored independently, and nothing checks that the path
	 * points to an existing file.
	 */
	private String apkUrl;
	private String apkPath;
	private List<String> previewPaths;
	private String introduction;
	private String audioUrl;
	private String audioPath;
	private String videoUrl;
	private String videoPath;
	private int effectId;
	private long localTime;
	private int sourceType;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDevelopers() {
		return developers;
	}

	public void setDevelopers(String developers) {
		this.developers = developers;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getCategory1() {
		return category1;
	}

	public void setCategory1(String category1) {
		this.category1 = category1;
	}

	public String getCategory2() {
		return category2;
	}

	public void setCategory2(String category2) {
		this.category2 = category2;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<String> getPreviewUrls() {
		return previewUrls;
	}

	public void setPreviewUrls(List<String> previewUrls) {
		this.previewUrls = previewUrls;
	}

	public long getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(long downloadCount) {
		this.downloadCount = downloadCount;
	}

	public int getClickActionType() {
		return clickActionType;
	}

	public void setClickActionType(int clickActionType) {
		this.clickActionType = clickActionType;
	}

	public int getDownActionType() {
		return downActionType;
	}

	public void setDownActionType(int downActionType) {
		this.downActionType = downActionType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRewardPoints() {
		return rewardPoints;
	}

	public void setRewardPoints(int rewardPoints) {
		this.rewardPoints = rewardPoints;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	/**
	 * Like previewUrls, returned without copying. It is null when no list was ever set.
	 */
	public List<String> getPreviewPaths() {
		return previewPaths;
	}

	public void setPreviewPaths(List<String> previewPaths) {
		this.previewPaths = previewPaths;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public int getEffectId() {
		return effectId;
	}

	public void setEffectId(int effectId) {
		this.effectId = effectId;
	}

	public long getLocalTime() {
		return localTime;
	}

	public void setLocalTime(long localTime) {
		this.localTime = localTime;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * Leaves every field at its default; callers set the fields they need afterwards.
	 */
	public AppInfo() {
	}

	/**
	 * Builds the app from a server resource, with its local file paths.
	 */
	public AppInfo(TAppResource resource, Context context) {
		// Hands this half-built object to the mapper, so the mapper runs before any subclass field
		// initializers. A subclass field with an initializer would overwrite whatever the mapper
		// set on it.
		AppResourceMapper.fillFromResource(context, this, resource);
	}
}
