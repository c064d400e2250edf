/*
 * Carries two optional location settings, an update interval in milliseconds and a request
 * priority, as nullable fields with get/set pairs. JsonBeans.toJson would write them under the
 * keys androidFlpUpdateIntervalMillis and androidLocationRequestPriority, and would leave out any
 * field that is null.
 */
package com.ralrelix.internal.protocol;

import com.ralrelix.protocol.LocationRequestPriority;

/**
 * Location settings that the server hands the SDK; null fields take the store's defaults.
 */
public class Configuration {
    /**
     * Boxed, so an unset value stays null rather than reading 0.
     */
    private Long androidFlpUpdateIntervalMillis;
    private LocationRequestPriority androidLocationRequestPriority;

    public Long getAndroidFlpUpdateIntervalMillis() {
        return androidFlpUpdateIntervalMillis;
    }

    public void setAndroidFlpUpdateIntervalMillis(Long androidFlpUpdateIntervalMillis) {
        this.androidFlpUpdateIntervalMillis = androidFlpUpdateIntervalMillis;
    }

    public LocationRequestPriority getAndroidLocationRequestPriority() {
        return androidLocationRequestPriority;
    }

    public void setAndroidLocationRequestPriority(LocationRequestPriority androidLocationRequestPriority) {
        this.androidLocationRequestPriority = androidLocationRequestPriority;
    }
}
