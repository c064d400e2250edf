/*
 * Returns a new Logger on every call; nothing is cached.
 */
package com.ralrelix.logging;

public final class LoggerFactory {
    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
