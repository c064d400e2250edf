/*
 * Signals that a new sighting exists; the call carries no data.
 */
package com.ralrelix.proximity.core.sighting;

public interface SightingListener {
    void onNewSighting();
}
