package com.milarix.launcher.taskkiller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.badlogic.gdx.utils.Timer;
import com.milarix.uiengine.backends.android.UIAndroidHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class that tracks running apps and kills their tasks.
 *
 */
public class TaskCleaner {
	private static TaskCleaner instance = null;
	private long totalMemory = -1;
	private ArrayList<String> whiteList = new ArrayList<String>();
	private ArrayList<String> ignoreList = new ArrayList<String>();
	private ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
	private boolean needsRefresh = true;
	/**
	 * The task holds the appInfos lock, so it cannot interleave with getAppInfos or
	 * killRunningApps. Listeners are notified while needsRefresh is set, and refreshRunningApps
	 * sets it for every newly added app.
	 */
	private Timer.Task refreshTask = new Timer.Task() {
		@Override
		public void run() {
			synchronized (appInfos) {
				refreshRunningApps();
				if (needsRefresh) {
					for (TaskUpdateListener l : listeners) {
						l.onTaskUpdate();
					}
				}
			}
		}
	};
	private ActivityManager activityManager;
	private ArrayList<TaskUpdateListener> listeners;

	private TaskCleaner() {
		activityManager = (ActivityManager) UIAndroidHelper.getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		addOwnPackage();
		// The first run comes 30 s later, after the constructor has assigned listeners below.
		scheduleRefresh();
		listeners = new ArrayList<TaskUpdateListener>();
	}

	/**
	 * Creates the single instance lazily on the first call, which also starts the periodic
	 * refresh.
	 */
	public static TaskCleaner getInstance() {
		if (instance == null) {
			instance = new TaskCleaner();
		}
		return instance;
	}

	public void addListener(TaskUpdateListener l) {
		if (l != null) {
			listeners.add(l);
		}
	}

	public void removeListener(TaskUpdateListener l) {
		if (l != null) {
			listeners.remove(l);
		}
	}

	/**
	 * Get a list of running apps at this moment.
	 * 
	 * @return a list of running apps at this moment.
	 */
	public ArrayList<AppInfo> getAppInfos() {
		synchronized (appInfos) {
			if (needsRefresh) {
				refreshRunningApps();
				needsRefresh = false;
			}
			// Returns the shared list itself, which keeps changing on the timer thread after the
			// lock is released.
			return appInfos;
		}
	}

	/**
	 * Get the total memory of the phone.
	 * 
	 * @return total memory of the phone in bytes.
	 */
	public long getTotalMemory() {
		// -1 means not read yet or the last read failed. After a failure the next call reads the
		// file again.
		if (totalMemory != -1) {
			return totalMemory;
		}
		String memInfoPath = "/proc/meminfo";
		String firstLine;
		String[] fields;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			// first line holds the total memory in kB
			firstLine = reader.readLine();
			// For example, "MemTotal:  2048000 kB" splits into ["MemTotal:", "2048000", "kB"].
			// Index 1 times 1024 gives 2,097,152,000 bytes.
			fields = firstLine.split("\\s+");
			totalMemory = Long.valueOf(fields[1]) * 1024;
			reader.close();
		} catch (IOException e) {
		}
		return totalMemory;
	}

	/**
	 * Get the available memory of the phone.
	 * 
	 * @return available memory of the phone in bytes.
	 */
	public long getAvailableMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * Add the launcher package name to the white list so that the app's task
	 * will not be killed.
	 */
	public void addOwnPackage() {
		whiteList.add(UIAndroidHelper.getContext().getPackageName());
	}

	/**
	 * Collects every other package that answers ACTION_MAIN with CATEGORY_HOME, leaving out this
	 * launcher and white- or ignore-listed packages, so that killRunningApps stops those too.
	 */
	private ArrayList<String> getBlackList() {
		ArrayList<String> blackList = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		Context context = UIAndroidHelper.getContext();
		List<ResolveInfo> resolveInfos = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		String curPackageName;

		curPackageName = context.getPackageName();
		if (resolveInfos != null && resolveInfos.size() > 0) {
			for (ResolveInfo i : resolveInfos) {
				String pkgName = i.activityInfo.applicationInfo.packageName;
				if (pkgName != null && !pkgName.equals(curPackageName)
						&& !whiteList.contains(pkgName)
						&& !ignoreList.contains(pkgName)) {
					blackList.add(pkgName);
				}
			}
		}
		return blackList;
	}

	/**
	 * Schedule the periodic refresh of the running apps.
	 */
	public void scheduleRefresh() {
		// libGDX Timer takes seconds: the first run comes after 30 s, then one every 300 s.
		Timer.schedule(refreshTask, 30.0f, 300.0f);
	}

	/**
	 * Cancel and schedule again the periodic refresh of the running apps.
	 */
	public void rescheduleRefresh() {
		// Cancelling first restarts the 30 s delay from now instead of keeping the old schedule.
		refreshTask.cancel();
		Timer.schedule(refreshTask, 30.0f, 300.0f);
	}

	/**
	 * Only ever adds entries. Packages already listed (compared with AppInfo.equals) or with no
	 * loadable AppInfo are skipped, and only killRunningApps empties the list. Callers must hold
	 * the appInfos lock.
	 */
	private void refreshRunningApps() {
		List<ActivityManager.RunningAppProcessInfo> app = activityManager
				.getRunningAppProcesses();
		int size = app.size();
		for (int i = 0; i < size; i++) {
			String pkgList[] = app.get(i).pkgList;
			if (pkgList != null) {
				for (String pkgName : pkgList) {
					if (!whiteList.contains(pkgName)) {
						AppInfo ai = AppInfoLoader
								.load(pkgName);
						if (ai == null || appInfos.contains(ai)) {
							continue;
						}
						needsRefresh = true;
						appInfos.add(ai);
					}
				}
			}
		}
	}

	/**
	 * Kill off the running apps that are not white-listed, and other home
	 * apps.
	 * 
	 * @param killImportance
	 *            currently unused.
	 * @return how many running packages are killed.
	 */
	public int killRunningApps(int killImportance) {
		// The count covers package entries of running processes only. A package shared by several
		// processes counts once per process, and black-listed home apps are never counted.
		int SDK = Build.VERSION.SDK_INT;
		int cleannum = 0;
		ArrayList<String> blackList = getBlackList();
		// Pushes the next automatic scan a full 30 s past this clean.
		rescheduleRefresh();
		synchronized (appInfos) {
			List<ActivityManager.RunningAppProcessInfo> app = activityManager
					.getRunningAppProcesses();
			int size = app.size();
			for (int i = 0; i < size; i++) {
				String pkgList[] = app.get(i).pkgList;
				if (pkgList != null) {
					for (String pkgName : pkgList) {
						if (!whiteList.contains(pkgName)
								&& !ignoreList.contains(pkgName)) {
							// killBackgroundProcesses exists only from API 8 (FROYO), so older
							// releases get restartPackage alone.
							if (SDK >= Build.VERSION_CODES.FROYO) {
								activityManager.restartPackage(pkgName);
								activityManager
										.killBackgroundProcesses(pkgName);
							} else {
								activityManager.restartPackage(pkgName);
							}

							++cleannum;
						}
					}
				}
			}
			for (int i = 0; i < blackList.size(); i++) {
				if (SDK >= Build.VERSION_CODES.FROYO) {
					activityManager.restartPackage(blackList.get(i));
					activityManager.killBackgroundProcesses(blackList.get(i));
				} else {
					activityManager.restartPackage(blackList.get(i));
				}
			}
			// Emptying the cache and setting the flag makes the next getAppInfos call rescan.
			appInfos.clear();
			needsRefresh = true;
		}
		return cleannum;
	}

}
