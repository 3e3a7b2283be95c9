/*
 * Keeps one process-wide instance that stores the given context and, on the first init call,
 * registers the prefetch module and starts the module container.
 */
package com.melrelix.livesdk;

import android.content.Context;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.moduleframework.ModuleContainer;
import com.melrelix.livesdk.commons.prefetch.PrefetchModule;

/**
 * Sets the SDK up in a process: its context and its modules.
 */
public class NqResource {

	private static NqResource instance;
	private boolean initialized;

	private NqResource(Context context) {
		AppContext.setContext(context);
	}

	/**
	 * Only the first call's context is stored; later calls return that instance and never read
	 * their argument.
	 */
	public static synchronized NqResource getInstance(Context context) {
		if (instance == null) {
			instance = new NqResource(context);
		}
		return instance;
	}

	public synchronized void init() {
		// The flag turns later init calls into no-ops, so modules register once.
		if (!initialized) {
			initialized = true;
			ModuleContainer container = ModuleContainer.getInstance();
			container.register(new PrefetchModule());
			container.init();
		}
	}
}
