/*
 * Application entry point that initializes NqResource in every process the app starts and turns on
 * regular updates only in the main process.
 */
package com.melrelix.livesdk.commons.info;

import android.app.Application;

import com.melrelix.livesdk.NqResource;
import com.melrelix.livesdk.modules.regularupdate.RegularUpdateManager;

public class NqTestApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		NqResource.getInstance(this).init();
		if (ProcessChecker.isMainProcess(this)) {
			// 仅在主进程中开启定时更新
			RegularUpdateManager.getInstance()
					.setEnabled(true);
		}
	}

}
