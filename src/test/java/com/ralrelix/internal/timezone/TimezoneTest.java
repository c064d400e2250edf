/*
 * Checks how the device time zone reaches the server, once through a full SDK start and otherwise
 * through TimezoneUpdater and TimezoneRequestLimiter driven by a Clock whose time and zone the
 * test sets. The limiter keeps request times in a PersistentStore over the SDK's preferences, so
 * limiters built on the same store share that history.
 */
package com.ralrelix.internal.timezone;

import android.app.Application;

import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.host.SdkHost;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.rest.context.RestContext;
import com.ralrelix.internal.rest.context.ServerConfig;
import com.ralrelix.standin.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimezoneTest {
    private Application app;
    private ServerStandIn server;
    private PersistentStore store;
    private final Clock clock = new Clock();

    /**
     * Returns whatever the test sets; zone stays null until a test assigns it.
     */
    static class Clock extends TimeProvider {
        long now = 1000000000000L;
        TimeZone zone;

        @Override
        public long currentTimeMillis() {
            return now;
        }

        @Override
        public TimeZone getTimeZone() {
            return zone;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SdkHost.startServer(app);
        store = new PersistentStore(SdkHost.prefs(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deviceZoneReachesServerAtStart() throws Exception {
        TimeZone before = TimeZone.getDefault();
        // Changes the JVM-wide default, so finally restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            SdkHost.start();
            assertTrue(SdkHost.await(() -> "America/New_York".equals(server.state().optString("timeZone"))));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void limiterRefusesFourthRequestWithinSixHours() {
        TimezoneRequestLimiter limiter = new TimezoneRequestLimiter(store, clock);
        // Three requests pass within the window; the fourth is refused but still recorded, leaving
        // four stored times.
        assertTrue(limiter.recordAndCheckAllowed());
        assertTrue(limiter.recordAndCheckAllowed());
        assertTrue(limiter.recordAndCheckAllowed());
        assertFalse(limiter.recordAndCheckAllowed());
        assertEquals(4, store.getTimezoneRequestTimes().size());

        // One past the window ages out all four, so a new limiter on the same store allows the
        // request and keeps one time.
        clock.now += TimezoneRequestLimiter.windowMillis + 1;
        assertTrue(new TimezoneRequestLimiter(store, clock).recordAndCheckAllowed());
        assertEquals(1, store.getTimezoneRequestTimes().size());
    }

    @Test
    public void sameZoneOrOffsetSendsNothing() throws Exception {
        // The zone the server is taken to have; commit writes synchronously before the updater
        // reads it.
        SdkHost.prefs(app).edit().putString("Server_Time_Zone_Id", "Europe/Paris").commit();
        TimezoneUpdater updater = new TimezoneUpdater(new RestContext(clock), new ServerConfig(SdkHost.serverUrl(app)),
                store, clock, new TimezoneRequestLimiter(store, clock));

        clock.zone = TimeZone.getTimeZone("Europe/Paris");
        updater.updateTimeZone();
        // Berlin differs from Paris in id but shares its offset, so neither call sends or records
        // a request; Tokyo's offset differs and is sent.
        clock.zone = TimeZone.getTimeZone("Europe/Berlin");
        updater.updateTimeZone();
        assertTrue(server.state().isNull("timeZone"));
        assertTrue(store.getTimezoneRequestTimes().isEmpty());

        clock.zone = TimeZone.getTimeZone("Asia/Tokyo");
        updater.updateTimeZone();
        assertEquals("Asia/Tokyo", server.state().getString("timeZone"));
    }
}
