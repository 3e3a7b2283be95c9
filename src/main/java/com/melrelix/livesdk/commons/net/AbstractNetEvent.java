/*
 * The base of network result events. It carries an arbitrary tag set by the caller, which is null
 * until setTag runs.
 */
package com.melrelix.livesdk.commons.net;

/**
 * An event that a request posts on the EventBus; its tag tells whose request it answers.
 */
public abstract class AbstractNetEvent {

	private Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
