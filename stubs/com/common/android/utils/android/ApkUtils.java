/*
 * Stand-in for the maker's common library (com.common.android), which no registry serves:
 * only the members that the launcher calls.
 */
package com.common.android.utils.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;

/**
 * Downloaded apks, found by the package they hold, in the store's download folder
 * (LiveStore/app on the external storage, where the live SDK saves them).
 */
public class ApkUtils {

	public static boolean isApkDownloaded(Context context, String packageName) {
		return findApk(context, packageName) != null;
	}

	public static boolean installApk(Context context, String packageName) {
		File apk = findApk(context, packageName);
		return apk != null && AppUtils.installApk(context, apk.getAbsolutePath());
	}

	private static File findApk(Context context, String packageName) {
		File[] files = new File(Environment.getExternalStorageDirectory(), "LiveStore/app").listFiles();
		if (packageName == null || files == null) {
			return null;
		}
		for (File file : files) {
			if (file.getName().endsWith(".apk")) {
				PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
				if (info != null && packageName.equals(info.packageName)) {
					return file;
				}
			}
		}
		return null;
	}
}
