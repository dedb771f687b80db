/*
 * Calls must come in order: setConfiguration, then connect, then getBean as often as needed, then
 * disconnect. connect with no configuration set fails with a NullPointerException from the
 * Hashtable copy, and getBean or disconnect before connect find no context.
 */
package org.ow2.jasmine.monitoring.eventswitch.connectors;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks up an EJB through JNDI; the configuration is the JNDI environment plus the bean's "jndi-name".
 */
public class EJB3Connector<T> {
    private Map<String, String> configuration = null;
    private InitialContext context = null;

    public void setConfiguration(Map<String, String> configuration) {
        this.configuration = configuration;
    }

    public void connect() throws NamingException {
        // The whole map, "jndi-name" included, is copied into the context environment. Later edits
        // to the map do not reach this context, but they still change the name getBean looks up.
        context = new InitialContext(new Hashtable<>(configuration));
    }

    @SuppressWarnings("unchecked")
    protected T getBean() throws NamingException {
        return (T) context.lookup(configuration.get("jndi-name"));
    }

    public void disconnect() {
        try {
            // A failure to close is rethrown unchecked as an IllegalStateException.
            context.close();
        } catch (NamingException e) {
            throw new IllegalStateException(e);
        }
    }
}
