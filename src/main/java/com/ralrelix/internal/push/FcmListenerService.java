package com.ralrelix.internal.push;

import com.ralrelix.internal.SdkInitializer;
import com.ralrelix.internal.ServiceRegistry;
import com.ralrelix.internal.communication.services.PushMessageParser;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Handles Firebase Push Notifications from Google by forwarding them to {@link PushHandlerService}.
 * New tokens are handed to the {@link PushRegistrationManager}.
 */
public class FcmListenerService extends FirebaseMessagingService {
    private static final Logger log = LoggerFactory.getLogger(FcmListenerService.class.getName());
    private PushRegistrationManager registrationManager;

    /**
     * The SDK is initialized before the registry is read, so the manager field is set from a
     * populated registry.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.initialize(getApplication());
        registrationManager = ServiceRegistry.getInstance().pushRegistrationManager;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Pushes are dropped, not queued, until the device is registered, Communicates are enabled
        // and Firebase is usable.
        if (!registrationManager.isRegistrationReady()) {
            return;
        }

        // Only the data map of the message is forwarded.
        Map<String, String> data = message.getData();
        if (data == null) {
            return;
        }

        // Parsing happens on the delivery thread; the Communicate itself is processed later in a
        // background job.
        PushHandlerService.enqueuePush(this, PushMessageParser.parse(data));
    }

    @Override
    public void onNewToken(String token) {
        // A null token leaves the stored token unchanged.
        if (token != null) {
            registrationManager.updateToken(token);
        }
    }
}
