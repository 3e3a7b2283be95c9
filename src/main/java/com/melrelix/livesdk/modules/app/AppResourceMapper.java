/*
 * Maps a server-side TAppResource onto an AppInfo by copying its fields, then derives local file
 * paths under a LiveStore/app folder for each media URL the AppInfo now holds. Text fields pass
 * through nullToEmpty, so the AppInfo holds empty strings rather than nulls for them. The path
 * steps read URLs back from the AppInfo, so they must run after the matching URL setters.
 */
package com.melrelix.livesdk.modules.app;

import android.content.Context;
import android.text.TextUtils;

import com.nq.interfaces.launcher.TAppResource;
import com.melrelix.livesdk.utils.StorageUtils;
import com.melrelix.livesdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppResourceMapper {
	/**
	 * Fills the given AppInfo, or a new one when app is null; if appResource is null nothing is
	 * created and app is returned exactly as passed, possibly null.
	 */
	public static AppInfo fillFromResource(Context context, AppInfo app, TAppResource appResource) {
		if (appResource != null) {
			if (app == null) {
				app = new AppInfo();
			}
			app.setResourceId(appResource.getResourceId());
			app.setName(StringUtils.nullToEmpty(appResource.getName()));
			app.setPackageName(StringUtils.nullToEmpty(appResource.getPackageName()));
			app.setDescription(StringUtils.nullToEmpty(appResource.getDescription()));
			app.setDevelopers(StringUtils.nullToEmpty(appResource.getDevelopers()));
			app.setVersion(StringUtils.nullToEmpty(appResource.getVersion()));
			app.setUpdateTime(appResource.getUpdateTime());
			app.setSize((long) appResource.getSize());
			app.setCategory1(StringUtils.nullToEmpty(appResource.getClassification1()));
			app.setCategory2(StringUtils.nullToEmpty(appResource.getClassification2()));
			app.setIconUrl(StringUtils.nullToEmpty(appResource.getIcon()));
			app.setImageUrl(StringUtils.nullToEmpty(appResource.getImage()));
			app.setPreviewUrls(appResource.getPicture());
			app.setDownloadCount((long) appResource.getDownloadNum());
			app.setClickActionType(appResource.getClickActionType());
			app.setDownActionType(appResource.getDownActionType());
			app.setLinkUrl(StringUtils.nullToEmpty(appResource.getLinkUrl()));
			app.setRate((float) appResource.getScore());
			app.setType(appResource.getType());
			app.setRewardPoints(appResource.getRewardPoints());
			app.setTrackId(appResource.getTrackId());
			
			// The storage root is chosen once for every path below; when no SD card path is
			// returned, internal storage is used instead.
			String SDCardPath = StorageUtils.getSDCardPath(context);
			if(SDCardPath == null) {
				SDCardPath = StorageUtils.getInternalStoragePath(context);
			}
			
			// 本地名称需要由  资源id + 后缀名组成
			
			// Icon本地图片
			if(!TextUtils.isEmpty(app.getIconUrl())) {
				// Local names are the resource id plus a role suffix and an extension taken from
				// the URL, so each file for one resource gets a distinct name.
				String strImgPath = SDCardPath + "/LiveStore/app/";
				app.setIconPath(strImgPath + app.getResourceId() + "_icon" + StringUtils.getImageExtension(app.getIconUrl()));
			}
				
			// Image本地图片
			if(!TextUtils.isEmpty(app.getImageUrl())) {
				String strImgPath = SDCardPath + "/LiveStore/app/";
				app.setImagePath(strImgPath + app.getResourceId() + "_imag" + StringUtils.getImageExtension(app.getImageUrl()));
			}
				
			// Apk本地路径
			if(!TextUtils.isEmpty(app.getApkUrl())) {
				String strAppPath = SDCardPath + "/LiveStore/app/";
				app.setApkPath(strAppPath + app.getResourceId() + ".apk");
			}
			
			// Preview图片
			List<String> arrPreviewUrl = app.getPreviewUrls();
			if (arrPreviewUrl != null && arrPreviewUrl.size() > 0) {
				List<String> arrPreviewPath = new ArrayList<String>();
				String strPreviewPath = SDCardPath + "/LiveStore/app/";
				
				// The index i counts every entry, so empty URLs leave gaps: for ["a.png", "",
				// "c.jpg"] names end in _preview0 and _preview2, and the path list is shorter than
				// the URL list.
				for(int i = 0; i< arrPreviewUrl.size(); i++) {
					if(!TextUtils.isEmpty(arrPreviewUrl.get(i)))
						arrPreviewPath.add(strPreviewPath + app.getResourceId() + "_preview" + i + StringUtils.getImageExtension(arrPreviewUrl.get(i)));
				}
				
				app.setPreviewPaths(arrPreviewPath);
			}
			
			app.setIntroduction(StringUtils.nullToEmpty(appResource.getIntroduction()));
			app.setAudioUrl(appResource.getAudio());
			app.setVideoUrl(appResource.getVideo());
			// Audio and video paths are the resource id plus an extension from the URL, with no
			// role suffix between them.
			if(!TextUtils.isEmpty(app.getAudioUrl())) {
				String strAudioPath = SDCardPath + "/LiveStore/app/";
				app.setAudioPath(strAudioPath + app.getResourceId() + StringUtils.getImageExtension(app.getAudioUrl()));
			}
			
			if(!TextUtils.isEmpty(app.getVideoUrl())) {
				String strVideoPath = SDCardPath + "/LiveStore/app/";
				app.setVideoPath(strVideoPath + app.getResourceId() + StringUtils.getImageExtension(app.getVideoUrl()));
			}
			
			app.setEffectId(appResource.getEffectId());
		}
		return app;
	}
}
