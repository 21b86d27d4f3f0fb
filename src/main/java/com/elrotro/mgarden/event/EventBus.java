/*
 * Static wrapper around one shared Otto Bus; its default setup requires calls from the main
 * thread.
 */
package com.elrotro.mgarden.event;

public class EventBus {
	static final com.squareup.otto.Bus bus = new com.squareup.otto.Bus();
	public static void register(Object object) {
		bus.register(object);
	}

	public static void unregister(Object object) {
		bus.unregister(object);
	}
	
	public static void post(Object event) {
		bus.post(event);
	}
}
