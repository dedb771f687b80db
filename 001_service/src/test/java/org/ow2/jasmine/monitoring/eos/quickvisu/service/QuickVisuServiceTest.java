/*
 * Tests QuickVisuService against an ActiveMQ broker running inside this JVM. A separate publisher
 * connection sends text messages to the "jasmine" topic, and awaitCount polls getMessage until the
 * expected count shows. The service's idle timeout is the static field TIMER, which setTimer
 * changes by reflection. Because the field is static, close sets it back after every test, so a
 * short timeout set by one test does not carry into the next.
 */
package org.ow2.jasmine.monitoring.eos.quickvisu.service;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QuickVisuServiceTest {

    private static final String URL = "vm://localhost?broker.persistent=false";

    private Connection publisher;

    private QuickVisuService service = new QuickVisuService();

    @Before
    public void connect() throws Exception {
        // Set before connectTopic, so JNDI lookups made from here on resolve against the same
        // in-VM broker the publisher uses.
        System.setProperty("java.naming.provider.url", URL);
        publisher = new ActiveMQConnectionFactory(URL).createConnection();
        service.connectTopic();
    }

    @After
    public void close() throws Exception {
        service.disconnectTopic();
        publisher.close();
        // Restores 2 * 60 * 1000 = 120000 ms for the next test, since a static value survives
        // between test instances.
        setTimer(2 * 60 * 1000);
    }

    private void publish(String text) throws Exception {
        Session session = publisher.createSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createProducer(session.createTopic("jasmine")).send(session.createTextMessage(text));
        session.close();
    }

    /**
     * Polls up to 50 times at 100 ms, about five seconds, until count messages arrive. It then
     * waits another 300 ms, so that a late extra message makes the assertion fail instead of
     * slipping past.
     */
    private void awaitCount(int count) throws Exception {
        for (int i = 0; i < 50 && service.getMessage().size() < count; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(count, service.getMessage().size());
    }

    private static void setTimer(long millis) throws Exception {
        Field timer = QuickVisuService.class.getDeclaredField("TIMER");
        timer.setAccessible(true);
        // The null target works only because TIMER is static.
        timer.set(null, millis);
    }

    @Test
    public void collectsMessagesOfTheTopicInNewLists() throws Exception {
        publish("first");
        awaitCount(1);
        // Clearing the returned list must not touch what the service holds: the next call still
        // yields the message.
        service.getMessage().clear();
        assertEquals("first", service.getMessage().get(0).getText());
    }

    @Test
    public void keepsMessagesAfterDisconnect() throws Exception {
        publish("before");
        awaitCount(1);
        service.disconnectTopic();
        publish("after");
        // "after" is published once the topic is disconnected, so it must not be collected; the
        // count stays at one.
        awaitCount(1);
        assertEquals("before", service.getMessage().get(0).getText());
    }

    @Test
    public void disconnectsWhenIdleAndPollsPushItBack() throws Exception {
        setTimer(400);
        service.disconnectTopic();
        // The countdown is started first with 400 ms, and then again with 800 ms by the second
        // connectTopic. The test expects the 800 ms one to govern: four polls 400 ms apart each
        // come before 800 ms of idleness, so "polled" must still arrive.
        service.connectTopic();
        setTimer(800);
        service.connectTopic();
        for (int i = 0; i < 4; i++) {
            Thread.sleep(400);
            service.getMessage();
        }
        publish("polled");
        awaitCount(1);
        // 1.5 s without a poll exceeds the 800 ms timeout, so the service should have disconnected
        // and "idle" should not be collected.
        Thread.sleep(1500);
        publish("idle");
        awaitCount(1);
    }

    @Test
    public void deserializedServiceReturnsItsMessagesAndCountsDownAfresh() throws Exception {
        publish("kept");
        awaitCount(1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(service);
        // TIMER is lowered between writing and reading, so only a countdown begun by the copy uses
        // 300 ms.
        setTimer(300);
        QuickVisuService copy = (QuickVisuService) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Field connection = QuickVisuService.class.getDeclaredField("connection");
        connection.setAccessible(true);
        Thread.sleep(800);
        // After 800 ms, well past 300 ms, the copy must hold no connection, yet still return the
        // message that was serialized with it.
        assertEquals(null, connection.get(copy));
        assertEquals("kept", copy.getMessage().get(0).getText());
    }

}
