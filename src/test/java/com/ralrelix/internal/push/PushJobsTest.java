/*
 * Exercises push registration under Robolectric against a ServerStandIn on the manifest's port.
 * The flow tests start a fresh SDK through SdkHost, drive FcmListenerService or the registry's
 * push parts, then poll the looper until the server's recorded push detail or the stored push
 * properties reach the expected state. ShadowJobIntentService runs queued work on a background
 * thread, so results are awaited rather than read at once. The last tests call
 * PushRegistrationManager's static token-state helpers directly.
 */
package com.ralrelix.internal.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ralrelix.android.util.Scheduler;
import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.host.SdkHost;
import com.ralrelix.host.ShadowJobIntentService;
import com.ralrelix.internal.ServiceRegistry;
import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.standin.ServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class PushJobsTest {
    private Application app;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started before each test so the SDK finds a server at the manifest's URL; a test that
        // stops it must start a new one before expecting uploads.
        server = SdkHost.startServer(app);
    }

    @After
    public void tearDown() {
        // Stops whichever server the field holds, including one a test restarted into it.
        server.stop();
    }

    /**
     * Null when the server holds no push detail; a detail without a token gives an empty string
     * through optString.
     */
    private String serverToken() {
        JSONObject detail = server.state().optJSONObject("pushDetail");
        return detail == null ? null : detail.optString("token");
    }

    /** Starts with push on; the token that Firebase gives at start is registered first. */
    private FcmListenerService startWithToken() throws Exception {
        SdkHost.register(app, true);
        FcmListenerService service = SdkHost.start();
        // Waits until the server holds a token starting with fcm- and the same value is stored as
        // registration id, so later steps begin from a settled registration.
        assertTrue(SdkHost.await(() -> serverToken() != null && serverToken().startsWith("fcm-")
                && serverToken().equals(manager().pushStore.getPushProperties().getPushRegistrationId())));
        return service;
    }

    private PushRegistrationManager manager() {
        return ServiceRegistry.getInstance().pushRegistrationManager;
    }

    @Test
    public void newTokenIsSentToServer() throws Exception {
        FcmListenerService service = startWithToken();

        // Delivered the way Firebase delivers a refreshed token.
        service.onNewToken("token-a");

        assertTrue(SdkHost.await(() -> "token-a".equals(serverToken())
                && "token-a".equals(manager().pushStore.getPushProperties().getPushRegistrationId())));
        // The provisional token keeps the value that was sent, so both fields end equal, the state
        // the helpers below call provisional registered.
        assertEquals("android", server.state().getJSONObject("pushDetail").getString("platform"));
        assertEquals("token-a", manager().pushStore.getPushProperties().getProvisionalToken());
    }

    @Test
    public void pushMessageBecomesNotification() throws Exception {
        SdkHost.register(app, true);
        FcmListenerService service = SdkHost.start();

        // Handled asynchronously, so the test waits for exactly one notification before reading
        // it.
        service.onMessageReceived(message("Sale today"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(SdkHost.await(() -> shadowOf(manager).size() == 1));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sale today", notification.extras.getString(Notification.EXTRA_TITLE));
        // Title and text come from the title and text data entries that message builds.
        assertEquals("Text of Sale today", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushIsDroppedUntilCommunicatesAreEnabled() throws Exception {
        SdkHost.register(app, true);
        // Overrides the flag that register just wrote, before start reads it.
        SdkHost.prefs(app).edit().putBoolean("Communicate_Enabled", false).apply();
        FcmListenerService service = SdkHost.start();

        service.onMessageReceived(message("Dropped"));
        // Nothing signals that a dropped message was handled, so the test sleeps, then idles the
        // main looper once; await with an always-true condition runs a single idle.
        Thread.sleep(300);
        SdkHost.await(() -> true);

        // With communicates off, registration is never ready.
        assertFalse(manager().isRegistrationReady());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void pushSwitchedOffDeletesTheTokenAndOnRegistersAgain() throws Exception {
        FcmListenerService service = startWithToken();
        service.onNewToken("token-a");
        assertTrue(SdkHost.await(() -> "token-a".equals(serverToken())));
        ComponentName listener = new ComponentName(app, FcmListenerService.class);

        // Switching off should remove the server's push detail, store push as off and disable the
        // listener component.
        ServiceRegistry.getInstance().pushEnabler.setPushEnabled(false);

        assertTrue(SdkHost.await(() -> serverToken() == null));
        assertFalse(manager().pushStore.isPushEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(listener));

        // Switching back on should register a token again and re-enable the component.
        ServiceRegistry.getInstance().pushEnabler.setPushEnabled(true);

        assertTrue(SdkHost.await(() -> serverToken() != null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(listener));
    }

    @Test
    public void startWithoutTokenAcquiresOneFromFirebase() throws Exception {
        // The helper's own waits are the whole test: with no stored token, one must be fetched and
        // registered.
        startWithToken();
    }

    @Test
    public void senderIdFromOldSettingsIsMigrated() throws Exception {
        SdkHost.register(app, false);
        // Settings carrying a senderId with push off; after start, push reads as enabled, senderId
        // is cleared and a token reaches the server.
        SdkHost.prefs(app).edit().putString("Push_Properties", "{\"enabled\":false,\"senderId\":\"1234\"}").apply();

        SdkHost.start();

        assertTrue(SdkHost.await(() -> manager().pushStore.isPushEnabled()));
        assertNull(manager().pushStore.getPushProperties().getSenderId());
        assertTrue(SdkHost.await(() -> serverToken() != null));
    }

    @Test
    public void failedSendIsRetried() throws Exception {
        // The server is down from the start and a provisional token is stored but unregistered, so
        // the first send fails.
        server.stop();
        SdkHost.register(app, true);
        SdkHost.prefs(app).edit().putString("Push_Properties", "{\"enabled\":true,\"provisionalToken\":\"token-r\"}").apply();
        SdkHost.start();
        // A job built by hand on real time sources, sharing the registry's manager and store.
        PushTokenJob job = new PushTokenJob(new Scheduler(new TimeProvider()), new TimeProvider(), manager(), manager().pushStore);

        job.schedule();

        // A count above zero shows a failed attempt; once the server is back, a retry sends
        // token-r and the count returns to zero.
        assertTrue(SdkHost.await(() -> job.getRetryCount() > 0));
        server = SdkHost.startServer(app);
        assertTrue(SdkHost.await(() -> "token-r".equals(serverToken()) && job.getRetryCount() == 0));
    }

    @Test
    public void playServicesAreAvailable() {
        // Built on the application alone, without starting the SDK.
        PlayServicesChecker checker = new PlayServicesChecker(app);

        assertTrue(checker.isAvailable());
        assertTrue(checker.isLocationAvailable());
    }

    @Test
    public void tokenStatesAndCurrentToken() {
        PushProperties properties = new PushProperties();
        // A fresh object has no token and currentToken gives null, as it does for null properties.
        assertTrue(PushRegistrationManager.hasNoToken(properties));
        assertNull(PushRegistrationManager.currentToken(properties));
        assertNull(PushRegistrationManager.currentToken(null));

        // With only a registration id, that id is current. A different provisional token is
        // pending and becomes current. Once the registration id equals it, it counts as registered
        // and is no longer pending.
        properties.setPushRegistrationId("a");
        assertTrue(PushRegistrationManager.hasRegistrationOnly(properties));
        assertEquals("a", PushRegistrationManager.currentToken(properties));

        properties.setProvisionalToken("b");
        assertTrue(PushRegistrationManager.hasPendingProvisionalToken(properties));
        assertFalse(PushRegistrationManager.isProvisionalRegistered(properties));
        assertEquals("b", PushRegistrationManager.currentToken(properties));

        properties.setPushRegistrationId("b");
        assertTrue(PushRegistrationManager.isProvisionalRegistered(properties));
        assertFalse(PushRegistrationManager.hasPendingProvisionalToken(properties));
        assertEquals("b", PushRegistrationManager.currentToken(properties));
    }

    @Test
    public void valuesDifferIsNullSafe() {
        assertFalse(PushRegistrationManager.valuesDiffer(null, null));
        // new String makes a distinct instance, so equality is by value, not identity; null
        // against a non-null value differs in either order.
        assertFalse(PushRegistrationManager.valuesDiffer("a", new String("a")));
        assertTrue(PushRegistrationManager.valuesDiffer(null, Boolean.FALSE));
        assertTrue(PushRegistrationManager.valuesDiffer(Boolean.TRUE, null));
        assertTrue(PushRegistrationManager.valuesDiffer("a", "b"));
    }

    /**
     * A data-only message carrying the title and text entries the notification is built from.
     */
    private static RemoteMessage message(String title) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("text", "Text of " + title);
        return new RemoteMessage(data);
    }
}
