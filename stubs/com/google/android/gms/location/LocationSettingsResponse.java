// Stand-in for Play Services' location settings answer: that the settings suffice.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
