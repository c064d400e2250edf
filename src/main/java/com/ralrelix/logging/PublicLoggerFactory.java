/*
 * Returns a new PublicLogger on every call; nothing is cached.
 */
package com.ralrelix.logging;

public final class PublicLoggerFactory {
    public static PublicLogger getLogger(String name) {
        return new PublicLogger(name);
    }
}
