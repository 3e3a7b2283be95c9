/*
 * Keeps reusable Thrift SSL client transports for two servers, a primary and a secondary. Each is
 * a static pool built at class load from a stored host and a ServerInfo port. Callers take a
 * transport with acquire, which reuses the oldest open queued one or opens a new socket. They hand
 * it back with release, which timestamps and queues it if it is still open. A CleanupTask on one
 * shared HandlerThread runs every 2 seconds while the queue is non-empty and closes transports
 * idle for 5 seconds or more. The lock guards queue walks shared between caller threads and that
 * handler thread.
 */
package com.melrelix.livesdk.commons.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.ServerInfo;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.system.Clock;
import com.melrelix.livesdk.utils.StorageUtils;

import org.apache.thrift.transport.TSSLTransportFactory;
import org.apache.thrift.transport.TTransport;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A connection pool for Thrift Transport.
 */
public class ConnectionPool {
	/**
	 * One looper thread is shared by both pools; this static block runs before the pool block
	 * below, whose constructors need its looper.
	 */
	private static HandlerThread handlerThread;
	static {
		handlerThread = new HandlerThread("Pool-HandlerThread");
		handlerThread.start();
	}

	private static ConnectionPool primaryPool;
	private static ConnectionPool secondaryPool;
	static {
		try {
			Context context = AppContext.getContext();

			primaryPool = new ConnectionPool();
			primaryPool.host = StorageUtils.getPrimaryHost(context);
			primaryPool.port = ServerInfo.primaryPort;

			secondaryPool = new ConnectionPool();
			secondaryPool.host = StorageUtils.getSecondaryHost(context);
			secondaryPool.port = ServerInfo.secondaryPort;

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}


	public static ConnectionPool getPrimary() {
		return primaryPool;
	}

	public static ConnectionPool getSecondary() {
		return secondaryPool;
	}

	private Object lock = new Object();
	private Handler handler;
	private ConcurrentLinkedQueue<PooledTransport> queue;
	private String host;
	private int port;
	private CleanupTask cleanupTask;
	/**
	 * CleanupTask sets this true when it reschedules itself and false once it finds the queue
	 * empty; release reads it to decide whether to post a new run.
	 */
	public boolean cleanupScheduled;

	private ConnectionPool() {
		try {
			handler = new Handler(handlerThread.getLooper());
			queue = new ConcurrentLinkedQueue<PooledTransport>();
			cleanupTask = new CleanupTask();
			handler.postDelayed(cleanupTask, 2000L);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public TTransport acquire() {
		TTransport transport = null;
		synchronized (lock) {
			// Polling from the head tries the earliest-released entry first, and closed transports
			// are discarded rather than returned.
			while (!queue.isEmpty()) {
				PooledTransport pooled = queue.poll();
				transport = pooled.transport;
				if (transport.isOpen()) {
					break;
				} else {
					transport = null;
				}
			}
		}

		// The new connection is opened outside the lock, so a slow SSL connect does not hold up
		// other acquire or release calls.
		if (transport == null) {
			transport = createTransport();
		}
		return transport;
	}

	public void release(TTransport transport) {
		// Null or closed transports are dropped instead of being pooled.
		if (transport != null && transport.isOpen()) {
			PooledTransport pooled = new PooledTransport();
			pooled.transport = transport;
			// evictStale measures idleness from this release time.
			pooled.lastUsed = Clock.getInstance().currentTimeMillis();
			synchronized (lock) {
				queue.add(pooled);
				if (!cleanupScheduled) {
					handler.postDelayed(cleanupTask, 2000L);
				}
			}
		}
	}

	private class PooledTransport {
		TTransport transport;
		long lastUsed;
	}

	private class CleanupTask implements Runnable {
		@Override
		public void run() {
			try {
				evictStale();
				if (!queue.isEmpty()) {
					handler.postDelayed(CleanupTask.this, 2000);
					cleanupScheduled = true;
				} else {
					cleanupScheduled = false;
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		// Drops closed transports and closes those idle for 5 seconds or more.
		private void evictStale() {
			long currentTime = Clock.getInstance().currentTimeMillis();
			synchronized (lock) {
				while (!queue.isEmpty()) {
					PooledTransport pooled = queue.peek();
					if (!pooled.transport.isOpen()) {
						queue.poll();
						continue;
					} else {
						// Entries are appended as they are released, so the first fresh one ends
						// the walk. For example, an entry released at 1000 ms and checked at 5500
						// ms gives 4500 < 5000, so it is kept; at 6000 ms it is closed and
						// removed.
						if (Math.abs(currentTime - pooled.lastUsed) < 5000L) {
							break;
						} else {
							pooled.transport.close();
							queue.poll();
						}
					}
				}
			}
		}
	}

	private TTransport createTransport() {
		try {
			String trustPath = AppContext.getContext().getFilesDir()
					+ "/truststore.bks";
			TSSLTransportFactory.TSSLTransportParameters params = new TSSLTransportFactory.TSSLTransportParameters();
			params.setTrustStore(trustPath, "changeit",
					"X509", "BKS");
			// 10000 is the socket timeout in milliseconds passed to Thrift; failures are logged
			// and rethrown unchecked, so acquire throws rather than returning null.
			return TSSLTransportFactory.getClientSocket(host, port, 10000,
					params);
		} catch (Exception e) {
			Logger.error(e);
			throw new RuntimeException(e);
		}
	}
}
