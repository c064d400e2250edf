/*
 * Logger with a two-argument formatted error call; only this package constructs it.
 */
package com.ralrelix.logging;

public class InternalLogger extends Logger {
    InternalLogger(String name) {
        super(name);
    }

    public void error(String format, Object arg1, Object arg2) {
        slf4j.error(format, arg1, arg2);
    }
}
