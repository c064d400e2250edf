/*
 * Turns geofencing broadcasts into location work. It first makes sure the SDK is initialized, then
 * passes any event error code to GeofenceManager's singleton. On an exit from one of two fixed
 * fence ids, it hands the triggering location to the registered location sensor's accuracy filter.
 */
package com.zalsavo.faar.service.location.sensors.playservices;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.ralrelix.internal.SdkInitializer;
import com.ralrelix.internal.ServiceRegistry;
import com.zalsavo.faar.service.location.LocationReading;

/**
 * Receives geofencing events: an error goes to GeofenceManager, and leaving a user fence hands
 * the location to the sensor, so that the user fences move with the device.
 */
public class GeofenceReceiver extends BroadcastReceiver {

    /**
     * Delegates to FusedLocationReceiver's helper with this class as the receiver the intent
     * targets.
     */
    static PendingIntent createPendingIntent(Context context) {
        return FusedLocationReceiver.createPendingIntent(context, GeofenceReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Initialization comes first because GeofenceManager and ServiceRegistry are used below.
        SdkInitializer.initialize((Application) context.getApplicationContext());
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null) {
            return;
        }
        if (event.hasError()) {
            GeofenceManager.getInstance().handleStatusCode(event.getErrorCode());
            return;
        }
        // Enter and dwell transitions are ignored, and so are exits that carry no location.
        if (event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_EXIT || event.getTriggeringLocation() == null) {
            return;
        }
        for (Geofence geofence : event.getTriggeringGeofences()) {
            String id = geofence.getRequestId();
            // The loop returns at the first matching fence, so one event applies its location at
            // most once, however many fences triggered.
            if ("tight_geofence".equals(id) || "safety_geofence".equals(id)) {
                ServiceRegistry.getInstance().locationSensor.applyAccuracyFilter(new LocationReading(event.getTriggeringLocation()));
                return;
            }
        }
    }
}
