package org.slf4j.impl;

import android.util.Log;

/**
 * The one log level that every AndroidLogger follows, as an android.util.Log priority; events
 * below it are dropped.
 */
public final class LogLevelConfig {
    private static final LogLevelConfig instance = new LogLevelConfig();

    private volatile int level = Log.INFO;

    public static LogLevelConfig getInstance() {
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isTraceEnabled() {
        return level <= Log.VERBOSE;
    }

    public boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    public boolean isInfoEnabled() {
        return level <= Log.INFO;
    }

    public boolean isWarnEnabled() {
        return level <= Log.WARN;
    }

    public boolean isErrorEnabled() {
        return level <= Log.ERROR;
    }
}
