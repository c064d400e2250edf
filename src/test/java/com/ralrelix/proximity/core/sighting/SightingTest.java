/*
 * Checks the sighting path through SightingFacadeImpl. Recorded sightings are queued and uploaded
 * with the device location, then announced by a local broadcast; they stay pending while uploads
 * fail. Each test starts a fresh SDK against a server and takes the sink from ServiceLocator.
 * Uploads finish off the test thread, so results are awaited through SdkHost. The last test checks
 * SightingFilter alone.
 */
package com.ralrelix.proximity.core.sighting;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.host.SdkHost;
import com.ralrelix.proximity.CallbackException;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.locator.ServiceLocator;
import com.ralrelix.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SightingTest {
    private Application app;
    private ServerStandIn server;
    private SightingFacadeImpl sink;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SdkHost.startServer(app);
        SdkHost.start();
        // Cast to the implementation to reach getPendingCount and stop.
        sink = (SightingFacadeImpl) ServiceLocator.getInstance().getSightingSink();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sightingIsUploadedWithLocationAndDispatched() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.405);
        // Supplies the fix whose latitude and longitude the upload is expected to carry.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        List<Intent> dispatched = new ArrayList<>();
        // Registered before recording, so a broadcast sent right after the upload isn't missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatched.add(intent);
            }
        }, new IntentFilter(SightingDispatcher.ACTION_SIGHTING));

        sink.recordSighting(new Sighting("beacon-1", new Date()));
        // A sighting without payload is left out: only one is uploaded, yet the pending count
        // still reaches zero.
        sink.recordSighting(new Sighting(null, new Date()));

        assertTrue(SdkHost.await(() -> server.state().optJSONArray("sightings").length() == 1 && sink.getPendingCount() == 0));
        JSONObject uploaded = server.state().getJSONArray("sightings").getJSONObject(0);
        assertEquals("beacon-1", uploaded.getString("payload"));
        assertEquals("52.52", uploaded.getString("latitude"));
        assertEquals("13.405", uploaded.getString("longitude"));
        assertEquals(1, dispatched.size());
        // The broadcast carries the receiver uuid the server recorded.
        assertEquals(server.state().getString("receiverUuid"), dispatched.get(0).getStringExtra(SightingDispatcher.EXTRA_RECEIVER_UUID));
    }

    @Test
    public void failedUploadKeepsSightingsUntilNextUpload() throws Exception {
        // With the server down, the upload fails and the sighting stays pending.
        server.stop();
        sink.recordSighting(new Sighting("beacon-1", new Date()));
        assertTrue(SdkHost.await(() -> sink.getPendingCount() == 1));

        server = SdkHost.startServer(app);
        // Recording again after the restart triggers an upload that sends both the kept and the
        // new sighting.
        sink.recordSighting(new Sighting("beacon-2", new Date()));

        assertTrue(SdkHost.await(() -> server.state().optJSONArray("sightings").length() == 2 && sink.getPendingCount() == 0));
    }

    @Test
    public void sessionDataBroadcastDeletesPendingSightings() throws Exception {
        server.stop();
        sink.recordSighting(new Sighting("beacon-1", new Date()));
        assertTrue(SdkHost.await(() -> sink.getPendingCount() == 1));

        // The action is a private constant read by reflection; sendBroadcastSync delivers it
        // before returning, so the count is checked without waiting.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent((String) ReflectionHelpers.getStaticField(SightingFacadeImpl.class, "ACTION")));

        assertEquals(0, sink.getPendingCount());
    }

    @Test
    public void uploadWithNothingPendingTellsCaller() {
        List<String> told = new ArrayList<>();

        // With nothing pending, onResult runs once before uploadSightings returns, and onFailure
        // never runs.
        sink.uploadSightings(new ProximityCallback<Void>() {
            @Override
            public void onResult(Void result) {
                told.add("result");
            }

            @Override
            public void onFailure(CallbackException cause) {
                told.add("failure");
            }
        });

        assertEquals(List.of("result"), told);
    }

    @Test
    public void sightingAfterStopIsNotStored() throws Exception {
        server.stop();
        // The sleep leaves time for any background store to happen before the count is checked.
        sink.stop();

        sink.recordSighting(new Sighting("beacon-1", new Date()));
        Thread.sleep(200);

        assertEquals(0, sink.getPendingCount());
    }

    @Test
    public void filterCompressesRepeatsWithinWindow() {
        SightingFilter filter = new SightingFilter();
        Sighting first = new Sighting("beacon-1", new Date(0));

        // With window W: beacon-1 at 0 passes as the same object; beacon-1 at W−1 is suppressed;
        // another beacon at 1 passes; beacon-1 at exactly W passes again.
        assertSame(first, filter.filter(first));
        assertNull(filter.filter(new Sighting("beacon-1", new Date(SightingFilter.COMPRESSION_WINDOW_MILLIS - 1))));
        assertNotNull(filter.filter(new Sighting("beacon-2", new Date(1))));
        assertNotNull(filter.filter(new Sighting("beacon-1", new Date(SightingFilter.COMPRESSION_WINDOW_MILLIS))));
    }
}
