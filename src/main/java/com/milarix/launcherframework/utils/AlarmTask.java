/*
 * Makes a libGDX Timer.Task into an alarm that can be moved. scheduleIn records an absolute
 * wall-clock deadline and queues the task if it is not already queued. run then either queues
 * itself again until that deadline passes, or clears the pending flag and calls the listener. A
 * later scheduleIn made while the task is queued only moves alarmTime, and run reads the new
 * deadline when it fires.
 */
package com.milarix.launcherframework.utils;

import com.badlogic.gdx.utils.Timer;

public class AlarmTask extends Timer.Task
{
	private AlarmListener listener;
	private boolean queued;
	private long alarmTime;
	private boolean pending = false;
	
	public interface AlarmListener
	{
		void onAlarm(AlarmTask task);
	}
	
	public void setAlarmListener(AlarmListener l)
	{
		listener = l;
	}
	
	public void scheduleIn(long delta)
	{
		long cur = System.currentTimeMillis();
		pending = true;
		alarmTime = cur + delta;
		if (!queued)
		{
			if (!isScheduled())
				Timer.schedule(this, (alarmTime - cur) * 0.001f);
			queued = true;
		}
	}
	
	// Only clears the alarm state; an already queued task fires without notifying the listener.
	public void cancelAlarm()
	{
		alarmTime = 0;
		pending = false;
	}
	
	@Override
	public void run()
	{
		queued = false;
		if (alarmTime != 0)
		{
			long cur = System.currentTimeMillis();
			if (alarmTime > cur && !isScheduled())
			{
				Timer.schedule(this, (alarmTime - cur) * 0.001f);
				queued = true;
			}
			else
			{
				pending = false;
				if (listener != null)
				{
					listener.onAlarm(this);
				}
			}
		}
	}
	
	public boolean isPending()
	{
		return pending;
	}
}
