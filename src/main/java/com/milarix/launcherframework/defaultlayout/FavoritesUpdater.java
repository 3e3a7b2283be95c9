/*
 * Rewrites rows of the launcher favorites table. Placeholder intents such as "${CAMERA}" become
 * the launch intent of the first installed system app from the matching package list, and rows
 * with a cellY of -1 get a real row value. The constructor builds the placeholder map and takes
 * one snapshot of installed system packages, and updateFavorites works from that snapshot. Every
 * change goes out as one batch of updates keyed by _id.
 */
package com.milarix.launcherframework.defaultlayout;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher.sdk10.LauncherSettings;
import com.milarix.launcherframework.utils.GridUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 更新桌面数据库做某些modification
 */
public class FavoritesUpdater {
    private Context context;
    private PackageManager packageManager;
    /**
     * System packages, including updated system apps, captured when the constructor runs; apps
     * installed later are not seen by this instance.
     */
    private Set<String> installedSystemPackages;
    /**
     * Maps a placeholder stored verbatim in the intent column to candidate package names in
     * preference order.
     */
    private Map<String, String[]> packageGroups;

    public FavoritesUpdater(Context context) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        // Both must run before updateFavorites, which reads the map and the set.
        initPackageGroups();
        scanSystemPackages();
    }

    private void initPackageGroups() {
        packageGroups = new HashMap<>();
        packageGroups.put("${CALENDAR}", DefaultAppPackages.CALENDAR_PACKAGES);
        packageGroups.put("${GALLERY}", DefaultAppPackages.GALLERY_PACKAGES);
        packageGroups.put("${CAMERA}", DefaultAppPackages.CAMERA_PACKAGES);
        packageGroups.put("${CLOCK}", DefaultAppPackages.CLOCK_PACKAGES);
        packageGroups.put("${CALCULATOR}", DefaultAppPackages.CALCULATOR_PACKAGES);
        packageGroups.put("${RECORDER}", DefaultAppPackages.RECORDER_PACKAGES);
        packageGroups.put("${MUSIC}", DefaultAppPackages.MUSIC_PACKAGES);
        packageGroups.put("${SETTINGS}", DefaultAppPackages.SETTINGS_PACKAGES);
    }

    /**
     * 扫描当前系统已经安装的packages
     */
    private void scanSystemPackages() {
        installedSystemPackages = new HashSet<>();
        List<PackageInfo> packs = packageManager.getInstalledPackages(0);
        for (PackageInfo info : packs) {
            // Either flag counts, so a preinstalled app that has since been updated stays
            // eligible.
            if (((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                    || ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0)) {
                installedSystemPackages.add(info.applicationInfo.packageName);
            }
        }
    }

    /**
     * 更新默认桌面的内容
     */
    public void updateFavorites() {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = LauncherSettings.Favorites.CONTENT_URI;
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int intentIndex = cursor.getColumnIndexOrThrow("intent");
                int cellYIndex = cursor.getColumnIndexOrThrow("cellY");
                int spanYIndex = cursor.getColumnIndexOrThrow("spanY");
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // 替换intent match的数据
                    String intent = cursor.getString(intentIndex);
                    // Only exact placeholder strings match; ordinary intent URIs and null pass
                    // through unchanged. If no candidate is installed, or the chosen one has no
                    // launch intent, the placeholder is left as it is.
                    if (packageGroups.containsKey(intent)) {
                        String packageName = findInstalledPackage(packageGroups.get(intent));
                        if (packageName != null) {
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                            if (launchIntent != null) {
                                values.put("intent", launchIntent.toUri(0));
                            }
                        }
                    }

                    // cellY=-1 需要修改为正确的值
                    int cellY = cursor.getInt(cellYIndex);
                    // A cellY of -1 is replaced so the item's bottom edge meets the last row: with
                    // getCellCountY() of 5 and spanY 2, cellY becomes 3, covering rows 3 and 4.
                    if (cellY == -1) {
                        int spanY = cursor.getInt(spanYIndex);
                        values.put("cellY", GridUtils.getCellCountY() - spanY);
                    }

                    // Rows needing neither change produce no operation, so a table with nothing to
                    // fix triggers no write at all.
                    if (values.size() > 0) {
                        long id = cursor.getLong(idIndex);
                        ContentProviderOperation.Builder b = ContentProviderOperation
                                .newUpdate(uri)
                                .withSelection("_id = " + id, null)
                                .withValues(values);
                        ops.add(b.build());
                    }
                }
                if (!ops.isEmpty()) {
                    resolver.applyBatch("lf.launcher.settings", ops);
                }
            } catch (Exception e) {
                // Any exception, from a missing column to a failed batch, is only printed, so the
                // caller gets no signal.
                e.printStackTrace();
            } finally {
                // Closed on every path, including when getColumnIndexOrThrow throws.
                cursor.close();
            }
        }
    }

    /**
     * 找到列表中第一个已安装的系统package
     */
    private String findInstalledPackage(String[] packages) {
        // Returns the first candidate in array order that is in the system package snapshot; a
        // null array or no match gives null, and apps without a system flag are never chosen.
        if (packages != null) {
            for (String packageName : packages) {
                if (installedSystemPackages.contains(packageName)) {
                    return packageName;
                }
            }
        }
        return null;
    }
}
