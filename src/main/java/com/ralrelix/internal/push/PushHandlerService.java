/*
 * Runs push work on a background thread as a JobIntentService. Three static enqueue methods each
 * build an intent tagged with an action, and onHandleWork dispatches on that action. A pushed
 * communication goes to the communication processor. A token request calls refreshToken. A
 * migration re-enables push through the registered PushEnabler. onCreate initializes the SDK and
 * fetches these collaborators from the registries, so they are set before any work runs.
 */
package com.ralrelix.internal.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.ralrelix.internal.CommunicationRegistry;
import com.ralrelix.internal.SdkInitializer;
import com.ralrelix.internal.ServiceRegistry;
import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.communication.services.CommunicationProcessor;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

/**
 * Processes Firebase Push Messages and token refresh commands as background jobs.
 */
public class PushHandlerService extends JobIntentService {

    private static final Logger log = LoggerFactory.getLogger(PushHandlerService.class.getName());
    /**
     * All three actions share this ID. JobIntentService expects one job ID per service class, so
     * the actions share one queue.
     */
    private static final int JOB_ID = 1001;

    /**
     * These action strings are the keys onHandleWork switches on; an intent with any other action
     * is ignored.
     */
    private static final String ACTION_PROCESS_PUSH = "com.ralrelix.internal.push.action.PROCESS_PUSH";
    private static final String ACTION_ACQUIRE_TOKEN = "com.ralrelix.internal.push.action.ACQUIRE_TOKEN";
    private static final String ACTION_MIGRATE_PUSH = "com.ralrelix.internal.push.action.MIGRATE_PUSH";

    /**
     * Key for the parcelled InternalCommunication passed from enqueuePush to onHandleWork.
     */
    private static final String EXTRA_INTERNALCOMMUNICATION = "com.ralrelix.internal.push.extra.INTERNAL_COMMUNICATION";

    private CommunicationProcessor communicationService;
    private PushRegistrationManager registrationManager;
    private PushEnabler pushEnabler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Initialization must come first, because the registry fields read below are expected to
        // be set up by it.
        SdkInitializer.initialize(this.getApplication());
        communicationService = CommunicationRegistry.getInstance().communicationService;
        registrationManager = ServiceRegistry.getInstance().pushRegistrationManager;
        pushEnabler = ServiceRegistry.getInstance().pushEnabler;
    }

    public static void enqueuePush(Context context, InternalCommunication internalCommunication) {
        Intent intent = new Intent(context, PushHandlerService.class);
        intent.setAction(ACTION_PROCESS_PUSH);
        // The communication travels as a Parcelable extra and is read back with
        // getParcelableExtra.
        intent.putExtra(EXTRA_INTERNALCOMMUNICATION, internalCommunication);
        // jobs are enqueued for deferred execution on a background thread:
        enqueueWork(context, PushHandlerService.class, JOB_ID, intent);
    }

    public static void enqueueAcquireToken(Context context) {
        Intent intent = new Intent(context, PushHandlerService.class);
        intent.setAction(ACTION_ACQUIRE_TOKEN);
        enqueueWork(context, PushHandlerService.class, JOB_ID, intent);
    }

    public static void enqueueMigrate(Context context) {
        Intent intent = new Intent(context, PushHandlerService.class);
        intent.setAction(ACTION_MIGRATE_PUSH);
        enqueueWork(context, PushHandlerService.class, JOB_ID, intent);
    }

    /**
     * Runs the work for the intent's action: processes a pushed Communicate, acquires a push token
     * or migrates old push settings. Failures are ignored.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        // Intents without an action carry no work.
        if (action == null) {
            return;
        }

        switch (action) {
            case ACTION_PROCESS_PUSH:
                final InternalCommunication ic = intent.getParcelableExtra(EXTRA_INTERNALCOMMUNICATION);
                try {
                    // Exceptions are caught so that a failure ends only this job and not the
                    // service.
                    communicationService.process(ic);
                } catch (Exception e) {
                    // ignored
                }
                break;
            case ACTION_ACQUIRE_TOKEN:
                try {
                    // refreshToken may block for up to five seconds while fetchToken waits on
                    // Firebase.
                    registrationManager.refreshToken();
                } catch (Exception e) {
                    // ignored
                }
                break;
            case ACTION_MIGRATE_PUSH:
                try {
                    // A stored sender ID means push was enabled with the old settings
                    if (registrationManager.hasSenderId()) {
                        pushEnabler.setPushEnabled(true);
                    }
                } catch (Exception e) {
                    // ignored
                }
                break;
            default:
                break;
        }
    }
}
