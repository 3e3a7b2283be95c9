/*
 * One lazily created shared instance whose start and stop set a running flag under the instance's
 * lock.
 */
package com.melrelix.livesdk.commons.prefetch;

import android.content.Context;

/**
 * Runs the prefetch of resources while prefetch is on.
 */
public class PrefetchManager {

	private static PrefetchManager instance;
	private boolean running;

	private PrefetchManager() {
	}

	/**
	 * Synchronized on the class, so only one instance is ever built.
	 */
	public static synchronized PrefetchManager getInstance(Context context) {
		if (instance == null) {
			instance = new PrefetchManager();
		}
		return instance;
	}

	public synchronized void start() {
		running = true;
	}

	public synchronized void stop() {
		running = false;
	}
}
