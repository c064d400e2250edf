package com.ralrelix.proximity.core.sighting;

import com.ralrelix.proximity.ProximityCallback;

/**
 * Takes beacon sightings and uploads them.
 */
public interface SightingSink {
    void recordSighting(Sighting sighting);

    long getPendingCount();

    void uploadSightings(ProximityCallback<Void> callback);
}
