/*
 * Records uncaught exceptions as log files and then ends the process. uncaughtException writes a
 * report through saveReport, shows a toast on a separate looper thread, waits three seconds so the
 * toast can appear, and kills its own process. saveReport builds the text in the shared
 * reportBuffer: it clears the buffer, lets collectDeviceInfo append package, screen, telephony and
 * Build lines, then adds the crash time and the stack trace, and writes the result under the crash
 * log directory. Because the buffer is a field, one saveReport call has to finish before another
 * starts.
 */
package com.milarix.launcherframework.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.logcat.LogcatLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 需要在application中初始化该exceptionhandler
 * */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * 收集启动环境
	 * */
	private StringBuffer reportBuffer = new StringBuffer();
	/**
	 * Supplies the context for package info, system services, the toast and the crash log path.
	 */
	private Application application;

	public CrashHandler(Application paramApp) {
		this.application = paramApp;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// An id of 1 selects the "crash-" file prefix; any other id gives "error-".
		saveReport(ex, 1);
		showCrashToast(ex);

		try {
			// The pause gives the toast thread time to show before killProcess; an interrupt only
			// shortens the wait.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns the bare file name, not the full path, or null when building the directory or
	 * writing the file throws.
	 */
	public String saveReport(Throwable ex, int id) {
		String fileName = null;
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		ex.printStackTrace();

		// The loop appends each cause's trace again as a separate block after the main trace, so
		// the chain is printed cause by cause.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		final String result = writer.toString();
		printWriter.close();

		// 收集崩溃信息
		reportBuffer.setLength(0);
		// Device info is appended first, so every report begins with environment lines and ends
		// with the trace.
		collectDeviceInfo(application.getApplicationContext());

		// 保存错误报告文件
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");
		// reportBuffer is a field; it is cleared before each report is collected.
		reportBuffer.append("crashTime=").append(dateFormat.format(new Date())).append("\n");
		reportBuffer.append("STACK_TRACE=").append(result);
		try {
			if (id == 1) {
				// The time is formatted again here, so the file name can differ by a second from
				// the crashTime line.
				fileName = "crash-" + dateFormat.format(new Date()) + ".log";
			} else {
				fileName = "error-" + dateFormat.format(new Date()) + ".log";
			}

			File dir = new File(StoragePaths.getCrashLogPath(application));
			// The mkdirs result is not checked; if the directory can't be made, FileOutputStream
			// throws and the catch below leads to null.
			if (dir != null && !dir.exists())
				dir.mkdirs();
			File reportFile = new File(dir,	fileName);
			FileOutputStream trace = new FileOutputStream(reportFile);
			// The report is written as UTF-8 bytes, replacing any file of the same name.
			trace.write(reportBuffer.toString().getBytes("utf-8"));
			trace.flush();
			trace.close();
			return fileName;
		} catch (Exception e) {
			// Failures are only logged; control then falls through to return null.
			LogcatLogger.d("UEHandler",
					"an error occured while writing report file...", e);
		}
		return null;
	}

	/**
	 * Appends key=value lines to reportBuffer without clearing it, so a caller outside saveReport
	 * adds to whatever is already there. Each block fails on its own: a missing package skips only
	 * the package lines, and the telephony and Build sections still run.
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				reportBuffer.append("petName=").append(Build.MODEL).append(
						"\n");
				reportBuffer.append("versionName=").append(
						pi.versionName == null ? "not set" : pi.versionName)
						.append("\n");
				// Gdx.graphics is null when no libGDX backend has started, and then "unknow" is
				// written instead of width * height.
				reportBuffer.append("resolution=").append(Gdx.graphics == null ? "unknow" : Gdx.graphics.getWidth() + " * " + Gdx.graphics.getHeight()).append("\n");
				reportBuffer.append("versionCode=").append(pi.versionCode).append("\n");
				reportBuffer.append("SDK_VERSION=").append(Build.VERSION.SDK_INT).append("\n");
				reportBuffer.append("RELEASE=").append(Build.VERSION.RELEASE).append("\n");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogcatLogger.d("UEHandler", "Error while collect package info", e);
		}

		TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Android 10 and later throw SecurityException for the subscriber and device ids
		if (mTelephonyMgr != null && Build.VERSION.SDK_INT < 29) {
			try {
				String imsi = "unknow";
				// Each getter is called twice, once to test for null and once to read the value.
				if (mTelephonyMgr.getSubscriberId() != null) {
					imsi = mTelephonyMgr.getSubscriberId();
				}

				String imei = "unknow";
				if (mTelephonyMgr.getDeviceId() != null) {
					imei = mTelephonyMgr.getDeviceId();
				}
				reportBuffer.append("Globe.REQUEST_HEADER_IMSI=").append(imsi).append("\n");
				reportBuffer.append("Globe.REQUEST_HEADER_IMEI=").append(imei).append("\n");
			} catch (SecurityException e) {
				LogcatLogger.d("UEHandler", "Error while collect telephony info", e);
			}
		}

		// 使用反射来收集设备信息.在Build类中包含各种设备信息,
		// 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
		Field[] fields = Build.class.getDeclaredFields();
		// Every declared Build field, private ones included after setAccessible, is written; a
		// field that cannot be read, such as an instance field read with a null target, is logged
		// and skipped without stopping the loop.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				reportBuffer.append(field.getName() + "=").append(field.get(null)).append("\n");
			} catch (Exception e) {
				LogcatLogger.d("UEHandler", "Error while collect crash info", e);
			}
		}
	}

	/**
	 * 
	 * @param ex
	 * @return 总是返回true
	 */
	private boolean showCrashToast(final Throwable ex) {
		// A null throwable shows no toast; the result is true either way and uncaughtException
		// does not read it.
		if (ex == null) {
			return true;
		}

		// A new thread prepares its own Looper so the Toast can be shown whatever thread crashed;
		// Looper.loop never returns, so this thread lives until the process is killed.
		new Thread() {
			public void run() {
				Looper.prepare();
				Toast.makeText(application.getApplicationContext(),
						R.string.lf_except_toast, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();

		return true;
	}

}
