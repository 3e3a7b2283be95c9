/*
 * Persists the home screen index and screen count from LauncherConfigPrefs into the launcher
 * provider's desktop settings table, and reads them back as a DesktopSettingModel.
 * saveDesktopSetting is the write half and runs before a backup. loadDesktopSetting is the read
 * half and runs after a restore. Between them, these two values travel with the copied database
 * data.
 */
package com.milarix.launcherframework.desktopsetting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.launcher.sdk10.LauncherSettings;
import com.milarix.launcherframework.config.LauncherConfigPrefs;

/**
 * Saves and loads the desktop setting state through the launcher provider.
 */
public class DesktopSettingStore {

    /**
     * Updates every row first (the selection is null) and inserts only when the update changed no
     * rows, so repeated saves update the existing row instead of inserting again.
     */
    public static void saveDesktopSetting(Context context) {
        ContentResolver cr = context.getContentResolver();
        ContentValues value = new ContentValues();
        value.put("home_screen", LauncherConfigPrefs.getDefaultScreen(context));
        value.put("screen_count", LauncherConfigPrefs.getDefaultScreenCount(context));

        int count = cr.update(LauncherSettings.DesktopSettings.CONTENT_URI, value, null, null);
        if (count <= 0) {
            value.put("_id", count);
            cr.insert(LauncherSettings.DesktopSettings.CONTENT_URI, value);
        }
    }

    /**
     * Returns null when the query gives no cursor, the cursor has no rows, or a column is missing;
     * only the first row is read.
     */
    public static DesktopSettingModel loadDesktopSetting(Context context) {
        DesktopSettingModel desktopSettingModel = null;
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{
                "home_screen", "screen_count"};
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = contentResolver.query(LauncherSettings.DesktopSettings.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                final int columnIndexOrThrowScreenCount = cursor.getColumnIndexOrThrow("screen_count");
                final int columnIndexOrThrowHomeScreen = cursor.getColumnIndexOrThrow("home_screen");
                if (cursor.moveToNext()) {
                    desktopSettingModel = new DesktopSettingModel();
                    desktopSettingModel.screenCount = cursor.getInt(columnIndexOrThrowScreenCount);
                    desktopSettingModel.homeScreen = cursor.getInt(columnIndexOrThrowHomeScreen);
                }
            } catch (Exception e) {
                // Any failure here, including a missing column reported by getColumnIndexOrThrow,
                // is printed and leaves the result null.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return desktopSettingModel;
    }

}
