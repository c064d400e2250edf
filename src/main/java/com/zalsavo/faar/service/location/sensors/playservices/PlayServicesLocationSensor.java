package com.zalsavo.faar.service.location.sensors.playservices;

import android.location.Location;
import android.support.annotation.NonNull;

import com.ralrelix.android.util.ListenerSet;
import com.ralrelix.internal.ServiceRegistry;
import com.ralrelix.logging.InternalLogger;
import com.ralrelix.logging.InternalLoggerFactory;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalsavo.faar.service.location.LocationListener;
import com.zalsavo.faar.service.location.LocationReading;
import com.zalsavo.faar.service.location.sensors.LocationSensor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Location sensor implementation that uses Google Play Services to retrieve the latest device location stored by GMS.
 */

public class PlayServicesLocationSensor extends ListenerSet<LocationListener> implements LocationSensor  {
    private static final Logger logger = LoggerFactory.getLogger(PlayServicesLocationSensor.class.getName());
    private static final InternalLogger log = InternalLoggerFactory.getLogger(PlayServicesLocationSensor.class.getName());

    /**
     * Fetch the last known device location from GMS.
     */
     @Override
     public final LocationReading fetchLastLocation() {
         FusedLocationProviderClient locationClient;
         LocationReading lastLocationReading = null;
         Location lastLocation = null;
         // Each task below blocks this thread up to WAIT_TIME, so one fetch can wait about 2
         // seconds in all.
         if ((locationClient = LocationServices.getFusedLocationProviderClient(ServiceRegistry.getInstance().contextProvider.context)) != null) {
            Task<LocationAvailability> locationAvailabilityTask = locationClient.getLocationAvailability();
            LocationAvailability locationAvailability = new TaskResultWaiter<>(locationAvailabilityTask).awaitResult();
            // The last location is only asked for when GMS reports location as available.
            // Otherwise the result is null.
            if (locationAvailability != null && locationAvailability.isLocationAvailable()) {
                Task<Location> lastLocationTask = locationClient.getLastLocation();
                lastLocation = new TaskResultWaiter<>(lastLocationTask).awaitResult();
                if (lastLocation != null) {
                    lastLocationReading = new LocationReading(lastLocation);
                }
            }
         }

         // Listeners get every non-null reading here, with no accuracy check, unlike
         // applyAccuracyFilter.
         if (lastLocationReading != null) {
             notifyListeners(lastLocationReading);
         }
         return lastLocationReading;
     }

    /**
     * Register a listener for location events.
     */
    @Override
    public final void addListener(LocationListener listener) {
        add(listener);
    }

    /**
     * Notify listeners iff the reading is within the accuracy threshold.
     */
    @Override
    public final LocationReading applyAccuracyFilter(LocationReading locationReading) {
        LocationReading notifiedReading = null;
        // The threshold is strict: an accuracy of 450 or more is dropped. A null reading returns
        // null and notifies no one.
        if (locationReading != null && locationReading.accuracy < 450) {
            notifiedReading = locationReading;
            notifyListeners(locationReading);
        }
        return notifiedReading;
    }

    private void notifyListeners(LocationReading locationReading) {
        // Holding the lock on this keeps listeners from being added or removed while they are
        // being iterated.
        synchronized(this) {
            for (LocationListener listenerDelegate : this) {
                try {
                    // Each listener's exception is caught and logged, so one failing listener does
                    // not stop the rest from being notified.
                    listenerDelegate.onLocationUpdate(locationReading);
                } catch (Exception e) {
                    log.error("Listener failed {}", listenerDelegate, e);
                }
            }
        }
    }

    /**
     * Block (semi-)current thread and return a result or null when the result is ready, or
     * the wait time has passed.
     *
     * It is not ideal to call this method in an Android non-background thread. Consider handling
     * this within an AsyncTask.
     *
     * @param <T> the tasks T-ype
     */
    final class TaskResultWaiter<T> implements OnCompleteListener<T> {
        /**
         * Milliseconds.
         */
        private static final long WAIT_TIME = 1000;
        private CountDownLatch latch;
        private Task<T> task;

        TaskResultWaiter(Task<T> waitedTask) {
            task = waitedTask;
            // The latch is set before the listener is registered, so a callback on an already
            // finished task finds it in place.
            latch = new CountDownLatch(1);
            waitedTask.addOnCompleteListener(this);
        }

        /**
         * Waits for the task to complete (successfully,) and return a result. May be null.Guard against
         * race conditions.
         */
        public final T awaitResult() {
            // A finished task needs no wait.
            if (!this.task.isComplete()) {
                try {
                    // A timeout and an interruption both go on to the check below.
                    this.latch.await(WAIT_TIME, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // keep the interrupt for the caller and return whatever result is available
                    Thread.currentThread().interrupt();
                }
            }
            // Returns null when the task timed out, failed or was cancelled, since a cancelled
            // task is not successful.
            return (this.task.isComplete() && this.task.isSuccessful()) ? this.task.getResult() :
                    null;
        }

        /**
         * Guard against race conditions
         */
        @Override
        public final void onComplete(@NonNull Task<T> task) {
            latch.countDown();
        }

    }


}
