package com.ralrelix.logging;

/**
 * Messages meant for the app developer: d is debug, e is error.
 */
public class PublicLogger extends Logger {
    PublicLogger(String name) {
        super(name);
    }

    public void d(String message) {
        slf4j.debug(message);
    }

    public void d(String format, Object arg) {
        slf4j.debug(format, arg);
    }

    public void e(String message) {
        slf4j.error(message);
    }

    public void e(String format, Object arg) {
        slf4j.error(format, arg);
    }
}
