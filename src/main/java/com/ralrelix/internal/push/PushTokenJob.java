package com.ralrelix.internal.push;

import com.ralrelix.android.jobs.Job;
import com.ralrelix.android.util.Scheduler;
import com.ralrelix.android.util.TimeProvider;
import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.persistance.PropertyChangeListener;
import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.internal.sync.BlockingCallback;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.zalsavo.faar.protocol.UserPushDetail;
import com.zalsavo.faar.service.ServiceCallback;

/**
 * Background job that sends the current push token to the Gimbal server, deletes it there,
 * or acquires a token, whenever the push state requires it.
 */
public class PushTokenJob extends Job implements PropertyChangeListener {

    private static final Logger log = LoggerFactory.getLogger(PushTokenJob.class.getName());

    private final PushRegistrationManager registrationManager;

    private PersistentStore pushStore;

    public PushTokenJob(Scheduler scheduler, TimeProvider timeProvider, PushRegistrationManager registrationManager, PersistentStore pushStore) {
        super(scheduler, timeProvider, "PushTokenJob");
        this.registrationManager = registrationManager;
        this.pushStore = pushStore;

        // Need to register for changes to the Registration, Push Control, and Communicate states
        pushStore.addListener(this, "Registration_Properties", "Push_Properties", "Communicate_Enabled");
    }

    /**
     * Only schedules the job when it has a reason to run.
     */
    @Override
    public final void schedule() {
        // onPropertyChanged calls this on every change to a watched key; nothing is scheduled
        // while shouldRun is false.
        if (shouldRun()) {
            super.schedule();
        }
    }

    /**
     * Returns the current time when the job should run, else a time far in the future.
     */
    @Override
    public final long getNextRunTime() {
        if (shouldRun()) {
            return timeProvider.currentTimeMillis();
        }

        // Half of Long.MAX_VALUE serves as the "not due" time.
        return Long.MAX_VALUE / 2;
    }

    /**
     * Registers or deletes the token on the server and waits for the result, or acquires a token.
     */
    @Override
    public final void run() throws Exception {
        // Checked again at run time, since the state can change between scheduling and running.
        if (!registrationManager.isRegistrationReady()) {
            return;
        }

        // One callback serves whichever request is sent; await blocks the job thread until that
        // request reports back.
        final BlockingCallback<Object> callback = new BlockingCallback<>();

        if (needsRegistration()) {
            // The token is captured before the request, so onSuccess stores the token that was
            // actually sent even if a newer one is saved in the meantime.
            final String newToken = PushRegistrationManager.currentToken(pushStore.getPushProperties());

            String url = registrationManager.registrationApi.buildUrl("v4", new String[]{"pushdetail"});
            UserPushDetail detail = new UserPushDetail();
            detail.setPlatform("android");
            detail.setToken(newToken);
            registrationManager.pushDetailApi.send(url, detail, UserPushDetail.class, new ServiceCallback() {
                @Override
                public void onFailure(int httpStatusCode, String additionalCode) {
                    PushRegistrationManager.warnLog.e("Failed to send push registration token to server: {}", additionalCode);
                    callback.onFailure(httpStatusCode, additionalCode);
                }

                @Override
                public void onSuccess(Object o) {
                    PushProperties properties = registrationManager.pushStore.getPushProperties();
                    // Setting both fields to the sent token makes isProvisionalRegistered true.
                    // Example: provisional "b" with registration "a" becomes "b" and "b", and
                    // needsRegistration stays false until the token changes.
                    properties.setPushRegistrationId(newToken);
                    properties.setProvisionalToken(newToken);
                    registrationManager.pushStore.setPushProperties(properties);

                    callback.onSuccess(null);
                }
            });

            callback.await();

        } else if (needsDeletion()) {
            String url = registrationManager.registrationApi.buildUrl("v4", new String[]{"pushdetail"});
            registrationManager.registrationService.delete(url, new ServiceCallback() {
                @Override
                public void onFailure(int httpStatusCode, String additionalCode) {
                    PushRegistrationManager.warnLog.e("Failed to send delete registration ID to server: {}", additionalCode);
                    callback.onFailure(httpStatusCode, additionalCode);
                }

                @Override
                public void onSuccess(Object o) {
                    // Only the provisional token is cleared; the push registration id stays.
                    PushProperties properties = registrationManager.pushStore.getPushProperties();
                    // With push disabled, this leaves the registration id alone, which
                    // needsDeletion does not match, so the delete is not repeated. Once push is
                    // enabled again, hasRegistrationOnly sends that kept id once more.
                    properties.setProvisionalToken(null);
                    registrationManager.pushStore.setPushProperties(properties);

                    callback.onSuccess(null);
                }
            });

            callback.await();

        } else if (hasNoTokens()) {
            // Push is enabled but no token is set at all, so acquire one
            registrationManager.refreshToken();
        }
    }

    @Override
    public final void onPropertyChanged(String regKey, Object regValue) {
        // The three cases fall through to a single schedule; other keys are ignored.
        switch (regKey) {
            case "Registration_Properties":
            case "Push_Properties":
            case "Communicate_Enabled":
                schedule();
        }
    }

    /**
     * Returns true if the job has a reason it may need to run in this current state.
     */
    private boolean shouldRun() {
        // First check primary prerequisites
        if (!registrationManager.isRegistrationReady()) {
            return false;
        }

        // Then any additional information
        if (getRetryCount() > 0) {
            return true;
        } else if (needsRegistration() || needsDeletion() || hasNoTokens()) {
            return true;
        }

        return false;
    }

    /**
     * Returns true if a new push registration needs to go out.
     */
    private boolean needsRegistration() {
        PushProperties properties = pushStore.getPushProperties();
        if (pushStore.isPushEnabled()) {
            // While enabled, the job registers when only a registration id exists or when the
            // provisional token differs from it.
            return PushRegistrationManager.hasRegistrationOnly(properties) || PushRegistrationManager.hasPendingProvisionalToken(properties);
        }

        return false;
    }

    /**
     * Returns true if a push deletion record needs to go out.
     */
    private boolean needsDeletion() {
        PushProperties properties = pushStore.getPushProperties();
        if (!pushStore.isPushEnabled()) {
            // While disabled, the job deletes only when the provisional token equals the
            // registration id, that is, when it was sent to the server.
            return PushRegistrationManager.isProvisionalRegistered(properties);
        }

        return false;
    }

    /**
     * Returns true if there are no push tokens of any kind in the push properties.
     */
    private boolean hasNoTokens() {
        PushProperties properties = pushStore.getPushProperties();
        if (pushStore.isPushEnabled()) {
            // Only while enabled; with push disabled and no tokens, there is nothing to do.
            return PushRegistrationManager.hasNoToken(properties);
        }

        return false;
    }
}
