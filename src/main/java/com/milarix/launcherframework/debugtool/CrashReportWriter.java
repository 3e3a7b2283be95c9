/*
 * Saves a crash report buffer as a UTF-8 file, named by the caller, inside the crash log folder,
 * creating the folder first when it is absent, and returns the file name, or null when any step
 * throws.
 */
package com.milarix.launcherframework.debugtool;

import android.content.Context;

import com.milarix.launcherframework.logcat.LogcatLogger;
import com.milarix.launcherframework.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

public class CrashReportWriter {
	
	/**
	 * 写入报告文件
	 */
	public static String writeReport(Context context, StringBuffer errorReport, String reportFileName) {
		String errorFileName = null;
		try {
			File reportFolder = new File(StoragePaths.getCrashLogPath(context));
			if (reportFolder != null && !reportFolder.exists()) {
				reportFolder.mkdirs();
			}
			File reportFile = new File(reportFolder, reportFileName);

			FileOutputStream trace = new FileOutputStream(reportFile);
			trace.write(errorReport.toString().getBytes("utf-8"));
			trace.flush();
			trace.close();
			// Set only after the write and close succeed, so a null return means no report was
			// saved.
			errorFileName = reportFileName;
		} catch (Exception e) {
			LogcatLogger.d("UEHandler", "an error occured while writing report file...", e);
		}
		return errorFileName;
	}
}
