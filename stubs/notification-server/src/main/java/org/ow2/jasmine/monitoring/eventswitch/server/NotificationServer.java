// Stand-in for the notification EJB server: an RMI registry holding a JasmineEventNotificationSLBRemote
// that reads its notifications file (lines <id>.<field>=<value>) afresh at every call.
// Arguments: the notifications file, then the port (1099 by default).
package org.ow2.jasmine.monitoring.eventswitch.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.ow2.jasmine.event.beans.JasmineEventNotification;
import org.ow2.jasmine.monitoring.eventswitch.beans.JasmineEventNotificationSLBRemote;

public class NotificationServer implements JasmineEventNotificationSLBRemote {

    private static NotificationServer server;

    private final Path file;

    NotificationServer(Path file) {
        this.file = file;
    }

    public JasmineEventNotification getEventNotification(Map<String, String> searchFilters) throws RemoteException {
        Properties fields = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            fields.load(reader);
        } catch (IOException e) {
            throw new RemoteException("Could not read " + file, e);
        }
        TreeSet<String> ids = new TreeSet<>();
        for (String key : fields.stringPropertyNames()) {
            ids.add(key.substring(0, key.lastIndexOf('.')));
        }
        for (String id : ids) {
            if (searchFilters.entrySet().stream().allMatch(f -> f.getValue().equals(fields.getProperty(id + "." + f.getKey())))) {
                return new JasmineEventNotification(id);
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 1099;
        server = new NotificationServer(Path.of(args[0]));
        LocateRegistry.createRegistry(port).rebind("JasmineEventNotificationSLB", UnicastRemoteObject.exportObject(server, 0));
        System.out.println("Serving " + args[0] + " on port " + port);
        Thread.currentThread().join();
    }
}
