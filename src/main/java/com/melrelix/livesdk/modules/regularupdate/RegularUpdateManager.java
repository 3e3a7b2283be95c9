/*
 * Limits a report to the launcher server to once a day. update checks the enabled flag and the
 * time stored under last_regular_update. When both allow it, update submits a request that calls
 * regularUpdate and, only on success, records the time.
 */
package com.melrelix.livesdk.modules.regularupdate;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.net.AbstractPrimaryRequest;
import com.melrelix.livesdk.commons.net.AbstractService;
import com.melrelix.livesdk.commons.system.Clock;
import com.melrelix.livesdk.commons.thrift.ThriftClientFactory;
import com.melrelix.livesdk.utils.LiveSdkSettings;
import com.nq.interfaces.launcher.TRegularUpdateReq;

/**
 * 定时更新: while enabled, reports to the server at most once a day.
 */
public class RegularUpdateManager extends AbstractService {

	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long INTERVAL = 24 * 60 * 60 * 1000L;
	private static RegularUpdateManager instance = new RegularUpdateManager();
	private boolean enabled;

	public static RegularUpdateManager getInstance() {
		return instance;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Runs the regular update when it is enabled and a day has passed since the last one.
	 */
	public void update() {
		final LiveSdkSettings settings = LiveSdkSettings.getInstance(AppContext.getContext());
		final long now = Clock.getInstance().currentTimeMillis();
		// Because of Math.abs, a stored time in the future also blocks a run. For example, stored
		// 200,000,000 and now 150,000,000 give a gap of 50,000,000, which is under a day, so the
		// call returns.
		if (!enabled || Math.abs(now - settings.getLong("last_regular_update")) < INTERVAL) {
			return;
		}
		getExecutor().submit(new AbstractPrimaryRequest() {
			@Override
			protected int getType() {
				return 1;
			}

			@Override
			protected void process() {
				try {
					ThriftClientFactory.getLauncherClient(getProtocol()).regularUpdate(getUserInfo(),
							new TRegularUpdateReq());
					// Saves now, the time read before submitting, not the finish time. On failure
					// nothing is saved, so the next update call tries again.
					settings.putLong("last_regular_update", now);
				} catch (Exception e) {
					Logger.error(e);
				}
			}

			@Override
			protected void onError() {
			}
		});
	}
}
