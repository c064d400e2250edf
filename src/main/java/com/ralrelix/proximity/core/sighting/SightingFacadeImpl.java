/*
 * Records sightings, stamps each with the latest known location, and hands it to a dispatcher at
 * once while a background executor filters and stores it for later upload. uploadSightings posts
 * clones of every stored sighting with the receiver UUID, and removes exactly those originals from
 * the store only after the uploader reports success. A local broadcast carrying the fixed action
 * clears session data from the store. After stop, recorded sightings are still dispatched but no
 * longer stored.
 */
package com.ralrelix.proximity.core.sighting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.internal.LogFactory;
import com.ralrelix.internal.config.ReceiverConfig;
import com.ralrelix.logging.ErrorLogger;
import com.ralrelix.logging.Logger;
import com.ralrelix.proximity.CallbackException;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.concurrent.ExecutorFactory;
import com.ralrelix.proximity.core.locator.ServiceLocator;
import com.ralrelix.proximity.core.location.Location;
import com.ralrelix.proximity.core.location.LocationProvider;
import com.ralrelix.proximity.core.service.protocol.PostSightingsRequest;
import com.ralrelix.proximity.core.service.protocol.PostSightingsResponse;
import com.ralrelix.proximity.core.service.upload.SightingUploader;
import com.ralrelix.proximity.core.store.SightingStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Registers itself as a local broadcast receiver during construction, so stop is the matching call
 * that unregisters it.
 */
public class SightingFacadeImpl extends BroadcastReceiver implements SightingSink {
    private static final Logger logger = LogFactory.getLogger(SightingFacadeImpl.class.getName());
    private static final ErrorLogger errorLogger = LogFactory.getErrorLogger(SightingFacadeImpl.class.getName());
    /**
     * Set to null by stop; every use checks for null and shutdown first.
     */
    private ExecutorService executor;
    /**
     * List of pending sightings.
     */
    private SightingStore<Sighting> sightingStore;
    private LocalBroadcastManager broadcastManager;
    /**
     * Filter separating new sightings from compressed ones.
     */
    private SightingFilter sightingFilter;

    /**
     * Local broadcast action whose receipt makes onReceive delete session data from the store.
     */
    private static final String ACTION = "com.qrs.gimbalproximity.SHOULD_DELETE_SESSION_DATA";

    private SightingListener listener;

    // Minimum number of pending sightings before an upload is made.
    private int uploadThreshold;
    private SightingUploader uploader;
    private LocationProvider locationProvider;
    private ReceiverConfig receiverConfig;

    /**
     * Needs ServiceLocator to hold a context already, because the broadcast manager is obtained
     * from it here. A threshold of 1 means any non-empty store is uploaded.
     */
    public SightingFacadeImpl(SightingUploader uploader, LocationProvider locationProvider, ReceiverConfig receiverConfig) {
        this.receiverConfig = receiverConfig;
        this.uploadThreshold = 1;
        this.uploader = uploader;
        this.locationProvider = locationProvider;
        this.sightingStore = new SightingStore<Sighting>(new LogFactory());

        this.sightingFilter = new SightingFilter();

        if (this.broadcastManager == null) {
            this.broadcastManager = LocalBroadcastManager.getInstance(ServiceLocator.getInstance().getContext());
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION);
            this.broadcastManager.registerReceiver(this, filter);
        }
        this.executor = ExecutorFactory.createExecutor("Analytics");

    }

    /**
     * Sets a listener which will get notified on new sightings.
     */
    public final void setListener(SightingListener listener) {
        this.listener = listener;
    }

    @Override
    public final void recordSighting(final Sighting sighting) {
        // Sightings without a payload are dropped before location stamping, storage or dispatch.
        if (sighting == null || sighting.getPayload() == null) {
            return;
        }

        // Location is written on the caller's thread before storage is queued, so the stored and
        // dispatched objects carry the same values.
        if (locationProvider != null) {
            Location location = locationProvider.getLocation();
            if (location != null) {
                updateLocation(sighting, location);
            }
        }

        // Storage runs asynchronously, so it may finish after the dispatch below.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new Runnable() {
                public void run() {
                    storeSighting(sighting);
                }
            });
        }
        // Runs even when the executor is gone.
        SightingDispatcher.getInstance().dispatch(sighting, receiverConfig.getReceiver().getReceiverUUID());
    }

    private void updateLocation(Sighting sighting, Location location) {
        if (location != null) {
            // Values are kept as strings, e.g. a latitude of 51.5 is stored as "51.5".
            sighting.setLatitude(Double.toString(location.getLatitude()));
            sighting.setLongitude(Double.toString(location.getLongitude()));
            sighting.setAccuracy(Float.toString(location.getAccuracy()));
            sighting.setFix_time(Long.toString(location.getFixTime()));
        }
    }

    @Override
    public final long getPendingCount() {
        return sightingStore.getPendingCount();
    }

    @Override
    public final synchronized void uploadSightings(final ProximityCallback<Void> callback) {
        // With an empty store and threshold 1, the caller gets success without any request being
        // sent.
        if (sightingStore.size() < uploadThreshold) {
            // Nothing to send yet: the caller is told the upload is done.
            callback.onResult(null);
            return;
        }

        // The original list is kept so that a success removes only these items; sightings added
        // meanwhile stay pending.
        final List<Sighting> sightingList = sightingStore.getAll();

        // Send copies of the pending sightings.
        PostSightingsRequest request = new PostSightingsRequest();
        // The request carries the results of clone() rather than the stored objects themselves.
        List<Sighting> clonedSightingList = new ArrayList<Sighting>();
        for (Sighting sighting : sightingList) {
            clonedSightingList.add((Sighting) sighting.clone());
        }
        request.setSightings(clonedSightingList);
        request.setReceiverUuid(receiverConfig.getReceiver().getReceiverUUID());

        uploader.postSightings(request, new ProximityCallback<PostSightingsResponse>() {
            @Override
            public void onResult(PostSightingsResponse response) {
                // The caller is notified before the uploaded sightings are removed from the store.
                callback.onResult(null);

                sightingStore.removeAll(sightingList);
            }

            @Override
            public void onFailure(CallbackException cause) {
                callback.onFailure(cause);
                // Without a cause, the failure is logged as -1 with an empty payload.
                int statusCode = -1;
                String exPayload = "";
                if (cause != null) {
                    statusCode = cause.getStatusCode();
                    exPayload = cause.getPayload();
                }

                logUploadFailure(statusCode, exPayload);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (ACTION.equals(intent.getAction())) {
            sightingStore.deleteSessionData();
        }

    }

    /**
     * shutdownNow discards queued storage tasks, so sightings still waiting in the queue are never
     * stored. Nulling the executor makes recordSighting skip storage from then on.
     */
    public final void stop() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(this);
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Runs on the executor. Only a sighting for which the filter returns non-null is stored, and
     * setListener must have been called first because the listener is notified without a null
     * check.
     */
    final void storeSighting(Sighting sighting) {
        if (sightingFilter.filter(sighting) != null) {
            sightingStore.add(sighting);
            listener.onNewSighting();
        }
    }

    final void clearSightings() {
        sightingStore.clear();
    }

    /**
     * For example, code 500 with payload "x" logs "Sightings upload failure:[500/x]".
     */
    static void logUploadFailure(int code, String payload) {
        errorLogger.error("Sightings upload failure:[" + code + "/" + payload + "]");
    }
}
