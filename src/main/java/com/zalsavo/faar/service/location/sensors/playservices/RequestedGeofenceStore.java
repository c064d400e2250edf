package com.zalsavo.faar.service.location.sensors.playservices;

import android.content.SharedPreferences;

import com.ralrelix.internal.persistance.SharedPreferenceValue;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * RequestedGeofenceStore tracks and persists geofence IDs requested by FAAR.
 */
public class RequestedGeofenceStore {
    private static final Logger logger = LoggerFactory.getLogger(RequestedGeofenceStore.class.getName());
    private SharedPreferences prefs;
    private RequestedGeofenceUuidPref uuidPref;

    public RequestedGeofenceStore(SharedPreferences prefs) {

        this.prefs = prefs;
        this.uuidPref = new RequestedGeofenceUuidPref();
    }

    /**
     * Adds a Set of geofence IDs to the persisted set of FAAR requested geofences.
     */
    final synchronized void addGeofenceUuids(Collection<String> requestIds) {
        // This is a read-modify-write under the instance lock. It writes only when the set
        // actually changed.
        Set<String> storedRequests = getGeofenceUuids();
        if (storedRequests.addAll(requestIds)) { saveUuids(storedRequests); }
    }

    /**
     * Removes a set of geofence IDs from the persisted set of FAAR requested geofences.
     */
    final synchronized void removeGeofenceUuids(Collection<String> requestIds) {
        Set<String> storedRequests = getGeofenceUuids();
        if (storedRequests.removeAll(requestIds)) { saveUuids(storedRequests); }
    }

    /**
     * Not synchronized. Each call builds a fresh set, so changing it does not change what is
     * stored.
     */
    final Set<String> getGeofenceUuids() {
        String[] rawUuids = (String[]) uuidPref.read("requested_geofence_uuids");
        Set<String> uuidStore = newUuidSet();
        if (rawUuids != null) {
            Collections.addAll(uuidStore, rawUuids);
        }
        return uuidStore;
    }

    /**
     * Persist an empty set of geofence IDs.
     */
    final synchronized void clearGeofenceUuids() {
        // This stores an empty array rather than removing the key. A later read then returns an
        // empty set.
        saveUuids(Collections.<String>emptySet());
    }

    private void saveUuids(Set<String> uuids) {
        try {
            uuidPref.write(uuids.toArray(new String[0]));
        } catch (IOException e) {
            // the previously persisted set stays in place
        }
    }


    private Set<String> newUuidSet() {
        // Filter duplicate values.
        return new HashSet<String>() {
            @Override
            public boolean add(String str) {
                if (contains(str)) return false;
                return super.add(str);
            }
        };
    }

    final class RequestedGeofenceUuidPref extends SharedPreferenceValue {
        RequestedGeofenceUuidPref() {
            super(RequestedGeofenceStore.this.prefs, String[].class);
        }

        @Override
        public final Object getKey(Object o) {
            // The key ignores its argument and must match the name read in getGeofenceUuids.
            return "requested_geofence_uuids";
        }
    }
}
