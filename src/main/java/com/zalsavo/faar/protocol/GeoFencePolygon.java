/*
 * A polygon fence held as an ordered list of corner Locations plus an id.
 */
package com.zalsavo.faar.protocol;

import java.util.List;

public class GeoFencePolygon {
    private List<Location> locations;
    private String uuid;

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..size-1. Its parameter keeps JsonBeans.toJson
     * from treating it as a getter.
     */
    public Location getLocationAtIndex(int index) {
        return locations.get(index);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
