package com.ralrelix.internal;

import com.ralrelix.logging.ErrorLogger;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

/**
 * Loggers for the parts that take a factory instead of calling the static ones.
 */
public class LogFactory {
    public static Logger getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }

    public static ErrorLogger getErrorLogger(String name) {
        return new ErrorLogger(name);
    }
}
