/*
 * Immutable copy of one location fix, built by LocationProvider from a LocationReading.
 */
package com.ralrelix.proximity.core.location;

public class Location {
    private final double latitude;
    private final double longitude;
    /**
     * Accuracy radius in meters, as Android reports it; 0 when the fix had none.
     */
    private final float accuracy;
    /**
     * Taken from Android's Location.getTime: milliseconds since the epoch, in UTC.
     */
    private final long fixTime;

    public Location(double latitude, double longitude, float accuracy, long fixTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.fixTime = fixTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getFixTime() {
        return fixTime;
    }
}
