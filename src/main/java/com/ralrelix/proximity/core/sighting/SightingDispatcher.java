/*
 * Builds one Intent per sighting, with the action and four string extras, and sends it through
 * LocalBroadcastManager, so only receivers registered in this app's process see it. The context
 * comes from ServiceLocator on each call.
 */
package com.ralrelix.proximity.core.sighting;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.proximity.core.locator.ServiceLocator;

/**
 * Hands every sighting on to the app as a local broadcast.
 */
public final class SightingDispatcher {
    /**
     * Receivers register an IntentFilter for this action to get sightings.
     */
    public static final String ACTION_SIGHTING = "com.ralrelix.proximity.action.SIGHTING";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_RECEIVER_UUID = "receiverUuid";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    private static final SightingDispatcher instance = new SightingDispatcher();

    public static SightingDispatcher getInstance() {
        return instance;
    }

    public void dispatch(Sighting sighting, String receiverUuid) {
        // The latitude and longitude extras are null when the sighting's setters were never
        // called.
        Intent intent = new Intent(ACTION_SIGHTING)
                .putExtra(EXTRA_PAYLOAD, sighting.getPayload())
                .putExtra(EXTRA_RECEIVER_UUID, receiverUuid)
                .putExtra(EXTRA_LATITUDE, sighting.getLatitude())
                .putExtra(EXTRA_LONGITUDE, sighting.getLongitude());
        LocalBroadcastManager.getInstance(ServiceLocator.getInstance().getContext()).sendBroadcast(intent);
    }
}
