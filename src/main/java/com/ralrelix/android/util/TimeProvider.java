package com.ralrelix.android.util;

import java.util.TimeZone;

/**
 * The clock and the device's time zone.
 */
public class TimeProvider {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
