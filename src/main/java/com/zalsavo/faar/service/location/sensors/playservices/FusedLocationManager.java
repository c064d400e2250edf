/*
 * Starts and stops fused location updates that are all delivered to one PendingIntent, created
 * from the context given to initialize. initialize must run before getInstance, which otherwise
 * returns null; each call replaces the previous instance and its PendingIntent. Each inner task
 * extends PermissionGatedTask, so it checks fine-location permission before calling a Play
 * Services client. Callers chain SettingsCheckTask and RequestUpdatesTask, with the request task
 * acting as the continuation of the settings check.
 */
package com.zalsavo.faar.service.location.sensors.playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ralrelix.internal.ComponentLocator;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeUnit;

public class FusedLocationManager extends LocationTasks {
    private static final Logger log = LoggerFactory.getLogger(FusedLocationManager.class.getName());
    private static FusedLocationManager instance;
    /**
     * One minute, so 60000 ms; it is the fastest update interval for requests built elsewhere in
     * this package.
     */
    final static long fastestIntervalMillis = TimeUnit.MINUTES.toMillis(1);
    /**
     * Requesting and removing updates both use this one PendingIntent, so stopUpdates removes
     * exactly what this instance requested.
     */
    private final PendingIntent pendingIntent;


    /**
     * Initialize the Fused Location Manager, replacing any previous instance.
     *
     * @param context Used to create the location update PendingIntent.
     */
    public static void initialize(@NonNull Context context) {
        instance = new FusedLocationManager(context);
    }

    public static FusedLocationManager getInstance() {
        return instance;
    }

    private FusedLocationManager(@NonNull Context context) {
        pendingIntent = FusedLocationReceiver.createPendingIntent(context);
    }

    static PersistentStore getPersistence() {
        return ComponentLocator.getInstance().persistence;
    }

    @NonNull
    public final Task<Void> stopUpdates() {
        return new RemoveUpdatesTask().execute();
    }

    /**
     * Meant to run as a continuation of SettingsCheckTask. Its then() reads the settings result
     * first, so a failed settings check fails this task and no updates are requested.
     */
    final class RequestUpdatesTask extends PermissionGatedTask<LocationSettingsResponse, Void> {
        private final LocationRequest request;

        RequestUpdatesTask(LocationRequest request) {
            this.request = request;
        }

        @Override
        protected final Task<Void> createTask() {
            return getFusedLocationClient().requestLocationUpdates(request, pendingIntent);
        }
    }

    final class SettingsCheckTask extends PermissionGatedTask<Void, LocationSettingsResponse> {
        private final LocationRequest request;

        SettingsCheckTask(LocationRequest request) {
            this.request = request;
        }

        @Override
        protected final Task<LocationSettingsResponse> createTask() {
            //check that settings are acceptable
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(request);
            return getSettingsClient().checkLocationSettings(builder.build());
        }
    }

    /**
     * Built with notifyOnFailure set to false, unlike the other two tasks here.
     */
    final class RemoveUpdatesTask extends PermissionGatedTask<Void, Void> {
        RemoveUpdatesTask() {
            super(false);
        }

        @Override
        protected final Task<Void> createTask() {
            return getFusedLocationClient().removeLocationUpdates(pendingIntent);
        }
    }
}
