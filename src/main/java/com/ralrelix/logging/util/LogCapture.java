/*
 * Appends each event to one static list under the LogCapture class lock. It hands out copies, so
 * readers never see the list change while they iterate.
 */
package com.ralrelix.logging.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every log event that the Android logger writes, so that they can be read back.
 */
public final class LogCapture {
    /**
     * Every access goes through a static synchronized method, so all of them share the class lock.
     */
    private static final List<Event> events = new ArrayList<>();

    public static void capture(String level, String loggerName, String message) {
        capture(level, loggerName, message, null);
    }

    public static synchronized void capture(String level, String loggerName, String message, Throwable throwable) {
        events.add(new Event(level, loggerName, message, throwable));
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    /**
     * Immutable record of one capture call; throwable is null when the three-argument capture was
     * used.
     */
    public static final class Event {
        public final String level;
        public final String loggerName;
        public final String message;
        public final Throwable throwable;

        Event(String level, String loggerName, String message, Throwable throwable) {
            this.level = level;
            this.loggerName = loggerName;
            this.message = message;
            this.throwable = throwable;
        }
    }
}
