/*
 * A service that stops itself on every start and asks not to be restarted. onBind returns null, so
 * clients cannot bind to it.
 */
package com.milarix.launcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Helper of LiveForegroundEmptyService, started with each of its foreground changes: it leaves the
 * service's notification (same id) showing and only stops itself.
 */
public class LiveForegroundService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf();
		// START_NOT_STICKY keeps the system from recreating the service after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
