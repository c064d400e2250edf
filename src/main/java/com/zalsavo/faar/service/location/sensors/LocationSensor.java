/*
 * Supplies readings to added listeners and on demand; fetchLastLocation may return null, which
 * LocationProvider checks.
 */
package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.LocationListener;
import com.zalsavo.faar.service.location.LocationReading;

public interface LocationSensor {
    LocationReading fetchLastLocation();

    void addListener(LocationListener listener);

    LocationReading applyAccuracyFilter(LocationReading reading);
}
