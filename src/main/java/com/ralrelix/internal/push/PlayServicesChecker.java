package com.ralrelix.internal.push;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.logging.PublicLogger;
import com.ralrelix.logging.PublicLoggerFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;

/**
 * Checks whether or not Google Play Services is available for use by Gimbal.
 */
public class PlayServicesChecker {
    private static final PublicLogger warnLog = PublicLoggerFactory.getLogger(PlayServicesChecker.class.getName());
    private static final Logger log = LoggerFactory.getLogger(PlayServicesChecker.class.getName());
    /** Cache of initialized state, since it's not liable to change while running. */
    private static Boolean cachedAvailability;
    public static Boolean available;

    public final Context appContext;

    public PlayServicesChecker(Context context) {
        // The application context is kept so the checker holds no reference to a shorter-lived
        // context such as an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * @return True if GooglePlayServices is linked and (most likely) functional, false if not.
     */
    public final boolean isAvailable() {
        // The first result, false included, is cached in a static field and never checked again in
        // this process.
        if (cachedAvailability == null) {
            cachedAvailability = checkPlayServices();
        }

        return cachedAvailability;
    }

    /** Returns true if GooglePlayServices is both linked and available for use, false if not. */
    private boolean checkPlayServices() {
        // NoClassDefFoundError means the Play Services base library is absent at runtime;
        // IllegalStateException comes from the availability check itself.
        try {
            // Optimistically deref GoogleApiAvailability to test dependency (common.jar)
            GoogleApiAvailability.class.getName();

            // Quickly check status code instead of additional null checks
            switch (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext)) {
                // Any status other than SUCCESS, such as an update being required, counts as
                // unavailable and logs an error.
                case ConnectionResult.SUCCESS:
                    return true;
                default:
                    warnLog.e("Google Play Services not available to Gimbal");
                    return false;
            }
        } catch (NoClassDefFoundError e) {
            warnLog.d("Google Play Services not accessible");
        } catch (IllegalStateException e) {
            warnLog.d("Google Play Services misconfigured");
        }

        return false;
    }

    /**
     * @return If true, LocationServices are available with the Play Services dependency present.
     * If isAvailable() returns true but this returns false, then the app probably just lacks the
     * additional dependency for location services.
     */
    public final boolean isLocationAvailable() {
        try {
            // The base check comes first, so a missing Play Services library returns false before
            // LocationServices is touched.
            if (!isAvailable()) {
                return false;
            }

            // Optimistically deref LocationServices
            LocationServices.class.getName();

            // Check minimum API support via getFusedLocationProviderClient, which needs at least 11.0 or later.
            LocationServices.class.getMethod("getFusedLocationProviderClient", Context.class);

            return true;
        } catch (NoClassDefFoundError e) {
            warnLog.e("LocationServices not available to Gimbal - requires play-services-location dependency.");
        } catch (NoSuchMethodException e) {
            warnLog.e("LocationServices not available to Gimbal - requires Play Services version 11.0 or later.");
        }

        return false;
    }
}
