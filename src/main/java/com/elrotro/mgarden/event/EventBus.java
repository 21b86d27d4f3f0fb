package com.elrotro.mgarden.event;

public class EventBus {
	static final com.d.a.b_2 bus = new com.d.a.b_2();
	public static void register(Object object) {
		bus.a(object);
	}

	public static void unregister(Object object) {
		bus.b(object);
	}
	
	public static void post(Object event) {
		bus.c(event);
	}
}
