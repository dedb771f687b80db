package org.ow2.jasmine.monitoring.eos.quickvisu.service;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.ServiceProperty;
import org.ow2.jasmine.monitoring.eos.common.JasmineEventManager;
import org.ow2.jasmine.monitoring.eos.common.jms.JMSConnection;
import org.ow2.jasmine.monitoring.eos.common.jms.event.JasmineMessageEvent;
import org.ow2.kerneos.core.service.KerneosSimpleService;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

@Component
@Instantiate
@Provides
public class QuickVisuService implements KerneosSimpleService {

    @ServiceProperty(name = "kerneos-service-id", value = "quickvisuService")
    private String id;

    /**
     * Serial Version ID.
     */
    private static final long serialVersionUID = -1254916345191626735L;

    protected Log logger = LogFactory.getLog(this.getClass());

    /**
     * JMS Topic: jasmine.
     */
    private static final String JMS_TOPIC = "jasmine";

    /**
     * A temporary JMSConnection.
     */
    private JMSConnection connection = null;

    /**
     * Event manager.
     */
    private JasmineEventManager manager = null;

    /**
     * Timer.
     */
    private transient Timer timer = null;

    /**
     * Timer Delay: 2 minutes.
     */
    private static long TIMER = 2 * 60 * 1000;

    /**
     * Default constructor.
     */
    public QuickVisuService() {
        super();
        // The manager is created once and is kept when the topic is disconnected.
        this.manager = new JasmineEventManager();
    }

    /**
     * Connect to the jasmine topic and set the first timer.
     *
     * @throws Exception
     *             JMS Exception
     */
    public void connectTopic() throws Exception {
        this.logger.debug("");

        // Create new JMS connection
        if (connection == null) {
            this.connection = new JMSConnection(this.manager);
        }

        // Create Timer, cancelling the one a former call scheduled
        // The delay is 2 * 60 * 1000 = 120000 ms and is scheduled before the topic is connected.
        this.resetTimer();

        // Connect Topic
        this.connection.connect(JMS_TOPIC);
    }

    /**
     * Disconnect from the <code>jasmine</code> topic.
     *
     * @throws Exception
     *             JMS Exception.
     */
    public synchronized void disconnectTopic() throws Exception {
        this.logger.debug("");

        if (this.connection != null) {
            this.connection.disconnect();
            // Clearing the field makes the next connectTopic build a new JMSConnection.
            this.connection = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Get all messages.
     *
     * @return messages
     */
    public List<JasmineMessageEvent> getMessage() {
        this.logger.debug("");

        // Each poll pushes the disconnect back by another two minutes, so the topic stays
        // connected only while a client keeps polling.
        this.resetTimer();
        List<JasmineMessageEvent> messages = new ArrayList<JasmineMessageEvent>();
        // The caller receives a new ArrayList, separate from the manager's own collection.
        messages.addAll(this.manager.getAll());
        return messages;
    }

    class DisconnectTask extends TimerTask {
        @Override
        public void run() {
            try {
                disconnectTopic();
            } catch (Exception e) {
                // Catching here means a failed disconnect is only logged and does not escape from
                // the timer thread.
                logger.error("Failed disconnecting from JMS topic", e);
            }
        }
    }

    /**
     * Reset Timer.
     */
    private synchronized void resetTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        // A cancelled Timer cannot schedule again, so a new Timer is created every time.
        this.timer = new Timer();
        this.timer.schedule(new DisconnectTask(), QuickVisuService.TIMER);
    }

    /**
     * Read Object.
     *
     * @param in
     *            Object input stream
     * @throws IOException
     *             IO Exception
     * @throws ClassNotFoundException
     *             Class not found Exception
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The timer field is transient, so it is null after deserialization; this starts a fresh
        // two-minute disconnect countdown.
        this.resetTimer();
    }

}
