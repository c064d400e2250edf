/*
 * Keeps the Play Services geofence set in step with the latest location reading, and falls back to
 * fused location updates when geofencing reports errors. updateGeofences builds one
 * GeofenceRequestBuilder per reading and chains RemoveGeofencesTask and then AddGeofencesTask.
 * Each of these updates the RequestedGeofenceStore with the ids it removed or added, so the store
 * follows what was registered. When geofencing is disabled, or a status code reports the service
 * unavailable, every fence on the PendingIntent is cleared. Too many fences or PendingIntents
 * clear the fences and then request fused updates through FusedLocationManager, which must already
 * be initialized.
 */
package com.zalsavo.faar.service.location.sensors.playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ralrelix.internal.ComponentLocator;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.protocol.UserLocationGeofenceMode;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.logging.PublicLogger;
import com.ralrelix.logging.PublicLoggerFactory;
import com.ralrelix.protocol.LocationRequestPriority;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.zalsavo.faar.service.location.LocationReading;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManager extends LocationTasks {
    private static final Logger log = LoggerFactory.getLogger(GeofenceManager.class.getName());
    private static final PublicLogger geofenceLogger     = PublicLoggerFactory.getLogger(GeofenceManager.class.getName());

    private static GeofenceManager instance;
    /**
     * Adding and clearing geofences both use this PendingIntent, so clearGeofences removes every
     * fence this instance registered.
     */
    private final PendingIntent pendingIntent;

    /**
     * Filled lazily by getGeofenceStore on first use and then cached.
     */
    private RequestedGeofenceStore geofenceStore;

    /**
     * Initialize the Geofence Manager if it hasn't been already.
     *
     * @param context Used to create the geofence PendingIntent.
     */
    public static synchronized void initialize(@NonNull Context context) {
        // Unlike FusedLocationManager, a second call keeps the existing instance and its
        // PendingIntent.
        if (instance == null) {
            instance = new GeofenceManager(context);
        }
    }

    public static GeofenceManager getInstance() {
        return instance;
    }

    private GeofenceManager(@NonNull Context context) {
        pendingIntent = GeofenceReceiver.createPendingIntent(context);
    }

    public final Task<Void> updateGeofences(@NonNull LocationReading reading) {
        if (isGeofencingEnabled()) {
            GeofenceRequestBuilder requestBuilder = createGeofenceRequest(reading);
            // Removal runs first, so ids that are no longer among the nearest places leave the
            // store before the add step skips ids the store still holds. AddGeofencesTask is the
            // continuation, and its then() reads the removal result. A failed removal therefore
            // skips the add, while a status code that was handled successfully lets the add go
            // ahead.
            return new RemoveGeofencesTask(requestBuilder).execute()
                   .continueWithTask(new AddGeofencesTask(requestBuilder));
        }
        else {
            return clearGeofences();
        }
    }

    public static boolean isGeofencingEnabled() {
        // Enabled when place geofencing is on or the user geofence mode is anything other than
        // OFF. For example, mode SMALL with places off still counts as enabled.
        return ComponentLocator.getInstance().persistence.isPlaceGeofencingEnabled() ||
        ComponentLocator.getInstance().persistence.getUserLocationGeofenceMode() != UserLocationGeofenceMode.OFF;
    }

    /**
     * Remove all geofences from the monitoring client.
     *
     * @return the task removing all geofences
     */
    public final Task<Void> clearGeofences() {
        return new ClearGeofencesTask().execute();
    }

    /**
     * Clear all geofences and re-start location updates in response to Geofence errors.
     *
     * @return the task requesting location updates once the geofences are cleared
     */
    public final Task<Void> restoreLocationUpdates() {
        return clearGeofences().continueWithTask(new RestoreLocationUpdatesTask());
    }

    /**
     * Maps a geofencing status code to a recovery task. Service-unavailable clears all fences. Too
     * many fences or too many PendingIntents clear the fences and restart fused updates.
     */
    final Task<Void> handleStatusCode(int statusCode) {
        switch (statusCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return clearGeofences();
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return this.handleTooManyGeofences();
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                geofenceLogger.d("Too many PendingIntents have been registered with the Geofencing Client.");
                return restoreLocationUpdates();
            default:
                // Any other code becomes a failed task that carries an ApiException built from the
                // code and its standard description.
                return Tasks.forException(new ApiException(new Status(statusCode,
                        GeofenceStatusCodes.getStatusCodeString(statusCode))));
        }
    }

    private Task<Void> handleTooManyGeofences() {
        geofenceLogger.d("Too many Geofences have been registered with the Geofencing Client.");
        int reserved = ComponentLocator.getInstance().appSettings.getRegionsReservedForApp();

        // The reserved count is only logged, not enforced here; a count of zero or less logs
        // nothing.
        if (reserved > 0) {
            geofenceLogger.d("Is the app respecting Regions_Reserved_For_App ({})?", reserved);
        }

        return restoreLocationUpdates();
    }

    final RequestedGeofenceStore getGeofenceStore() {
        if (geofenceStore == null) {
            geofenceStore = ComponentLocator.getInstance().requestedGeofenceStore;
        }

        return geofenceStore;
    }

    private GeofenceRequestBuilder createGeofenceRequest(LocationReading reading) {
        // The mode and the place flag are read now, so each builder reflects the settings at the
        // time of its reading.
        return new GeofenceRequestBuilder(this.getGeofenceStore(),
                reading,
                ComponentLocator.getInstance().persistence
                        .getUserLocationGeofenceMode(),
                ComponentLocator.getInstance().persistence
                        .isPlaceGeofencingEnabled());
    }

    static FusedLocationManager getFusedLocationManager() {
        return FusedLocationManager.getInstance();
    }


    /**
     * The base for the geofencing tasks: it routes Play Services ApiExceptions through
     * handleStatusCode unless the byte constructor turned that off.
     */
    abstract class GeofenceTask extends PermissionGatedTask<Void, Void> {
        private boolean useStatusCodes = true;

        GeofenceTask() {
            //do nothing
        }

        /**
         * The byte argument only selects this constructor, which turns off both notifyOnFailure
         * and status-code handling.
         */
        GeofenceTask(byte ignored) {
            super(false);
            useStatusCodes = false;
        }

        @Override
        final Task<Void> handleError(RuntimeExecutionException e) {
            if (e.getCause() instanceof ApiException) {
                ApiException gmsError = (ApiException) e.getCause();

                if (useStatusCodes) {
                    return GeofenceManager.this.handleStatusCode(gmsError.getStatusCode());
                }

                return failedTask(gmsError);
            }

            // Any failure that is not an ApiException also clears the permission flag shared
            // across LocationTasks.
            permissionGranted = false;
            return failedTask((e.getCause() instanceof Exception) ? (Exception) e.getCause() : e);
        }
    }

    final class ClearGeofencesTask extends GeofenceTask {


        ClearGeofencesTask() {
            // Status-code handling is off here because handleStatusCode itself calls
            // clearGeofences. A clearing error is therefore returned as a failed task instead of
            // being routed back into it.
            super((byte) 0);
        }

        @Override
        public final Task<Void> createTask() {
            // The continuation does not read the removal result, so the stored ids are cleared
            // whether or not the client removal succeeded.
            return getGeofencingClient().removeGeofences(pendingIntent)
                    .continueWith(new Continuation<Void, Void>() {

                        @Override
                        public Void then(@NonNull Task<Void> task) {
                            getGeofenceStore().clearGeofenceUuids();
                            return null;
                        }
                    });
        }
    }

    final class RemoveGeofencesTask extends GeofenceTask {
        final GeofenceRequestBuilder requestBuilder;

        RemoveGeofencesTask(GeofenceRequestBuilder requestBuilder) {
            this.requestBuilder = requestBuilder;
        }


        @Override
        public final Task<Void> createTask() {
            // getRemovalIds() also sets requestBuilder.removalIds, which the continuation below
            // reads. With nothing to remove, no client call is made and the store is untouched.
            if (requestBuilder.getRemovalIds().isEmpty()) {
                return emptyTask();
            }

            return getGeofencingClient().removeGeofences(requestBuilder.getRemovalIds())
                    .continueWith(new Continuation<Void, Void>() {
                        @Override
                        public Void then(@NonNull Task<Void> task) {
                            // removalIds was filled by the getRemovalIds call above, so the store
                            // drops exactly the ids that were sent to the client.
                            getGeofenceStore().removeGeofenceUuids(requestBuilder.removalIds);
                            return null;
                        }
                    });
        }
    }

    final class AddGeofencesTask extends GeofenceTask {

        final GeofenceRequestBuilder requestBuilder;

        AddGeofencesTask(GeofenceRequestBuilder requestBuilder) {
            this.requestBuilder = requestBuilder;
        }

        @Override
        public final Task<Void> createTask() {
            // null means there were no fences to add, or the builder rejected the request; in
            // either case no client call is made.
            GeofencingRequest request = requestBuilder.buildRequest();

            if (request != null) {
                return getGeofencingClient().addGeofences(request, pendingIntent)
                        .continueWith(new Continuation<Void, Void>() {
                            @Override
                            public Void then(@NonNull Task<Void> task) {
                                List<String> requestIds = new ArrayList<>();
                                // requestBuilder.request was set by buildRequest above. Recording
                                // its ids lets the next reading's builder skip them when adding
                                // and find them when computing removals.
                                for (Geofence geofence : requestBuilder.request.getGeofences()) {
                                    requestIds.add(geofence.getRequestId());
                                }
                                getGeofenceStore().addGeofenceUuids(requestIds);
                                return null;
                            }
                        });
            }
            else {
                return emptyTask();
            }
        }
    }

    final class RestoreLocationUpdatesTask extends GeofenceTask {

        private RestoreLocationUpdatesTask() {
        }

        @Override
        protected final Task<Void> createTask() {
            FusedLocationManager fused = getFusedLocationManager();
            // A null configured interval falls back to the store default.
            long intervalMillis = PersistentStore.valueOrDefault(
                    FusedLocationManager.getPersistence()
                            .getConfiguration().getAndroidFlpUpdateIntervalMillis(),
                    PersistentStore.DEFAULT_FLP_UPDATE_INTERVAL_MILLIS);

            LocationRequestPriority configuredPriority = FusedLocationManager.getPersistence().getConfiguration()
                    .getAndroidLocationRequestPriority();
            // A null configured priority falls back to the store default before it is mapped to a
            // Play Services constant.
            LocationRequestPriority priority = configuredPriority == null
                    ? PersistentStore.DEFAULT_LOCATION_REQUEST_PRIORITY : configuredPriority;

            int locationRequestPriority;

            switch (priority) {
                case BALANCED_POWER_ACCURACY:
                    locationRequestPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                    break;
                case HIGH_ACCURACY:
                    locationRequestPriority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                    break;
                case LOW_POWER:
                    locationRequestPriority = LocationRequest.PRIORITY_LOW_POWER;
                    break;
                case NO_POWER:
                    locationRequestPriority = LocationRequest.PRIORITY_NO_POWER;
                    break;
                default:
                    locationRequestPriority = 0;
                    break;
            }

            // The interval and priority come from configuration, while the fastest interval is
            // always FusedLocationManager's one minute.
            LocationRequest fusedLocationRequest = new LocationRequest()
                    .setPriority(locationRequestPriority)
                    .setInterval(intervalMillis)
                    .setFastestInterval(FusedLocationManager.fastestIntervalMillis)
                    ;

            // The settings check runs first, and RequestUpdatesTask, as its continuation, requests
            // updates only if the check succeeded. fused is dereferenced here, so
            // FusedLocationManager.initialize must already have run.
            return fused.new SettingsCheckTask(fusedLocationRequest).execute().continueWithTask(
                    fused.new RequestUpdatesTask(fusedLocationRequest));
        }
    }
}
