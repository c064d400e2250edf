/*
 * SLF4J 1.7 finds this class by name, takes its factory through getSingleton and reports its class
 * name, so every logger comes from one AndroidLoggerFactory cache.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * Binds SLF4J 1.7 to AndroidLogger.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {
    /**
     * SLF4J reads this field to check that the binding is compatible.
     */
    public static String REQUESTED_API_VERSION = "1.7.36";

    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    private final ILoggerFactory loggerFactory = new AndroidLoggerFactory();

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        return AndroidLoggerFactory.class.getName();
    }
}
