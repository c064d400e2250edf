// Stand-in for Play Services' geofencing event: reads what GeofencingClient put in the intent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_ERROR = "geofencing.error";
    static final String EXTRA_TRANSITION = "geofencing.transition";
    static final String EXTRA_LOCATION = "geofencing.location";
    static final String EXTRA_IDS = "geofencing.ids";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR) || intent.hasExtra(EXTRA_TRANSITION) ? new GeofencingEvent(intent) : null;
    }

    public boolean hasError() {
        return getErrorCode() != -1;
    }

    public int getErrorCode() {
        return intent.getIntExtra(EXTRA_ERROR, -1);
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public Location getTriggeringLocation() {
        return intent.getParcelableExtra(EXTRA_LOCATION);
    }

    /**
     * Fences carry only the id; an intent without ids, as for an error, throws here where Play
     * Services returns null.
     */
    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> fences = new ArrayList<>();
        for (String id : intent.getStringArrayListExtra(EXTRA_IDS)) {
            fences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return fences;
    }
}
