/*
 * Drives the SDK from start to finish under Robolectric and prints what each step produced. The
 * steps run in order: start a server object, grant fine location, register, write the geofence
 * settings, then start the SDK and exercise push tokens, push messages, switching push off and on,
 * place geofences across two moves, a geofencing error and beacon sightings. Each step waits
 * through print or SdkHost.await until a check on the server state, the preferences or the shadows
 * holds, and only then prints, so the output follows the order of the steps. The server is stopped
 * in finally even when a step throws.
 */
package com.ralrelix.example;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.firebase.messaging.RemoteMessage;
import com.ralrelix.host.SdkHost;
import com.ralrelix.host.ShadowJobIntentService;
import com.ralrelix.internal.ServiceRegistry;
import com.ralrelix.internal.push.FcmListenerService;
import com.ralrelix.proximity.core.locator.ServiceLocator;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app: starts the SDK in Robolectric, hands it input and prints what each job produced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class HostExample {
    /**
     * Set at the start of run and read later by registered, moveTo and printFences.
     */
    private Application app;
    /**
     * Its state() JSON is what most checks poll.
     */
    private ServerStandIn server;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SdkHost.startServer(app);
        try {
            // Granted before SdkHost.start, so the permission is already in place when the SDK
            // begins.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            SdkHost.register(app, true);
            // These key names are the ones PersistentStore reads. The mode string must be a
            // UserLocationGeofenceMode constant name, because getUserLocationGeofenceMode passes
            // it to valueOf.
            SdkHost.prefs(app).edit()
                    .putBoolean("Place_Geofencing_Enabled", true)
                    .putString("User_Location_Geofence_Mode", "SMALL_AND_LARGE")
                    // The app keeps 97 of the 100 fences: one place fence is left, the nearest
                    .putInt("Regions_Reserved_For_App", 97)
                    .apply();
            // The returned service is how tokens and push messages are fed in below.
            FcmListenerService service = SdkHost.start();
            // Waits until timeZone is present and not JSON null, then prints whatever the server
            // holds under that key.
            print("SDK started; time zone on the server", () -> server.state().opt("timeZone"),
                    () -> !server.state().isNull("timeZone"));

            // The check throws while pushDetail or its token is missing; print turns that into
            // false, so the wait keeps polling.
            print("Token from Firebase at start; push detail on the server", () -> server.state().opt("pushDetail"),
                    () -> registered(server.state().getJSONObject("pushDetail").getString("token")));

            // Each token is confirmed both on the server and in Push_Properties before the next
            // one is sent, so token-B is seen to replace token-A.
            service.onNewToken("token-A");
            printToken("token-A");
            service.onNewToken("token-B");
            printToken("token-B");

            service.onMessageReceived(message("Welcome", "Thanks for visiting"));
            service.onMessageReceived(message("Sale today", "Half price at the front desk"));
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Waits for exactly two posted notifications before listing their titles and texts
            // from the notification extras.
            SdkHost.await(() -> shadowOf(notifications).size() == 2);
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
            }

            // isNull is true both when pushDetail is missing and when it is JSON null.
            ServiceRegistry.getInstance().pushEnabler.setPushEnabled(false);
            print("Push off; push detail on the server", () -> server.state().opt("pushDetail"),
                    () -> server.state().isNull("pushDetail"));
            ServiceRegistry.getInstance().pushEnabler.setPushEnabled(true);
            // optJSONObject returns null for anything but an object, so this waits for a real push
            // detail again.
            print("Push on; push detail on the server", () -> server.state().opt("pushDetail"),
                    () -> server.state().optJSONObject("pushDetail") != null);

            // Two circles close together in one area and a polygon in another; setPlaces keeps its
            // own copy of this list.
            ServiceRegistry.getInstance().placeStore.setPlaces(Arrays.asList(
                    SdkHost.circle("museum", 52.5200, 13.4050, 200),
                    SdkHost.circle("station", 52.5251, 13.3694, 300),
                    SdkHost.polygon("park", 48.1642, 11.6056, 48.1530, 11.5920, 48.1480, 11.6010)));
            // The two moves are far apart, so the fences that are nearest change between them.
            moveTo(52.5210, 13.4000);
            moveTo(48.1372, 11.5756);

            GeofencingClient.sendError(app, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
            // Waits until the error has emptied the registered fences, then prints what is left in
            // the preferences.
            SdkHost.await(() -> GeofencingClient.getRegisteredFences().isEmpty());
            printFences("Geofencing error GEOFENCE_NOT_AVAILABLE");

            // Three sightings, two of them from beacon-1; the check below waits for exactly two
            // entries on the server.
            ServiceLocator.getInstance().getSightingSink().recordSighting(new Sighting("beacon-1", new Date()));
            ServiceLocator.getInstance().getSightingSink().recordSighting(new Sighting("beacon-1", new Date()));
            ServiceLocator.getInstance().getSightingSink().recordSighting(new Sighting("beacon-2", new Date()));
            print("Sightings on the server (the repeat of beacon-1 compressed)", () -> server.state().getJSONArray("sightings"),
                    () -> server.state().getJSONArray("sightings").length() == 2);
        } finally {
            // Runs even when a wait or a step throws.
            server.stop();
        }
    }

    /**
     * A condition that may throw; print treats a throw as "not yet".
     */
    private interface Check {
        boolean holds() throws Exception;
    }

    private interface Value {
        Object get() throws Exception;
    }

    /**
     * Polls done through SdkHost.await, turning any exception into false, so a check that reads a
     * key not yet written keeps waiting instead of failing. value is read once, after the check
     * holds.
     */
    private void print(String what, Value value, Check done) throws Exception {
        SdkHost.await(() -> {
            try {
                return done.holds();
            } catch (Exception e) {
                return false;
            }
        });
        System.out.println(what + ": " + value.get());
    }

    private void printToken(String token) throws Exception {
        // Both must hold: the server has this token, and the SDK has stored it as registered.
        print("New token " + token + "; push detail on the server", () -> server.state().opt("pushDetail"),
                () -> token.equals(server.state().getJSONObject("pushDetail").getString("token")) && registered(token));
    }

    /** The SDK has stored the token as registered. */
    private boolean registered(String token) {
        // Plain text search in the stored JSON; for token-A it looks for
        // "pushRegistrationId":"token-A". The default "" makes this false when nothing is stored.
        return SdkHost.prefs(app).getString("Push_Properties", "").contains("\"pushRegistrationId\":\"" + token + "\"");
    }

    /**
     * Sends a GPS fix with 20 m accuracy and waits until the tight fence has moved to it.
     */
    private void moveTo(double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        // Fused updates come at most once a minute
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Set after the clock advance, so the fix carries the advanced elapsed time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        SdkHost.await(() -> {
            Geofence tight = GeofencingClient.getRegisteredFences().get("tight_geofence");
            // Compares exactly with the latitude passed in, so the wait ends only once the fence
            // is centred on this fix.
            return tight != null && tight.getLatitude() == latitude;
        });
        printFences("Location " + latitude + ", " + longitude);
    }

    /**
     * Prints one entry per fence as id(latitude, longitude, radius m), with four decimals for the
     * coordinates and whole metres for the radius. It ends with the stored
     * requested_geofence_uuids, which prints as null when that key is absent.
     */
    private void printFences(String what) {
        StringBuilder text = new StringBuilder(what + "; registered fences:");
        for (Geofence fence : GeofencingClient.getRegisteredFences().values()) {
            text.append(String.format(" %s(%.4f, %.4f, %.0f m)", fence.getRequestId(), fence.getLatitude(),
                    fence.getLongitude(), fence.getRadius()));
        }
        System.out.println(text + "; stored ids: " + SdkHost.prefs(app).getString("requested_geofence_uuids", null));
    }

    /**
     * Builds a data-only message whose "title" and "text" keys are the ones PushMessageParser
     * reads.
     */
    private static RemoteMessage message(String title, String text) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("text", text);
        return new RemoteMessage(data);
    }
}
