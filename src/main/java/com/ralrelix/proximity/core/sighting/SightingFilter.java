package com.ralrelix.proximity.core.sighting;

import java.util.HashMap;
import java.util.Map;

/**
 * Compresses sightings: a sighting of a payload within COMPRESSION_WINDOW_MILLIS of the last one
 * that passed for that payload is a repeat and yields null.
 */
public class SightingFilter {
    static final long COMPRESSION_WINDOW_MILLIS = 10000L;

    private final Map<String, Long> lastPassed = new HashMap<>();

    public synchronized Sighting filter(Sighting sighting) {
        long time = sighting.giveDate().getTime();
        Long last = lastPassed.get(sighting.getPayload());
        if (last != null && Math.abs(time - last) < COMPRESSION_WINDOW_MILLIS) {
            return null;
        }
        lastPassed.put(sighting.getPayload(), time);
        return sighting;
    }
}
