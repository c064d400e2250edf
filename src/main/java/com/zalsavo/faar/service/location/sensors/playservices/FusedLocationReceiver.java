/*
 * Builds the PendingIntent that targets this receiver. In onReceive it initializes the SDK and
 * takes the last location of the delivered LocationResult. That location goes as a LocationReading
 * to ServiceRegistry's location sensor through applyAccuracyFilter, whose return value is not
 * used.
 */
package com.zalsavo.faar.service.location.sensors.playservices;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.LocationResult;
import com.ralrelix.internal.SdkInitializer;
import com.ralrelix.internal.ServiceRegistry;
import com.zalsavo.faar.service.location.LocationReading;

/**
 * Receives the fused location updates and hands each location to the location sensor.
 */
public class FusedLocationReceiver extends BroadcastReceiver {

    static PendingIntent createPendingIntent(Context context) {
        return createPendingIntent(context, FusedLocationReceiver.class);
    }

    /**
     * Play Services adds its result to the receiver's intent, so the intent must stay mutable.
     */
    static PendingIntent createPendingIntent(Context context, Class<? extends BroadcastReceiver> receiver) {
        // FLAG_MUTABLE exists from API 31; on older versions 0 is used instead.
        int mutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        // Request code 0 and the same component mean every call yields the same PendingIntent;
        // FLAG_UPDATE_CURRENT keeps that PendingIntent and updates its extras.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), PendingIntent.FLAG_UPDATE_CURRENT | mutable);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Done before ServiceRegistry.getInstance() is read, so the sensor it supplies is used
        // only after initialization.
        SdkInitializer.initialize((Application) context.getApplicationContext());
        // Broadcasts without a LocationResult are ignored.
        if (LocationResult.hasResult(intent)) {
            Location location = LocationResult.extractResult(intent).getLastLocation();
            if (location != null) {
                ServiceRegistry.getInstance().locationSensor.applyAccuracyFilter(new LocationReading(location));
            }
        }
    }
}
