package com.ralrelix.internal.protocol;

/**
 * Which fences follow the user: none, the tight 50 m one, the 2250 m safety one, or both.
 */
public enum UserLocationGeofenceMode {
    OFF, SMALL, LARGE, SMALL_AND_LARGE
}
