package com.ralrelix.proximity.core.location;

import com.zalsavo.faar.service.location.LocationListener;
import com.zalsavo.faar.service.location.LocationReading;
import com.zalsavo.faar.service.location.sensors.LocationSensor;

/**
 * The newest location of the location sensor; before the sensor has told one, its last known
 * location is fetched.
 */
public class LocationProvider implements LocationListener {
    private final LocationSensor sensor;
    private volatile LocationReading newest;

    public LocationProvider(LocationSensor sensor) {
        this.sensor = sensor;
        sensor.addListener(this);
    }

    @Override
    public void onLocationUpdate(LocationReading reading) {
        newest = reading;
    }

    public Location getLocation() {
        LocationReading reading = newest != null ? newest : sensor.fetchLastLocation();
        return reading == null ? null : new Location(reading.latitude, reading.longitude, reading.accuracy, reading.time);
    }
}
