/*
 * Receives each LocationReading; LocationProvider keeps the newest one it is given.
 */
package com.zalsavo.faar.service.location;

public interface LocationListener {
    void onLocationUpdate(LocationReading reading);
}
