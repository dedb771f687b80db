/*
 * Tests NotificationUpdateToNotificationUpdateWithID, which should set an update's id from the
 * notification a remote bean finds for the update's search filters. A lambda bean, exported into
 * an RMI registry on port 1099, returns notification "n1" for source "s1" and null otherwise,
 * counting each call. One test runs the transformer inside Mule; the others configure a
 * transformer, clone it and call the clone directly to check retries and failures.
 */
package org.ow2.jasmine.monitoring.eventswitch.transformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.MuleManager;
import org.mule.config.builders.MuleXmlConfigurationBuilder;
import org.mule.extras.client.MuleClient;
import org.mule.umo.transformer.TransformerException;
import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.jasmine.event.beans.JasmineEventNotificationUpdate;
import org.ow2.jasmine.monitoring.eventswitch.beans.JasmineEventNotificationSLBRemote;

public class NotificationUpdateToNotificationUpdateWithIDTest {

    private static final String RMI = "com.sun.jndi.rmi.registry.RegistryContextFactory";

    private static final String URL = "rmi://localhost:1099";

    private static final String NAME = "JasmineEventNotificationSLB";

    /**
     * Shared by the bean and the retry test; the test that reads it resets it first.
     */
    private static int calls;

    private static final JasmineEventNotificationSLBRemote BEAN = filters -> {
        calls++;
        return "s1".equals(filters.get("source")) ? new JasmineEventNotification("n1") : null;
    };

    @BeforeClass
    public static void bindBean() throws Exception {
        // Done once per class, since a second registry on the same port in this JVM cannot be
        // created.
        LocateRegistry.createRegistry(1099).bind(NAME, UnicastRemoteObject.exportObject(BEAN, 0));
    }

    private static JasmineEventNotificationUpdate update(String source) {
        JasmineEventNotificationUpdate update = new JasmineEventNotificationUpdate();
        update.getSearchFilters().put("source", source);
        return update;
    }

    /** Configured like Mule does it: set on one transformer, run by its clone. */
    private static String transform(String factory, String url, String jndiName, String source) throws Exception {
        Map<String, String> configuration = new HashMap<>();
        // Two retries with no delay between them keep the retry test quick.
        configuration.put("max-retry", "2");
        configuration.put("delay-in-second", "0");
        configuration.put("java.naming.factory.initial", factory);
        configuration.put("java.naming.provider.url", url);
        configuration.put("jndi-name", jndiName);
        NotificationUpdateToNotificationUpdateWithID transformer = new NotificationUpdateToNotificationUpdateWithID();
        transformer.setConfiguration(configuration);
        // Configuration is set on the original and the clone does the work, so clone must carry
        // the configuration over.
        Object result = ((NotificationUpdateToNotificationUpdateWithID) transformer.clone()).transform(update(source));
        return ((JasmineEventNotificationUpdate) result).getId();
    }

    @Test
    public void setsTheIdOfTheMatchingNotificationInMule() throws Exception {
        new MuleXmlConfigurationBuilder().configure("eventswitch-config.xml");
        try {
            Object result = new MuleClient().send("vm://notification.update", update("s1"), null).getPayload();
            assertEquals("n1", ((JasmineEventNotificationUpdate) result).getId());
        } finally {
            MuleManager.getInstance().dispose();
        }
    }

    @Test
    public void retriesMaxRetryTimesThenPassesOnWithoutId() throws Exception {
        calls = 0;
        assertNull(transform(RMI, URL, NAME, "s2"));
        // One first call plus max-retry 2 retries gives 3 calls; after that the update passes on
        // without an id.
        assertEquals(3, calls);
    }

    @Test
    public void passesOnWithoutIdWhenTheBeanIsNotBoundOrTheServerIsDown() throws Exception {
        assertNull(transform(RMI, URL, "missing", "s1"));
        // An unbound name, and port 1 where no registry listens, must both leave the id null
        // rather than fail the transform.
        assertNull(transform(RMI, "rmi://localhost:1", NAME, "s1"));
    }

    @Test(expected = TransformerException.class)
    public void failsWhenTheConnectionCannotBeSetUp() throws Exception {
        // An initial context factory class that does not exist must instead fail with
        // TransformerException.
        transform("no.such.ContextFactory", URL, NAME, "s1");
    }
}
