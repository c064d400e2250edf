/*
 * Process-wide holder of the location part's stores, permission checker and context holder.
 * SdkInitializer assigns all five fields, and each is null before it runs.
 */
package com.ralrelix.internal;

import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.push.ContextHolder;
import com.ralrelix.internal.util.PermissionChecker;
import com.zalsavo.faar.service.location.sensors.playservices.RequestedGeofenceStore;

/**
 * What the location part needs, filled by SdkInitializer.
 */
public final class ComponentLocator {
    private static final ComponentLocator instance = new ComponentLocator();

    public PersistentStore persistence;
    /**
     * Holds the same PersistentStore instance as persistence.
     */
    public PersistentStore appSettings;
    public PermissionChecker permissionChecker;
    public ContextHolder contextHolder;
    public RequestedGeofenceStore requestedGeofenceStore;

    public static ComponentLocator getInstance() {
        return instance;
    }
}
