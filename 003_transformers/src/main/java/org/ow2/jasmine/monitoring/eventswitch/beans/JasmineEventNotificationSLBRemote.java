/*
 * Remote lookup of a notification by search filters; as an RMI interface, each call may fail with
 * RemoteException.
 */
package org.ow2.jasmine.monitoring.eventswitch.beans;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import org.ow2.jasmine.event.beans.JasmineEventNotification;

public interface JasmineEventNotificationSLBRemote extends Remote {

    JasmineEventNotification getEventNotification(Map<String, String> searchFilters) throws RemoteException;
}
