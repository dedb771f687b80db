/*
 * Both methods lock the manager, so a listener thread can add while another thread reads. getAll
 * hands out a copy, so callers never change the stored list.
 */
package org.ow2.jasmine.monitoring.eos.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ow2.jasmine.monitoring.eos.common.jms.event.JasmineMessageEvent;

/**
 * Keeps every event received, also across disconnects.
 */
public class JasmineEventManager implements Serializable {

	private final List<JasmineMessageEvent> events = new ArrayList<>();

	public synchronized void add(JasmineMessageEvent event) {
		events.add(event);
	}

	public synchronized List<JasmineMessageEvent> getAll() {
		return new ArrayList<>(events);
	}

}
