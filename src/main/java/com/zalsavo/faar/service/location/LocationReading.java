/*
 * Copies the four values out of Android's Location when it is built, so later changes to that
 * object do not reach the reading.
 */
package com.zalsavo.faar.service.location;

import android.location.Location;

/**
 * One location fix of the device.
 */
public class LocationReading {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final long time;

    public LocationReading(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.getAccuracy();
        this.time = location.getTime();
    }
}
