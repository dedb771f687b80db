/*
 * Sends one notification update through a Mule instance configured from eventswitch-config.xml,
 * then prints the id the flow set on it, if any. Each argument is a key=value search filter.
 */
package org.ow2.jasmine.monitoring.eventswitch.transformers;

import org.mule.MuleManager;
import org.mule.config.builders.MuleXmlConfigurationBuilder;
import org.mule.extras.client.MuleClient;
import org.ow2.jasmine.event.beans.JasmineEventNotificationUpdate;

public class NotificationUpdateExample {

    public static void main(String[] args) throws Exception {
        new MuleXmlConfigurationBuilder().configure("eventswitch-config.xml");
        JasmineEventNotificationUpdate update = new JasmineEventNotificationUpdate();
        for (String arg : args) {
            // Split at the first '=': "source=s1" gives key "source" and value "s1", and "a=b=c"
            // gives "a" and "b=c". Every argument must contain '='.
            update.getSearchFilters().put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        Object result = new MuleClient().send("vm://notification.update", update, null).getPayload();
        String id = ((JasmineEventNotificationUpdate) result).getId();
        System.out.println(id == null ? "No id was set" : "Id: " + id);
        // Disposes the Mule instance the builder created, so the program can end.
        MuleManager.getInstance().dispose();
    }
}
