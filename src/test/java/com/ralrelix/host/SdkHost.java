package com.ralrelix.host;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ralrelix.internal.SdkInitializer;
import com.ralrelix.internal.push.FcmListenerService;
import com.ralrelix.standin.ServerStandIn;
import com.zalsavo.faar.protocol.GeoFenceCircle;
import com.zalsavo.faar.protocol.GeoFencePolygon;
import com.zalsavo.faar.protocol.Location;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.location.sensors.playservices.GeofenceManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host app does around the SDK in tests and in the example: starts it through its
 * service, writes the state that the SDK's other parts would have written, and waits for results.
 */
public final class SdkHost {

    /** A fresh SDK for each test: Robolectric keeps static state across the tests of a class. */
    public static FcmListenerService start() {
        ReflectionHelpers.setStaticField(SdkInitializer.class, "initialized", false);
        ReflectionHelpers.setStaticField(GeofenceManager.class, "instance", null);
        return Robolectric.buildService(FcmListenerService.class).create().get();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.ralrelix.sdk", Context.MODE_PRIVATE);
    }

    /** The registration state that the SDK's registration part writes. */
    public static void register(Context context, boolean pushEnabled) {
        prefs(context).edit()
                .putString("Registration_Properties", "{\"applicationInstanceIdentifier\":\"app-1\"}")
                .putBoolean("Communicate_Enabled", true)
                .putString("Push_Properties", "{\"enabled\":" + pushEnabled + "}")
                .apply();
    }

    /** The manifest's server setting. */
    public static String serverUrl(Application application) throws Exception {
        return application.getPackageManager().getApplicationInfo(application.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("com.ralrelix.SERVER_URL");
    }

    /** The server stand-in, on the port of the manifest's server setting. */
    public static ServerStandIn startServer(Application application) throws Exception {
        return new ServerStandIn(URI.create(serverUrl(application)).getPort());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A place fenced by a circle. */
    public static OrganizationPlace circle(String uuid, double latitude, double longitude, int radius) {
        GeoFenceCircle circle = new GeoFenceCircle();
        circle.setLocation(point(latitude, longitude));
        circle.setRadius(radius);
        OrganizationPlace place = new OrganizationPlace();
        place.setUuid(uuid);
        place.setGeoFenceCircle(circle);
        return place;
    }

    /** A place fenced by a polygon, its corners given as latitude, longitude pairs. */
    public static OrganizationPlace polygon(String uuid, double... corners) {
        GeoFencePolygon polygon = new GeoFencePolygon();
        polygon.setLocations(new ArrayList<>());
        for (int i = 0; i < corners.length; i += 2) {
            polygon.getLocations().add(point(corners[i], corners[i + 1]));
        }
        OrganizationPlace place = new OrganizationPlace();
        place.setUuid(uuid);
        place.setGeoFencePolygon(polygon);
        return place;
    }

    private static Location point(double latitude, double longitude) {
        Location location = new Location();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
