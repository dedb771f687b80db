/*
 * Subscribes to a JMS topic and wraps each received message as a JasmineMessageEvent in the shared
 * JasmineEventManager. connect first closes any earlier connection, so repeated calls leave a
 * single subscription. disconnect is harmless when nothing is connected. The connection is
 * transient and the manager is not, so a deserialized instance keeps its events but has no
 * connection until connect runs again.
 */
package org.ow2.jasmine.monitoring.eos.common.jms;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.ow2.jasmine.monitoring.eos.common.JasmineEventManager;
import org.ow2.jasmine.monitoring.eos.common.jms.event.JasmineMessageEvent;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * JNDI settings come from jndi.properties.
 */
public class JMSConnection implements Serializable {

	private final Log logger = LogFactory.getLog(JMSConnection.class);

	private final JasmineEventManager manager;

	private transient Connection connection;

	public JMSConnection(JasmineEventManager manager) {
		this.manager = manager;
	}

	public void connect(String topicName) throws Exception {
		disconnect();
		ConnectionFactory factory = (ConnectionFactory) new InitialContext().lookup("ConnectionFactory");
		connection = factory.createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The listener runs on a provider thread. A message whose content cannot be read is logged
		// with the topic name and skipped, so one bad message does not stop delivery.
		session.createConsumer(session.createTopic(topicName)).setMessageListener(message -> {
			try {
				manager.add(new JasmineMessageEvent(message));
			} catch (JMSException e) {
				logger.error("Could not read a message of topic {0}", topicName, e);
			}
		});
		connection.start();
	}

	public void disconnect() throws JMSException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

}
