/*
 * Delivers events by reflection. post walks every registered subscriber and invokes each public
 * method named onEvent with one parameter that the event is an instance of, including inherited
 * methods and methods taking a supertype. Subscribers sit in a copy-on-write list, so registering
 * or unregistering during a post doesn't change the iteration in progress. Registering the same
 * subscriber twice is ignored.
 */
package com.melrelix.livesdk.commons.eventbus;

import com.melrelix.livesdk.commons.log.NqLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event to the public onEvent(E) methods of the registered subscribers whose
 * parameter takes it, on the posting thread.
 */
public class EventBus {

	private static EventBus defaultBus = new EventBus();

	private List<Object> subscribers = new CopyOnWriteArrayList<Object>();

	public static EventBus getDefault() {
		return defaultBus;
	}

	public void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(Object event) {
		for (Object subscriber : subscribers) {
			for (Method method : subscriber.getClass().getMethods()) {
				Class<?>[] params = method.getParameterTypes();
				if (method.getName().equals("onEvent") && params.length == 1
						&& params[0].isInstance(event)) {
					try {
						method.invoke(subscriber, event);
					} catch (Exception e) {
						// A failing handler is logged, and the remaining handlers and subscribers
						// still run.
						NqLog.error(e);
					}
				}
			}
		}
	}
}
