/*
 * Builds the SDK's parts once per process and connects push, location, sightings and time zone.
 * First the push parts are registered and the PushTokenJob is scheduled, then the location parts
 * and sighting parts are filled in, and last the time zone thread starts and location updates are
 * restored. All parts share one SharedPreferences file, one TimeProvider and one RestContext.
 */
package com.ralrelix.internal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ralrelix.android.util.Scheduler;
import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.internal.communication.services.CommunicationProcessor;
import com.ralrelix.internal.config.ReceiverConfig;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.push.ContextHolder;
import com.ralrelix.internal.push.FcmServiceToggler;
import com.ralrelix.internal.push.FirebaseSupport;
import com.ralrelix.internal.push.PlayServicesChecker;
import com.ralrelix.internal.push.PushRegistrationManager;
import com.ralrelix.internal.push.PushTokenJob;
import com.ralrelix.internal.rest.context.RestClient;
import com.ralrelix.internal.rest.context.RestContext;
import com.ralrelix.internal.rest.context.RestDeleteClient;
import com.ralrelix.internal.rest.context.ServerConfig;
import com.ralrelix.internal.timezone.TimezoneRequestLimiter;
import com.ralrelix.internal.timezone.TimezoneUpdater;
import com.ralrelix.internal.util.PermissionChecker;
import com.ralrelix.proximity.CallbackException;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.locator.ServiceLocator;
import com.ralrelix.proximity.core.location.LocationProvider;
import com.ralrelix.proximity.core.service.upload.SightingUploader;
import com.ralrelix.proximity.core.sighting.SightingFacadeImpl;
import com.ralrelix.proximity.core.sighting.SightingListener;
import com.zalsavo.faar.protocol.UserPushDetail;
import com.zalsavo.faar.service.location.LocationListener;
import com.zalsavo.faar.service.location.LocationReading;
import com.zalsavo.faar.service.location.sensors.playservices.FusedLocationManager;
import com.zalsavo.faar.service.location.sensors.playservices.GeofenceManager;
import com.zalsavo.faar.service.location.sensors.playservices.PlayServicesLocationSensor;
import com.zalsavo.faar.service.location.sensors.playservices.RequestedGeofenceStore;

/**
 * Starts the SDK once per process: creates its parts and fills the registries that the services
 * and receivers read. The server's URL is the manifest setting com.ralrelix.SERVER_URL.
 */
public final class SdkInitializer {
    /**
     * Read and written only inside the synchronized initialize, so the class lock guards it.
     */
    private static boolean initialized;

    public static synchronized void initialize(Application application) {
        if (initialized) {
            return;
        }
        // Set before any part is built, so a later call returns at once even if building throws
        // part way.
        initialized = true;

        // This one file backs PersistentStore, RequestedGeofenceStore and ReceiverConfig. Because
        // PersistentStore listens on the file, writes made by the other two also reach its key
        // listeners.
        SharedPreferences prefs = application.getSharedPreferences("com.ralrelix.sdk", Context.MODE_PRIVATE);
        PersistentStore store = new PersistentStore(prefs);
        TimeProvider timeProvider = new TimeProvider();
        RestContext restContext = new RestContext(timeProvider);
        // readServerUrl throws IllegalStateException when the package cannot be found, which ends
        // initialize here.
        ServerConfig serverConfig = new ServerConfig(readServerUrl(application));
        ContextHolder contextHolder = new ContextHolder(application);

        // Push
        FirebaseSupport firebaseSupport = new FirebaseSupport();
        // The same manager goes into the registry, FcmServiceToggler and PushTokenJob, so all
        // three act on one registration state.
        PushRegistrationManager registrationManager = new PushRegistrationManager(store,
                new RestClient<UserPushDetail>(restContext), new RestDeleteClient(restContext), serverConfig, firebaseSupport);
        ServiceRegistry registry = ServiceRegistry.getInstance();
        registry.pushRegistrationManager = registrationManager;
        registry.contextProvider = contextHolder;
        registry.placeStore = new PlaceStore();
        CommunicationRegistry.getInstance().communicationService = new CommunicationProcessor(application);
        // Gets the same manager and FirebaseSupport that the registration uses.
        registry.pushEnabler = new FcmServiceToggler(application, registrationManager, firebaseSupport);
        // The job gets its own Scheduler, and with it its own single thread. It runs at
        // getNextRunTime, or at once if that time has passed, and a run that throws is retried
        // after the job's growing backoff delay.
        new PushTokenJob(new Scheduler(timeProvider), timeProvider, registrationManager, store).schedule();

        // Location: each reading of the sensor moves the geofences
        ComponentLocator locator = ComponentLocator.getInstance();
        locator.persistence = store;
        // Settings and state share one store.
        locator.appSettings = store;
        locator.permissionChecker = new PermissionChecker(application);
        locator.contextHolder = contextHolder;
        // Kept in the same preferences file as the rest of the SDK's state.
        locator.requestedGeofenceStore = new RequestedGeofenceStore(prefs);
        // Both singletons are initialized before the sensor listener below and the restore at the
        // end call GeofenceManager.getInstance.
        FusedLocationManager.initialize(application);
        GeofenceManager.initialize(application);
        PlayServicesLocationSensor sensor = new PlayServicesLocationSensor();
        // Each location reading moves the geofences to that reading.
        sensor.addListener(new LocationListener() {
            @Override
            public void onLocationUpdate(LocationReading reading) {
                GeofenceManager.getInstance().updateGeofences(reading);
            }
        });
        registry.locationSensor = sensor;

        // Sightings: each new one is uploaded
        ServiceLocator.getInstance().setContext(application);
        // The facade takes positions from the same sensor that drives the geofences, and the
        // receiver UUID from ReceiverConfig.
        final SightingFacadeImpl sightings = new SightingFacadeImpl(new SightingUploader(restContext, serverConfig),
                new LocationProvider(sensor), new ReceiverConfig(prefs));
        // Each new sighting starts an upload. Both callbacks are empty, so the result of an upload
        // is not acted on here.
        sightings.setListener(new SightingListener() {
            @Override
            public void onNewSighting() {
                sightings.uploadSightings(new ProximityCallback<Void>() {
                    @Override
                    public void onResult(Void result) {
                    }

                    @Override
                    public void onFailure(CallbackException cause) {
                    }
                });
            }
        });
        // Set after the listener, so the first sighting recorded through ServiceLocator already
        // triggers an upload.
        ServiceLocator.getInstance().setSightingSink(sightings);

        // The time zone goes to the server off the main thread; location updates start where
        // Play Services can give them
        final TimezoneUpdater timezoneUpdater = new TimezoneUpdater(restContext, serverConfig, store, timeProvider,
                new TimezoneRequestLimiter(store, timeProvider));
        // The thread is not joined, so initialize returns before the time zone has been sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                timezoneUpdater.updateTimeZone();
            }
        }, "TimezoneUpdater").start();
        // Location updates are restored only when PlayServicesChecker reports location as
        // available.
        if (new PlayServicesChecker(application).isLocationAvailable()) {
            GeofenceManager.getInstance().restoreLocationUpdates();
        }
    }

    /**
     * Reads com.ralrelix.SERVER_URL from the application's manifest meta-data, and wraps
     * NameNotFoundException in IllegalStateException.
     */
    private static String readServerUrl(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.ralrelix.SERVER_URL");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
