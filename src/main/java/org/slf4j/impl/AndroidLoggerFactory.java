/*
 * Caches loggers by name in a concurrent map, so repeated or concurrent lookups of one name share
 * a single AndroidLogger built from that name.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Creates one AndroidLogger per name.
 */
class AndroidLoggerFactory implements ILoggerFactory {
    private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<>();

    @Override
    public Logger getLogger(String name) {
        return loggers.computeIfAbsent(name, AndroidLogger::new);
    }
}
