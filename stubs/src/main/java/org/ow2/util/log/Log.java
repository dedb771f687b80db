// Stand-in for the maker's org.ow2.util.log.Log: hands on to java.util.logging.
package org.ow2.util.log;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Log implements Serializable {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void debug(String message, Object... args) {
        log(Level.FINE, message, args);
    }

    public void warn(String message, Object... args) {
        log(Level.WARNING, message, args);
    }

    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    private void log(Level level, String message, Object[] args) {
        LogRecord record = new LogRecord(level, message);
        record.setLoggerName(name);
        record.setParameters(args);
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                record.setThrown((Throwable) arg);
            }
        }
        Logger.getLogger(name).log(record);
    }
}
