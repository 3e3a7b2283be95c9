/*
 * A template for a single server call. run tags the thread's traffic, borrows a transport from the
 * subclass's pool and wraps it in a binary protocol that process reads through getProtocol. It
 * returns the transport whether process ends normally or throws. Subclasses supply the pool, the
 * type, the work and the failure handling.
 */
package com.melrelix.livesdk.commons.net;

import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.utils.TrafficStatsUtils;
import com.nq.interfaces.userinfo.TUserInfo;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * One call to the server, run on a network thread: it takes a connection from its pool, runs
 * process() on it and gives it back. When no connection can be had, onError() runs instead.
 */
public abstract class AbstractRequest implements Runnable {

	private Object tag;
	private TProtocol protocol;

	protected abstract ConnectionPool getPool();

	/**
	 * The request's type, also its traffic stats tag.
	 */
	protected abstract int getType();

	protected abstract void process();

	protected abstract void onError();

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	protected TProtocol getProtocol() {
		return protocol;
	}

	protected TUserInfo getUserInfo() {
		return UserInfoFactory.buildUserInfo();
	}

	@Override
	public void run() {
		TrafficStatsUtils.setThreadStatsTag(getType());
		ConnectionPool pool = getPool();
		TTransport transport;
		try {
			// When acquire fails there is no transport to release, so this path clears the tag and
			// returns on its own.
			transport = pool.acquire();
		} catch (Exception e) {
			Logger.error(e);
			onError();
			TrafficStatsUtils.clearThreadStatsTag();
			return;
		}
		try {
			// The protocol is set before process runs, so getProtocol is non-null inside it. An
			// exception from process still propagates, and onError is not called for it, but the
			// finally block first returns the transport and clears the tag.
			protocol = new TBinaryProtocol(transport);
			process();
		} finally {
			pool.release(transport);
			TrafficStatsUtils.clearThreadStatsTag();
		}
	}
}
