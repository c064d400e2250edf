/*
 * Returns a new InternalLogger on every call; nothing is cached.
 */
package com.ralrelix.logging;

public final class InternalLoggerFactory {
    public static InternalLogger getLogger(String name) {
        return new InternalLogger(name);
    }
}
