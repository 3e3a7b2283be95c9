/*
 * Maps GameFolderApp objects to and from database rows. fromCursor reads the cursor's current row
 * by column name into a new GameFolderApp, and toContentValues builds the ContentValues for
 * writing one back. The two preview lists are stored as a single semicolon-joined string and split
 * again on read, so both methods must agree on that separator and on the exact column names.
 * toContentValues also writes "column" and "type", which fromCursor never reads back.
 */
package com.melrelix.livesdk.modules.gamefolder_v2.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.melrelix.livesdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppMapper {
	
	/**
	 * Reads only the row the cursor is already positioned on, so the caller must move it first
	 * (for example after moveToNext returns true). Each column is looked up by name on every call,
	 * and the names, including the mixed-case "Category1" and lowercase "rewardpoints" and
	 * "trackid", must match the keys written by toContentValues.
	 */
	public static GameFolderApp fromCursor(Cursor cursor) {
		GameFolderApp app = new GameFolderApp();
		app.setAppId(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("appId"))));
		app.setSourceType(cursor.getInt(cursor.getColumnIndex("sourceType")));
		app.setName(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("name"))));
		app.setPackageName(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("packageName"))));
		app.setDescription(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("description"))));
		app.setDevelopers(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("developers"))));
		app.setCategory1(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Category1"))));
		app.setCategory2(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("Category2"))));
		app.setVersion(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("version"))));
		app.setRate(cursor.getFloat(cursor.getColumnIndex("rate")));
		app.setDownloadCount(cursor.getLong(cursor.getColumnIndex("downloadCount")));
		app.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		app.setIconUrl(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("iconUrl"))));
		app.setIconPath(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("iconPath"))));
		app.setImageUrl(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("imageUrl"))));
		app.setImagePath(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("imagePath"))));

		// A null or empty value leaves previewUrls at whatever GameFolderApp starts with.
		// Otherwise the string is split on ";", so "a;b" gives [a, b]. String.split drops trailing
		// empty pieces, so "a;b;" also gives [a, b].
		String previewUrl = cursor.getString(cursor.getColumnIndex("previewUrl"));
		if (!TextUtils.isEmpty(previewUrl)) {
			String[] previewUrlArray = previewUrl.split(";");
			List<String> previewUrlList = new ArrayList<String>();
			for (int i = 0; i < previewUrlArray.length; i++) {
				previewUrlList.add(previewUrlArray[i]);
			}
			app.setPreviewUrls(previewUrlList);
		}
		// Same decoding as previewUrl, reversing the join done for previewPath in toContentValues.
		String previewPath = cursor.getString(cursor.getColumnIndex("previewPath"));
		if (!TextUtils.isEmpty(previewPath)) {
			String[] previewPathArray = previewPath.split(";");
			List<String> previewPathList = new ArrayList<String>();
			for (int i = 0; i < previewPathArray.length; i++) {
				previewPathList.add(previewPathArray[i]);
			}
			app.setPreviewPaths(previewPathList);
		}
		app.setAppUrl(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("appUrl"))));
		app.setAppPath(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("appPath"))));
		app.setClickActionType(cursor.getInt(cursor.getColumnIndex("clickActionType")));
		app.setDownloadActionType(cursor.getInt(cursor.getColumnIndex("downloadActionType")));
		app.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
		app.setLocalTime(cursor.getLong(cursor.getColumnIndex("localTime")));
		app.setRewardPoints(cursor.getInt(cursor.getColumnIndex("rewardpoints")));
		// trackid is the only string column here not wrapped in nullToEmpty, so it keeps exactly
		// what the cursor returns, which may be null.
		app.setTrackId(cursor.getString(cursor.getColumnIndex("trackid")));
		app.setShortIntro(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("shortIntro"))));
		app.setAudioUrl(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("audioUrl"))));
		app.setAudioPath(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("audioPath"))));
		app.setVideoUrl(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("videoUrl"))));
		app.setVideoPath(StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("videoPath"))));
		app.setEffect(cursor.getInt(cursor.getColumnIndex("effect")));
		app.setEnable(cursor.getInt(cursor.getColumnIndex("enable")));
		app.setShowTime(cursor.getLong(cursor.getColumnIndex("showTime")));
		app.setShowCount(cursor.getInt(cursor.getColumnIndex("showCount")));
		app.setFail(cursor.getInt(cursor.getColumnIndex("fail")));
		return app;
	}
	
	/**
	 * Returns null when item is null, so callers must check the result before handing it to an
	 * insert or update. Every other field is copied as the getter returns it.
	 */
	public static ContentValues toContentValues(GameFolderApp item) {
		ContentValues values = null;
		if (item != null) {
			values = new ContentValues();
			values.put("appId", item.getAppId());
			values.put("sourceType", item.getSourceType());
			// game folder column
			values.put("column", 2);
			values.put("type", item.getType());
			values.put("Category1", item.getCategory1());
			values.put("Category2", item.getCategory2());
			values.put("name", item.getName());
			values.put("description", item.getDescription());
			values.put("developers", item.getDevelopers());
			values.put("rate", item.getRate());
			values.put("version", item.getVersion());
			values.put("size", item.getSize());
			values.put("downloadCount", item.getDownloadCount());
			values.put("packageName", item.getPackageName());
			values.put("iconUrl", item.getIconUrl());
			values.put("imageUrl", item.getImageUrl());
			// Joins each entry followed by ";" and then strips the last character. For [a, b] the
			// builder holds "a;b;" and "a;b" is stored. An entry that itself contains ";" comes
			// back from fromCursor as separate entries.
			StringBuilder previewUrl = new StringBuilder();
			List<String> previewUrlList = item.getPreviewUrls();
			if (previewUrlList != null && previewUrlList.size() > 0) {
				for (int i = 0; i < previewUrlList.size(); i++) {
					previewUrl.append(previewUrlList.get(i)).append(
							";");
				}
			}
			// The length must be above 1 before trimming. For [x] the builder holds "x;" (length
			// 2) and "x" is stored. A null or empty list leaves the builder empty, and a list
			// holding only "" leaves ";" (length 1); both store "".
			if (previewUrl.length() > 1) {
				values.put("previewUrl", previewUrl.substring(0,
						previewUrl.length() - 1));
			} else {
				values.put("previewUrl", "");
			}
			values.put("appUrl", item.getAppUrl());
			values.put("clickActionType", item.getClickActionType());
			values.put("downloadActionType", item.getDownloadActionType());
			values.put("iconPath", item.getIconPath());
			values.put("imagePath", item.getImagePath());

			// Same join-and-trim encoding as previewUrl, read back by the split in fromCursor.
			StringBuilder previewPath = new StringBuilder();
			List<String> previewPathList = item.getPreviewPaths();
			if (previewPathList != null && previewPathList.size() > 0) {
				for (int i = 0; i < previewPathList.size(); i++) {
					previewPath.append(previewPathList.get(i)).append(
							";");
				}
			}
			if (previewPath.length() > 1) {
				values.put("previewPath", previewPath.substring(0,
						previewPath.length() - 1));
			} else {
				values.put("previewPath", "");
			}
			values.put("appPath", item.getAppPath());
			values.put("updateTime", item.getUpdateTime());
			values.put("localTime", item.getLocalTime());
			values.put("rewardpoints", item.getRewardPoints());
			// trackid is put as is, so a null track id is stored as SQL NULL rather than an empty
			// string.
			values.put("trackid", item.getTrackId());
			values.put("shortIntro", item.getShortIntro());
			values.put("audioUrl", item.getAudioUrl());
			values.put("audioPath", item.getAudioPath());
			values.put("videoUrl", item.getVideoUrl());
			values.put("videoPath", item.getVideoPath());
			values.put("effect", item.getEffect());
			values.put("enable", item.getEnable());
			values.put("showTime", item.getShowTime());
			values.put("showCount", item.getShowCount());
			values.put("fail", item.getFail());
		}
		return values;
	}

}
