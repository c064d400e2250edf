// Stand-in for Play Services' geofencing client (the Google app is a host that can't be had here):
// it keeps the registered fences, refuses them while the device's location is off or past 100, and
// lets the host send the events that the Google app would: an error, or the fences that a location
// has left.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GeofencingClient {
    private static final Map<String, Geofence> fences = new TreeMap<>();
    private static PendingIntent eventIntent;

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    /** The fences that are registered now, by request id, for the host to look at. */
    public static synchronized Map<String, Geofence> getRegisteredFences() {
        return new TreeMap<>(fences);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        synchronized (GeofencingClient.class) {
            if (!locationManager.isLocationEnabled()) {
                return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)));
            }
            Map<String, Geofence> added = new TreeMap<>(fences);
            for (Geofence fence : request.getGeofences()) {
                added.put(fence.getRequestId(), fence);
            }
            if (added.size() > 100) {
                return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES)));
            }
            fences.putAll(added);
            eventIntent = pendingIntent;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (GeofencingClient.class) {
            fences.keySet().removeAll(requestIds);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (GeofencingClient.class) {
            fences.clear();
            eventIntent = pendingIntent;
        }
        return Tasks.forResult(null);
    }

    /** Sends a geofencing error to the app, as the Google app does. */
    public static void sendError(Context context, int statusCode) throws PendingIntent.CanceledException {
        eventIntent.send(context, 0, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR, statusCode));
    }

    /** Sends the exit of every fence that the location lies outside of, as the Google app does. */
    public static void sendExits(Context context, Location location) throws PendingIntent.CanceledException {
        ArrayList<String> left = new ArrayList<>();
        for (Geofence fence : getRegisteredFences().values()) {
            float[] meters = new float[1];
            Location.distanceBetween(fence.getLatitude(), fence.getLongitude(), location.getLatitude(), location.getLongitude(), meters);
            if (meters[0] > fence.getRadius() && (fence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                left.add(fence.getRequestId());
            }
        }
        if (!left.isEmpty()) {
            eventIntent.send(context, 0, new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)
                    .putExtra(GeofencingEvent.EXTRA_LOCATION, location)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, left));
        }
    }
}
