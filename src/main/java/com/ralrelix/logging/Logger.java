package com.ralrelix.logging;

/**
 * The SDK's logger; every call is handed on to SLF4J, whose binding writes to Android's log.
 */
public class Logger {
    protected final org.slf4j.Logger slf4j;

    Logger(String name) {
        slf4j = org.slf4j.LoggerFactory.getLogger(name);
    }

    public void debug(String format, Object arg) {
        slf4j.debug(format, arg);
    }

    public void warn(String format, Object... args) {
        slf4j.warn(format, args);
    }
}
