// Stand-in for the maker's org.ow2.util.log.LogFactory.
package org.ow2.util.log;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
