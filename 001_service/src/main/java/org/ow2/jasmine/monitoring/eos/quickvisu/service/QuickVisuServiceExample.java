/*
 * Polls a QuickVisuService from the console. After connecting the topic, each line read from
 * standard input prints how many messages getMessage returns, then each message's timestamp and
 * text. End of input disconnects the topic.
 */
package org.ow2.jasmine.monitoring.eos.quickvisu.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.ow2.jasmine.monitoring.eos.common.jms.event.JasmineMessageEvent;

public class QuickVisuServiceExample {

    public static void main(String[] args) throws Exception {
        QuickVisuService service = new QuickVisuService();
        service.connectTopic();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Any line, even an empty one, triggers one poll; only end of input, where readLine
        // returns null, ends the loop.
        while (in.readLine() != null) {
            List<JasmineMessageEvent> messages = service.getMessage();
            System.out.println(messages.size() + " messages");
            for (JasmineMessageEvent message : messages) {
                System.out.println(message.getTimestamp() + " " + message.getText());
            }
        }
        service.disconnectTopic();
    }

}
