package com.ralrelix.internal.rest.context;

import com.ralrelix.android.util.TimeProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * What every request tells the server besides its body: the device's time zone.
 */
public class RestContext {
    private final TimeProvider timeProvider;

    public RestContext(TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Time-Zone", timeProvider.getTimeZone().getID());
        return headers;
    }
}
