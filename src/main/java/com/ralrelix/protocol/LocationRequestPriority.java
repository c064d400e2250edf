/*
 * The four priority values a Configuration can hold for location requests.
 */
package com.ralrelix.protocol;

public enum LocationRequestPriority {
    BALANCED_POWER_ACCURACY, HIGH_ACCURACY, LOW_POWER, NO_POWER
}
