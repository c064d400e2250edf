// Stand-in for Play Services' location availability.
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
