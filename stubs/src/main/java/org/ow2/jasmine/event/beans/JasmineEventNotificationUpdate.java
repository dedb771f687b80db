// Stand-in for the maker's org.ow2.jasmine.event.beans.JasmineEventNotificationUpdate: an update of a notification, found by its search filters.
package org.ow2.jasmine.event.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JasmineEventNotificationUpdate implements Serializable {

    private String id;

    private final Map<String, String> searchFilters = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, String> getSearchFilters() {
        return searchFilters;
    }
}
