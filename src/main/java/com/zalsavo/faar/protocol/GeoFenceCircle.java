/*
 * A circular fence: a centre Location, a radius and an id, all nullable. The radius is boxed, so
 * an unset radius stays null rather than 0.
 */
package com.zalsavo.faar.protocol;

public class GeoFenceCircle {
    private Location location;
    private Integer radius;
    private String uuid;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
