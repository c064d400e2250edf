/*
 * Process-wide singleton whose public fields SdkInitializer sets once. Callers such as HostExample
 * read them through getInstance and see null before initialize has run.
 */
package com.ralrelix.internal;

import com.ralrelix.internal.push.ContextHolder;
import com.ralrelix.internal.push.PushEnabler;
import com.ralrelix.internal.push.PushRegistrationManager;
import com.zalsavo.faar.service.location.sensors.playservices.PlayServicesLocationSensor;

/**
 * The SDK's services, filled by SdkInitializer.
 */
public final class ServiceRegistry {
    private static final ServiceRegistry instance = new ServiceRegistry();

    public PushRegistrationManager pushRegistrationManager;
    public PushEnabler pushEnabler;
    public ContextHolder contextProvider;
    public PlaceStore placeStore;
    public PlayServicesLocationSensor locationSensor;

    public static ServiceRegistry getInstance() {
        return instance;
    }
}
