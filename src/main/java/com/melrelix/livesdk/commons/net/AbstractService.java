/*
 * Shares one static pool of three daemon threads named LiveSDK-net among all subclasses. At most
 * three requests run at once, and the rest wait in the pool's queue.
 */
package com.melrelix.livesdk.commons.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the requesters: their requests run on one shared pool of network threads, which don't
 * keep the process alive.
 */
public abstract class AbstractService {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "LiveSDK-net");
		thread.setDaemon(true);
		return thread;
	});

	protected ExecutorService getExecutor() {
		return executor;
	}
}
