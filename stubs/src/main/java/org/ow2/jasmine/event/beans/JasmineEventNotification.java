// Stand-in for the maker's org.ow2.jasmine.event.beans.JasmineEventNotification: a notification bean.
package org.ow2.jasmine.event.beans;

import java.io.Serializable;

public class JasmineEventNotification implements Serializable {

    private final String id;

    public JasmineEventNotification(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
