/*
 * Shared plumbing for the Play Services location and geofencing calls in this package. Each
 * PermissionGatedTask checks fine-location permission, asks its subclass for a Play Services Task
 * through createTask, and passes any failure of that task to handleError, which subclasses may
 * override. A task can be started directly with execute, or chained after another task as a
 * Continuation, in which case it runs only if the previous task succeeded. The clients are fetched
 * from LocationServices on each call, using the context held by ComponentLocator.
 */
package com.zalsavo.faar.service.location.sensors.playservices;

import android.Manifest;
import android.support.annotation.NonNull;

import com.ralrelix.internal.ComponentLocator;
import com.ralrelix.internal.util.PermissionChecker;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

/**
 * Base class for wrapping Play Services Location tasks.
 */

abstract class LocationTasks {

    /**
     * Static, so it is shared by every instance of every subclass. It is cleared when the
     * permission is missing or a gated call fails in a way other than an ApiException.
     */
    static boolean permissionGranted;
    static final Logger logger = LoggerFactory.getLogger(LocationTasks.class.getName());

    /**
     * Only clears the flag when fine location is missing; otherwise it returns the flag unchanged.
     */
    public synchronized boolean checkPermission() {
        if (!ComponentLocator.getInstance().permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionGranted = false;
        }

        return permissionGranted;
    }

    static <T> Task<T> failedTask(Exception e) {
        return Tasks.forException(e);
    }

    static <T> Task<T> emptyTask() {
        return Tasks.forResult(null);
    }

    static GeofencingClient getGeofencingClient() {
        return LocationServices.getGeofencingClient(ComponentLocator.getInstance().contextHolder
                .context);
    }

    static FusedLocationProviderClient getFusedLocationClient() {
        return LocationServices.getFusedLocationProviderClient(ComponentLocator.getInstance().contextHolder
                .context);
    }

    static SettingsClient getSettingsClient() {
        return LocationServices.getSettingsClient(ComponentLocator.getInstance().contextHolder.context);
    }

    static PermissionChecker getPermissionChecker() {
        return ComponentLocator.getInstance().permissionChecker;
    }

    abstract class PermissionGatedTask<I, O> implements Continuation<I, Task<O>>,
                                                        Callable {
        final boolean notifyOnFailure;

        PermissionGatedTask() {
            this(true);
        }

        PermissionGatedTask(boolean notifyOnFailure) {
            this.notifyOnFailure = notifyOnFailure;
        }

        public final Task<O> execute() {
            // Checked on every execute, so a permission revoked between chained tasks fails the
            // later task without calling the client.
            if (!getPermissionChecker().isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionGranted = false;
                return failedTask(new IllegalStateException("Location permission not granted"));
            }

            try {
                return createTask()
                        .continueWithTask(new Continuation<O, Task<O>>() {

                            @Override
                            public Task<O> then(@NonNull Task<O> task) {
                                try {
                                    // getResult throws RuntimeExecutionException for a failed
                                    // task, which hands the failure to handleError; a successful
                                    // task is passed through unchanged.
                                    task.getResult();
                                    return task;
                                }
                                catch (RuntimeExecutionException e) {
                                    return handleError(e);
                                }
                            }
                        });
            }
            catch (SecurityException e) {
                // Covers createTask throwing before any Task exists, for example a
                // SecurityException from the client.
                permissionGranted = false;
                return failedTask(e);
            }
            catch (Exception e) {
                permissionGranted = false;
                return failedTask(e);
            }
        }

        @Override
        public Task<O> then(@NonNull Task<I> task) throws Exception {
            // Rethrows the previous task's failure, so execute never runs and the chained task
            // fails with the same cause.
            task.getResult();
            return execute();
        }

        @Override
        public Object call() throws Exception {
            return execute();
        }

        abstract Task<O> createTask();

        Task<O> handleError(RuntimeExecutionException e) {
            // Unwraps the Play Services failure so the returned task carries the original
            // exception when there is one.
            return failedTask((e.getCause() instanceof Exception) ? (Exception) e.getCause() : e);
        }
    }
}
