package com.ralrelix.internal.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.ralrelix.host.SdkHost;
import com.ralrelix.host.ShadowJobIntentService;
import com.ralrelix.standin.ServerStandIn;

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
        server = SdkHost.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newTokenIsSentToServer() throws Exception {
        SdkHost.register(app, true);
        FcmListenerService service = SdkHost.start();

        service.onNewToken("token-a");

        assertTrue(SdkHost.await(() -> "token-a".equals(server.state().optJSONObject("pushDetail") == null ? null
                : server.state().optJSONObject("pushDetail").optString("token"))));
        assertEquals("android", server.state().getJSONObject("pushDetail").getString("platform"));
    }

    @Test
    public void pushMessageBecomesNotification() throws Exception {
        SdkHost.register(app, true);
        FcmListenerService service = SdkHost.start();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Sale today");
        data.put("text", "Half price at the front desk");

        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(SdkHost.await(() -> shadowOf(manager).size() == 1));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sale today", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price at the front desk", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
