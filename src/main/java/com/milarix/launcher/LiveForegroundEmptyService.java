/*
 * Keeps the launcher's foreground notification and passes each start request on to
 * LiveForegroundService. onCreate creates the low-importance "running" channel and looks up
 * startForeground and stopForeground by reflection, with setForeground as the fallback. Every
 * start builds a notification that opens LiveLauncher and hands it to updateForegroundState, which
 * reads the byte "service_operate" extra. Only operate 0 puts the service into the foreground,
 * while every start forwards the same operate value to LiveForegroundService. Start and onDestroy
 * share the notification id 2243, so removal clears the notification that start posted.
 */
package com.milarix.launcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.android.launcher.sdk10.Launcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LiveForegroundEmptyService  extends Service {
    /**
     * Parameter signatures for the reflective lookups: setForeground(boolean),
     * startForeground(int, Notification) and stopForeground(boolean).
     */
    private static final Class<?>[] setForegroundArgTypes =
        new Class<?>[]{Boolean.TYPE};
	private static final Class<?>[] startForegroundArgTypes =
        new Class<?>[]{Integer.TYPE, Notification.class};
    private static final Class<?>[] stopForegroundArgTypes =
        new Class<?>[]{Boolean.TYPE};
    
    private NotificationManager notificationManager;
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    /**
     * Chooses the teardown path in removeForegroundNotification; it starts out false.
     */
    private boolean foregroundActive = false;
    
    /**
     * Argument arrays reused across calls; each is filled just before its invoke, so it holds
     * whatever was passed last.
     */
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];
    
    
	@Override
	public void onCreate() {
		super.onCreate();
		 notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		 // The channel id "running" must match the id given to Notification.Builder in
		 // startForegroundNotification, or the built notification has no channel to post to.
		 notificationManager.createNotificationChannel(new NotificationChannel("running",
		         getText(lf.launcher.R.string.lf_foreground_notification_message), NotificationManager.IMPORTANCE_LOW));
		 
	        try {
	            startForegroundMethod =
	                LiveForegroundService.class.getMethod("startForeground", startForegroundArgTypes);
	            stopForegroundMethod =
	                LiveForegroundService.class.getMethod("stopForeground", stopForegroundArgTypes);
	        } catch (NoSuchMethodException e) {
	            // Running on an older platform.
	            startForegroundMethod = stopForegroundMethod = null;
	        }
	        try {
	            setForegroundMethod =
	                getClass().getMethod("setForeground", setForegroundArgTypes);
	        } catch (NoSuchMethodException e) {
	            // A missing setForeground is fatal only when startForeground was not found either,
	            // because neither path could then enter the foreground.
	            if (startForegroundMethod == null) {
	                throw new IllegalStateException(
	                    "OS doesn't have Service.startForeground OR Service.setForeground!");
	            }
	        }
	}

	/**
	 * The legacy onStart and onStartCommand both route into the same notification setup, so older
	 * and newer platforms behave alike.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		startForegroundNotification(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForegroundNotification(intent);
		// START_STICKY makes the system restart the service after it is killed and deliver a null
		// intent, which updateForegroundState treats as operate 0.
		return START_STICKY;
	}
	
	protected void startForegroundNotification(Intent intent) {
		CharSequence tickerText = getText(lf.launcher.R.string.lf_foreground_notification_title);
        Intent notificationIntent = new Intent(this, LiveLauncher.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; request code 0 is
        // the only one this service uses.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, "running").setSmallIcon(lf.launcher.R.drawable.logo)
                .setTicker(tickerText).setContentTitle(getText(lf.launcher.R.string.lf_foreground_notification_message))
                .setContentText(tickerText).setContentIntent(contentIntent).build();
        updateForegroundState(2243, notification, intent);
	}
	

    @Override
    public IBinder onBind(Intent intent) {
        return (null);
    }

    @Override
	public void onDestroy() {
    	removeForegroundNotification(2243);
	}
    
    void updateForegroundState(int id, Notification notification, Intent intent) {
		// operate stays 0 for a null intent or a missing extra. For example, LiveLauncher.onStart
		// sends 1, so startForeground is skipped, but 1 is still forwarded to
		// LiveForegroundService.
		byte operate = 0;
		if (intent != null) {
			operate = intent.getByteExtra("service_operate", (byte) 0);
		}
        if (startForegroundMethod != null) {
        	boolean isSend;
            startForegroundArgs[0] = Integer.valueOf(id);
            startForegroundArgs[1] = notification;
			// Below API 18 an empty Notification is passed to startForeground in place of the
			// built one.
			if (Build.VERSION.SDK_INT < 18) {
				startForegroundArgs[1] = new Notification();
			}
           
			isSend = operate == 0;
			if (isSend) {
				invokeMethod(startForegroundMethod, startForegroundArgs);
			}
			// The operate value is forwarded whether or not the foreground call was made, so
			// LiveForegroundService sees every request.
			Intent service_intent = new Intent(this,
					LiveForegroundService.class);
			service_intent.putExtra("service_operate", operate);
			startService(service_intent);
        } else {
            // setForeground takes no notification, so on this path the notification is posted
            // separately through notificationManager under the same id.
            setForegroundArgs[0] = Boolean.TRUE;
            
			boolean isSend = operate == 0;
			if (isSend) {
				invokeMethod(setForegroundMethod, setForegroundArgs);
				notificationManager.notify(id, notification);
			}
            
            Intent service_intent = new Intent(this, LiveForegroundService.class);
			service_intent.putExtra("service_operate",(byte) operate);
			startService(service_intent);
        }
    }
    
    /**
     * With a reflected stopForeground(true) or a platform stopForeground(true) the notification is
     * removed along with the foreground state; otherwise it is cancelled by id and
     * setForeground(false) is invoked.
     */
    void removeForegroundNotification(int id) {
        if (foregroundActive) {
            if (stopForegroundMethod != null) {
                stopForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(stopForegroundMethod, stopForegroundArgs);
            } else {
                notificationManager.cancel(id);
                setForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(setForegroundMethod, setForegroundArgs);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 5) {
                stopForeground(true);
            } else {
                notificationManager.cancel(id);
                setForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(setForegroundMethod, setForegroundArgs);
            }
        }
    }
    
    /**
     * Exceptions thrown inside the invoked method and access errors are swallowed, so a failed
     * foreground call leaves no trace and the caller carries on.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
        	method.invoke(this, args);
        } catch (InvocationTargetException e) {
            // Should not happen.
        } catch (IllegalAccessException e) {
            // Should not happen.
        }
    }

}
