/*
 * Holds one eagerly created, process-wide instance with two plain, unsynchronized fields. Both
 * fields stay null until their setters run.
 */
package com.ralrelix.proximity.core.locator;

import android.content.Context;

import com.ralrelix.proximity.core.sighting.SightingSink;

/**
 * The proximity part's context and sighting sink, set by SdkInitializer.
 */
public final class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();

    /**
     * Must be set before SightingDispatcher.dispatch, which passes it to
     * LocalBroadcastManager.getInstance.
     */
    private Context context;
    private SightingSink sightingSink;

    public static ServiceLocator getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public SightingSink getSightingSink() {
        return sightingSink;
    }

    public void setSightingSink(SightingSink sightingSink) {
        this.sightingSink = sightingSink;
    }
}
