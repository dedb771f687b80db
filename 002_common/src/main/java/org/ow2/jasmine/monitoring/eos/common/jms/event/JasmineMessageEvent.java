/*
 * Copies the text and the JMS timestamp out of a message at construction, so the event outlives
 * the message and serializes as plain fields. A non-text message keeps its toString form.
 */
package org.ow2.jasmine.monitoring.eos.common.jms.event;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

public class JasmineMessageEvent implements Serializable {

	private final String text;

	private final long timestamp;

	public JasmineMessageEvent(Message message) throws JMSException {
		text = message instanceof TextMessage ? ((TextMessage) message).getText() : message.toString();
		timestamp = message.getJMSTimestamp();
	}

	public String getText() {
		return text;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
