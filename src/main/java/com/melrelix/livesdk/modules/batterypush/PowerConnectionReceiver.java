/*
 * Receives battery broadcasts, records from each intent whether any power source is plugged in and
 * the battery level, and logs both.
 */
package com.melrelix.livesdk.modules.batterypush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.melrelix.livesdk.commons.log.LogFactory;
import com.melrelix.livesdk.commons.log.Logger;

/**
 * Follows the battery: its level and whether a charger is plugged in.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

	private static final Logger logger = LogFactory.getLogger("BatteryPush");

	private boolean charging;
	/**
	 * Stays -1 until the first broadcast, and becomes -1 again whenever an intent lacks the level
	 * extra.
	 */
	private int level = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any nonzero plug type counts as charging, whether AC, USB or wireless. A missing extra
		// reads as 0, which means not charging.
		charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		logger.info("battery level=" + level + " charging=" + charging);
	}
}
