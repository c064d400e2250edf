/*
 * Pairs a beacon payload and its Date, both fixed at construction, with four location fields that
 * are kept as text and filled later through setters. The get methods give the JSON keys payload,
 * latitude, longitude, accuracy and fix_time.
 */
package com.ralrelix.proximity.core.sighting;

import java.util.Date;

/**
 * One sighting of a beacon's payload, with the device's location as text.
 */
public class Sighting implements Cloneable {
    private final String payload;
    private final Date date;
    private String latitude;
    private String longitude;
    private String accuracy;
    private String fix_time;

    public Sighting(String payload, Date date) {
        this.payload = payload;
        this.date = date;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Named give rather than get, so JsonBeans.toJson leaves the date out.
     */
    public Date giveDate() {
        return date;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getFix_time() {
        return fix_time;
    }

    public void setFix_time(String fix_time) {
        this.fix_time = fix_time;
    }

    /**
     * Makes a shallow copy: the clone shares the same Date object, so changing that Date through
     * one shows in the other. Setters on the clone leave the original alone.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
