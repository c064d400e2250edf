/*
 * Logger with an added plain error(String) that writes at SLF4J's error level.
 */
package com.ralrelix.logging;

public class ErrorLogger extends Logger {
    public ErrorLogger(String name) {
        super(name);
    }

    public void error(String message) {
        slf4j.error(message);
    }
}
