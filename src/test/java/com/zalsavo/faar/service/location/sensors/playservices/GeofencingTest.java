/*
 * Robolectric tests drive the Play Services location sensor and its geofencing end to end. start()
 * grants fine location, writes the geofencing preferences and starts SdkHost. A test then feeds
 * fixes through the shadow LocationManager (move), sends geofencing events, or calls
 * GeofenceManager and FusedLocationManager directly. Assertions read the static fence and request
 * maps of GeofencingClient and FusedLocationProviderClient, and the ids kept under the
 * requested_geofence_uuids preference. Work that finishes later is polled with SdkHost.await, and
 * done() waits for a Task to complete before its result is read.
 */
package com.zalsavo.faar.service.location.sensors.playservices;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.ralrelix.host.SdkHost;
import com.ralrelix.internal.ServiceRegistry;
import com.zalsavo.faar.protocol.GeoFenceCircle;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.location.LocationReading;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {
    /**
     * Put under the Configuration preference in the error test, where the location request
     * restarted after GEOFENCE_TOO_MANY_GEOFENCES must show this priority and the 120000 ms
     * interval.
     */
    private static final String CONFIG = "{\"androidFlpUpdateIntervalMillis\":120000,\"androidLocationRequestPriority\":\"HIGH_ACCURACY\"}";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The stand-in's fences and requests outlive a test
        LocationServices.getGeofencingClient(app).removeGeofences(new ArrayList<>(GeofencingClient.getRegisteredFences().keySet()));
        FusedLocationProviderClient.getRequests().clear();
    }

    // Jobs

    @Test
    public void locationUpdateRegistersNearestPlacesAndUserFences() throws Exception {
        // Place fences and both user fences are on and no regions are reserved, so three places
        // plus tight_geofence and safety_geofence make the five fences awaited below.
        start(true, "SMALL_AND_LARGE", 0);
        places(SdkHost.circle("museum", 52.5200, 13.4050, 200), SdkHost.circle("station", 52.5251, 13.3694, 300),
                SdkHost.polygon("park", 52.5100, 13.4100, 52.5100, 13.4200, 52.5050, 13.4150));

        move(52.5210, 13.4000);

        assertTrue(SdkHost.await(() -> fences().size() == 5));
        assertEquals(set("museum", "park", "safety_geofence", "station", "tight_geofence"), fences());
        assertEquals(fences(), stored());
        // Both user fences centre exactly on the last fix, with a 50 m radius for the tight one
        // and 2250 m for the safety one.
        assertFence("tight_geofence", 52.5210, 13.4000, 50);
        assertFence("safety_geofence", 52.5210, 13.4000, 2250);
        assertFence("museum", 52.5200, 13.4050, 200);
        // The triangular park is registered as one circle; its corners average to about 52.5083,
        // 13.4150, and the check allows 0.001 degrees around that.
        Geofence park = GeofencingClient.getRegisteredFences().get("park");
        assertEquals(52.5083, park.getLatitude(), 0.001);
        assertEquals(13.4150, park.getLongitude(), 0.001);

        // With place fences and user fences both switched off, the next fix must unregister every
        // fence and empty the stored id list.
        SdkHost.prefs(app).edit().putBoolean("Place_Geofencing_Enabled", false).putString("User_Location_Geofence_Mode", "OFF").commit();
        move(52.5300, 13.4100);
        assertTrue(SdkHost.await(() -> fences().isEmpty() && stored().isEmpty()));
    }

    @Test
    public void geofencingErrorsAndUserFenceExitsAreHandled() throws Exception {
        SdkHost.prefs(app).edit().putString("Configuration", CONFIG).commit();
        // Only user fences are on here, so tight_geofence's latitude shows when a fix has been
        // handled; latitude() gives NaN until the fence exists, and NaN never compares equal.
        start(false, "SMALL_AND_LARGE", 0);
        move(52.5210, 13.4000);
        assertTrue(SdkHost.await(() -> latitude("tight_geofence") == 52.521));

        // This point is roughly 13 km from 52.521, 13.4, outside both user fences, so both exits
        // are sent and the fences must be recentred on it.
        GeofencingClient.sendExits(app, location(52.6000, 13.5000, 20));
        assertTrue(SdkHost.await(() -> latitude("tight_geofence") == 52.6));
        assertFence("safety_geofence", 52.6000, 13.5000, 2250);

        // Updates are stopped first, so the single request seen after the error can only come from
        // the error handling.
        done(FusedLocationManager.getInstance().stopUpdates());
        assertTrue(FusedLocationProviderClient.getRequests().isEmpty());
        // GEOFENCE_TOO_MANY_GEOFENCES must drop all fences and restart location updates with the
        // configured request.
        GeofencingClient.sendError(app, GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES);
        assertTrue(SdkHost.await(() -> fences().isEmpty() && FusedLocationProviderClient.getRequests().size() == 1));
        LocationRequest request = FusedLocationProviderClient.getRequests().values().iterator().next();
        assertEquals(LocationRequest.PRIORITY_HIGH_ACCURACY, request.getPriority());
        assertEquals(120000, request.getInterval());

        move(52.5300, 13.4100);
        assertTrue(SdkHost.await(() -> latitude("tight_geofence") == 52.53));
        done(FusedLocationManager.getInstance().stopUpdates());
        // GEOFENCE_NOT_AVAILABLE must drop the fences and stored ids; idling the main looper then
        // runs any posted work, and still no location request may appear.
        GeofencingClient.sendError(app, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
        assertTrue(SdkHost.await(() -> fences().isEmpty() && stored().isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FusedLocationProviderClient.getRequests().isEmpty());
    }

    @Test
    public void fetchLastLocationReturnsAndTellsDeviceLocation() throws Exception {
        // Mode OFF with place fences off registers nothing, so only the last-location path is
        // exercised.
        start(false, "OFF", 0);
        // The fused client used here reads the GPS provider's last known location, so this sets
        // what fetchLastLocation returns.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(52.5210, 13.4000, 30));
        List<LocationReading> heard = new ArrayList<>();
        ServiceRegistry.getInstance().locationSensor.addListener(heard::add);

        LocationReading reading = ServiceRegistry.getInstance().locationSensor.fetchLastLocation();

        assertEquals(52.5210, reading.latitude, 0);
        assertEquals(13.4000, reading.longitude, 0);
        assertEquals(30, reading.accuracy, 0);
        // fetchLastLocation also hands that same reading to registered listeners, once.
        assertEquals(Arrays.asList(reading), heard);
    }

    @Test
    public void withoutFineLocationTasksFailAndNothingIsRegistered() throws Exception {
        SdkHost.prefs(app).edit().putBoolean("Place_Geofencing_Enabled", true).putString("User_Location_Geofence_Mode", "SMALL").commit();
        SdkHost.start();
        places(SdkHost.circle("museum", 52.5200, 13.4050, 200));

        // start() is skipped, so ACCESS_FINE_LOCATION is never granted: the update task fails, the
        // clear task fails with IllegalStateException, and nothing reaches the clients or the
        // preferences.
        assertFalse(done(GeofenceManager.getInstance().updateGeofences(reading(52.5210, 13.4000, 20))).isSuccessful());
        assertTrue(done(GeofenceManager.getInstance().clearGeofences()).getException() instanceof IllegalStateException);
        assertTrue(fences().isEmpty());
        assertTrue(stored().isEmpty());
        assertTrue(FusedLocationProviderClient.getRequests().isEmpty());
    }

    // Rules

    @Test
    public void nearestPlacesByFenceEdgeAreKeptUpTo98LessReserved() throws Exception {
        start(true, "OFF", 96);
        // Edges 200 m (big), 950 m (a) and 1950 m (b) away; centres 3, 1 and 2 km away
        places(SdkHost.circle("b", 52.5380, 13.4000, 50), SdkHost.circle("big", 52.5470, 13.4000, 2800), SdkHost.circle("a", 52.5290, 13.4000, 50));

        done(GeofenceManager.getInstance().updateGeofences(reading(52.5200, 13.4000, 20)));

        // 98 less 96 reserved leaves room for two fences; ranking by distance to the edge keeps
        // big ahead of b, though b's centre is nearer.
        assertEquals(set("a", "big"), fences());
    }

    @Test
    public void placesWithoutFenceOrAtEqualDistanceDoNotDropOthers() throws Exception {
        start(true, "OFF", 0);
        // A place with only a uuid has no fence to register and is skipped without failing the
        // update.
        OrganizationPlace bare = new OrganizationPlace();
        bare.setUuid("bare");
        // twin1 and twin2 sit at the same spot, so a tie in distance must keep both.
        places(bare, SdkHost.circle("twin1", 52.5290, 13.4000, 50), SdkHost.circle("twin2", 52.5290, 13.4000, 50));

        assertTrue(done(GeofenceManager.getInstance().updateGeofences(reading(52.5200, 13.4000, 20))).isSuccessful());

        assertEquals(set("twin1", "twin2"), fences());
        assertEquals(fences(), stored());
    }

    @Test
    public void polygonBecomesCircleEnclosingAllCorners() {
        // Latitude and longitude pairs for a square about 1 km a side; corner 0 and corner 2 are
        // opposite, about 1417 m apart.
        double[] square = {52.5200, 13.4000, 52.5200, 13.4148, 52.5290, 13.4148, 52.5290, 13.4000};
        float[] diagonal = new float[1];
        Location.distanceBetween(square[0], square[1], square[4], square[5], diagonal);
        for (int run = 0; run < 10; run++) {
            GeoFenceCircle circle = new PolygonCircleConverter().toGeoFenceCircle(SdkHost.polygon("sq", square).getGeoFencePolygon());
            // The radius must be within 1 % of half the diagonal, about 708 m give or take 14 m,
            // and each corner must lie inside it, on every one of the ten runs.
            assertEquals(diagonal[0] / 2, circle.getRadius(), diagonal[0] / 100);
            for (int i = 0; i < square.length; i += 2) {
                float[] meters = new float[1];
                Location.distanceBetween(circle.getLocation().getLatitude(), circle.getLocation().getLongitude(), square[i], square[i + 1], meters);
                assertTrue(meters[0] <= circle.getRadius());
            }
        }
    }

    @Test
    public void staleIdsAreRemovedAndNewOnesStored() throws Exception {
        start(true, "OFF", 0);
        places(SdkHost.circle("old", 52.5200, 13.4050, 200), SdkHost.circle("kept", 52.5251, 13.3694, 300));
        done(GeofenceManager.getInstance().updateGeofences(reading(52.5210, 13.4000, 20)));
        places(SdkHost.circle("kept", 52.5251, 13.3694, 300), SdkHost.circle("new", 52.5300, 13.4100, 100));

        done(GeofenceManager.getInstance().updateGeofences(reading(52.5210, 13.4000, 20)));

        // The second update removes old, which is no longer among the places, adds new, and keeps
        // the stored list equal to what is registered.
        assertEquals(set("kept", "new"), fences());
        assertEquals(fences(), stored());
    }

    @Test
    public void otherStatusCodesRestoreUpdatesOrFail() throws Exception {
        // LARGE mode registers only safety_geofence, with no place fences.
        start(false, "LARGE", 0);
        done(GeofenceManager.getInstance().updateGeofences(reading(52.5210, 13.4000, 20)));
        done(FusedLocationManager.getInstance().stopUpdates());

        // An unrecognised code fails the task with an ApiException carrying that code, and leaves
        // the fences and the stopped updates as they were.
        Task<Void> unknown = done(GeofenceManager.getInstance().handleStatusCode(4242));
        assertEquals(4242, ((ApiException) unknown.getException()).getStatusCode());
        assertEquals(set("safety_geofence"), fences());
        assertFence("safety_geofence", 52.5210, 13.4000, 2250);
        assertTrue(FusedLocationProviderClient.getRequests().isEmpty());

        // GEOFENCE_TOO_MANY_PENDING_INTENTS is handled like too many geofences: fences are cleared
        // and one location request is restored.
        done(GeofenceManager.getInstance().handleStatusCode(GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS));
        assertTrue(fences().isEmpty());
        assertEquals(1, FusedLocationProviderClient.getRequests().size());
    }

    @Test
    public void readingsLessAccurateThan450MetresAreDropped() throws Exception {
        start(false, "SMALL", 0);
        PlayServicesLocationSensor sensor = ServiceRegistry.getInstance().locationSensor;

        // An accuracy of 449 m passes unchanged and is also handled as a fix, which registers
        // tight_geofence at its position.
        assertEquals(449, sensor.applyAccuracyFilter(reading(52.5210, 13.4000, 449)).accuracy, 0);
        assertTrue(SdkHost.await(() -> latitude("tight_geofence") == 52.521));
        // At 450 m the reading is dropped (null), and after idling the main looper the fence still
        // sits at the earlier fix.
        assertNull(sensor.applyAccuracyFilter(reading(52.6000, 13.5000, 450)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFence("tight_geofence", 52.5210, 13.4000, 50);
    }

    // Helpers

    private void start(boolean placeFences, String mode, int reserved) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SdkHost.prefs(app).edit().putBoolean("Place_Geofencing_Enabled", placeFences)
                .putString("User_Location_Geofence_Mode", mode).putInt("Regions_Reserved_For_App", reserved).commit();
        SdkHost.start();
        // For these tests, startup counts as done once exactly one location request is registered.
        assertTrue(SdkHost.await(() -> FusedLocationProviderClient.getRequests().size() == 1));
    }

    /**
     * Fails the test if SdkHost.await gives up, and otherwise returns the completed task so its
     * result or exception can be read.
     */
    private static <T> Task<T> done(Task<T> task) throws InterruptedException {
        assertTrue(SdkHost.await(task::isComplete));
        return task;
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void move(double latitude, double longitude) throws Exception {
        // Each move advances the shadow clock a minute and stamps the fix with the new elapsed
        // time, so successive fixes carry increasing timestamps.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Location location = location(latitude, longitude, 20);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
    }

    private static Location location(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static LocationReading reading(double latitude, double longitude, float accuracy) {
        return new LocationReading(location(latitude, longitude, accuracy));
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static Set<String> fences() {
        return new HashSet<>(GeofencingClient.getRegisteredFences().keySet());
    }

    /**
     * Parses the JSON array kept under requested_geofence_uuids; a missing value reads as "[]" and
     * gives an empty set, and bad JSON fails the test as an AssertionError.
     */
    private Set<String> stored() {
        Set<String> ids = new HashSet<>();
        try {
            JSONArray json = new JSONArray(SdkHost.prefs(app).getString("requested_geofence_uuids", "[]"));
            for (int i = 0; i < json.length(); i++) {
                ids.add(json.getString(i));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    private static double latitude(String id) {
        Geofence fence = GeofencingClient.getRegisteredFences().get(id);
        return fence == null ? Double.NaN : fence.getLatitude();
    }

    /**
     * Coordinates must match within 1e-9 and the radius exactly; an unregistered id throws a
     * NullPointerException rather than failing an assertion.
     */
    private static void assertFence(String id, double latitude, double longitude, float radius) {
        Geofence fence = GeofencingClient.getRegisteredFences().get(id);
        assertEquals(latitude, fence.getLatitude(), 1e-9);
        assertEquals(longitude, fence.getLongitude(), 1e-9);
        assertEquals(radius, fence.getRadius(), 0);
    }

    private static void places(OrganizationPlace... places) {
        // Hands the places to the place store; in the stale-id test, a second call without old
        // leads to old being unregistered.
        ServiceRegistry.getInstance().placeStore.setPlaces(Arrays.asList(places));
    }
}
