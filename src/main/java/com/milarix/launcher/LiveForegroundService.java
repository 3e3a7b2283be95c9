package com.milarix.launcher;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Helper of LiveForegroundEmptyService: takes the same notification id into the foreground and
 * drops it again, so the empty service stays in the foreground without a notification showing.
 * "service_operate" 0 asks for this; any other value only stops the helper.
 */
public class LiveForegroundService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		byte operate = intent != null ? intent.getByteExtra("service_operate", (byte) 0) : 0;
		if (operate == 0) {
			startForeground(2243, new Notification());
			stopForeground(true);
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
