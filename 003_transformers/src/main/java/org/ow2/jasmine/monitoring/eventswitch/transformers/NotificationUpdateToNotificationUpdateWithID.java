/*
 * Mule transformer that fills in the id of a notification update by looking up the matching stored
 * notification through a remote EJB3 bean, using the update's search filters. The configuration,
 * retry count and delay are static, so they are shared by every instance. setConfiguration sets
 * them, and start builds and connects the EJB3 wrapper from that configuration. doTransform calls
 * start itself when no wrapper exists yet.
 */
package org.ow2.jasmine.monitoring.eventswitch.transformers;

import java.io.IOException;
import java.util.Map;

import javax.naming.NamingException;

import org.mule.config.i18n.MessageFactory;
import org.mule.transformers.AbstractTransformer;
import org.mule.umo.UMOException;
import org.mule.umo.transformer.TransformerException;
import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.jasmine.event.beans.JasmineEventNotificationUpdate;
import org.ow2.jasmine.monitoring.eventswitch.beans.JasmineEventNotificationSLBRemote;
import org.ow2.jasmine.monitoring.eventswitch.connectors.EJB3Connector;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

public class NotificationUpdateToNotificationUpdateWithID extends AbstractTransformer {
    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * start passes this map to the wrapper, so setConfiguration must run before the first start;
     * until then the map is null.
     */
    protected static Map<String, String> configuration = null;
    private EJB3NotificationWrapper wrapperEJB3 = null;

    /**
     * With both values at 0, doTransform makes a single lookup with no retries; delay holds
     * milliseconds.
     */
    private static int maxRetry = 0;
    private static int delay = 0;

    public NotificationUpdateToNotificationUpdateWithID() {
        super();
        // Only updates are accepted, and the same object is returned after its id may be set.
        this.registerSourceType(JasmineEventNotificationUpdate.class);
        this.setReturnClass(JasmineEventNotificationUpdate.class);
    }

    /**
     * Implements the super class transformation method.
     * Sets the id of the matching notification on the update, retrying the lookup if needed.
     *
     * @throws TransformerException if the notification EJB3 cannot be connected
     * @see AbstractTransformer#doTransform(Object, String)
     */
    protected Object doTransform(Object src, String encoding) throws TransformerException {
        JasmineEventNotificationUpdate result = null;
        if (src instanceof JasmineEventNotificationUpdate) {
            try {
                result = (JasmineEventNotificationUpdate) src;
                // Connects lazily on the first message if start was never called.
                if(null == wrapperEJB3) {
                    try {
                        this.start();
                    } catch(UMOException e) {
                        throw new TransformerException(e.getI18nMessage(), e);
                    }
                }

                JasmineEventNotificationSLBRemote remote = this.wrapperEJB3.getNotificationRemoteBean();
                JasmineEventNotification notif = remote.getEventNotification(result.getSearchFilters());
                // Example: with max-retry 3 and delay-in-second 2, this makes up to 4 lookups in
                // total and sleeps 2000 ms before each retry.
                for (int retry =0; null == notif && retry < maxRetry; retry++) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and stops retrying, so notif may stay null
                        // and the id is left unset.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    notif = remote.getEventNotification(result.getSearchFilters());
                }

                // When no notification matches, the update is still returned, just without an id.
                if (null != notif) {
                    result.setId(notif.getId());
                }
            } catch (NamingException e) {
                this.logger.warn("EJBs are not ready ... the message is not persisted");
            } catch (IOException e) {
                this.logger.warn("EJBs are not ready ... the message is not persisted");
            }
        }

        return result;
    }

    public final void setConfiguration(Map<String, String> conf) {
        NotificationUpdateToNotificationUpdateWithID.configuration = conf;

        if (conf.containsKey("max-retry")) {
            // parseInt throws NumberFormatException if the value is not an integer.
            maxRetry = Integer.parseInt(conf.get("max-retry"));
        }
        if (conf.containsKey("delay-in-second")) {
            // Converts seconds to milliseconds for Thread.sleep, e.g. "2" becomes 2000.
            delay = Integer.parseInt(conf.get("delay-in-second")) * 1000;
        }
    }

    public void start() throws UMOException {
        //connect to the notification EJB3
        wrapperEJB3 = new EJB3NotificationWrapper(NotificationUpdateToNotificationUpdateWithID.configuration);
        try {
            wrapperEJB3.connect();
        } catch (Exception e) {
            throw new TransformerException(MessageFactory.createStaticMessage("Error while connecting to the Notification EJB3"), e);
        }
    }

    public void stop() throws UMOException {
        this.wrapperEJB3.disconnect();
    }

    /**
     * Binds the generic EJB3 connector to the notification remote interface and feeds it the
     * shared configuration.
     */
    private class EJB3NotificationWrapper extends EJB3Connector<JasmineEventNotificationSLBRemote> {

        public EJB3NotificationWrapper(final Map<String, String> conf) {
            this.setConfiguration(conf);
        }

        public JasmineEventNotificationSLBRemote getNotificationRemoteBean()
                throws NamingException, IOException {
            return this.getBean();
        }
    }
}
