/*
 * Turns push messaging on or off in two steps. It first stores the requested enabled flag in the
 * push properties. It then enables or disables the FcmListenerService component through the
 * PackageManager, forcing it off when the service is undeclared or Firebase is unusable. A
 * successful enable queues a token acquisition job on PushHandlerService. Construction queues a
 * migration job while old properties still hold a sender ID.
 */
package com.ralrelix.internal.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.logging.PublicLogger;
import com.ralrelix.logging.PublicLoggerFactory;

/**
 * Manages the FCM Service's enabled-state to literally turn on and off push communication.
 */
public class FcmServiceToggler implements PushEnabler {
    private static final PublicLogger warnLog = PublicLoggerFactory.getLogger(FcmServiceToggler.class.getName());
    private static final Logger log = LoggerFactory.getLogger(FcmServiceToggler.class.getName());

    private Context context;
    private PushRegistrationManager registrationManager;
    private FirebaseSupport firebaseSupport;

    public FcmServiceToggler(Context context, PushRegistrationManager registrationManager, FirebaseSupport firebaseSupport) {
        this.context = context;
        this.registrationManager = registrationManager;
        this.firebaseSupport = firebaseSupport;

        // Push properties that still hold a sender ID need migrating
        if (registrationManager.hasSenderId()) {
            // The migration runs later on a background thread. Its handler enables push through
            // the registered PushEnabler only if the sender ID is still stored then.
            PushHandlerService.enqueueMigrate(context);
        }
    }

    @Override
    public final void setPushEnabled(boolean enabled) {
        // Persist a changed enabled state and drop the stored sender ID
        PushProperties properties = registrationManager.pushStore.getPushProperties();
        // valuesDiffer treats a null stored flag as different from any request. With stored null
        // and enabled true, the flag is written and the sender ID cleared, so hasSenderId turns
        // false and no further migration is queued.
        if (properties != null && PushRegistrationManager.valuesDiffer(properties.getEnabled(), Boolean.valueOf(enabled))) {
            properties.setEnabled(enabled);
            properties.setSenderId(null);
            registrationManager.pushStore.setPushProperties(properties);
        }

        // From Android 7.0 on, the listener service must be declared in the manifest
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getServiceInfo() == null) {
            logServiceMissing(enabled);
            return;
        }

        boolean isPushSupported = FirebaseSupport.isPushSupported(false);

        if (!isPushSupported) {
            if (enabled) {
                warnLog.e("Failed to enable push messaging -- time-based Communicates will not be received");
            } else {
                warnLog.d("Failed to disable push messaging");
            }

            // The stored flag keeps the requested value; only the component is switched off, so
            // the listener does not run without Firebase.
            enabled = false;
        }

        // Only a successful enable returns true, so disabling never queues a token request.
        boolean stateChanged = applyComponentState(enabled);
        if (stateChanged) {
            PushHandlerService.enqueueAcquireToken(context);
        }
    }

    private static void logServiceMissing(boolean enabled) {
        warnLog.e("Gimbal's Firebase message listener service is not declared in AndroidManifest");
        if (enabled) {
            warnLog.e("Failed to enable push messaging -- time-based Communicates will not be received");
        } else {
            warnLog.d("Failed to disable push messaging");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Nullable
    private ServiceInfo getServiceInfo() {
        PackageManager pm = context.getPackageManager();
        try {
            // MATCH_DISABLED_COMPONENTS lets a declared but currently disabled service still be
            // found; without it a disabled listener would look missing and could never be switched
            // back on.
            return pm.getServiceInfo(getComponentName(), PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException caughtButUnhandled) {}

        // Null means the service is not declared in the manifest.
        return null;
    }

    /**
     * Sets the FcmListenerService to the enabled state in our AndroidManifest and returns
     * true only if it was enabled
     */
    private boolean applyComponentState(boolean state) {
        PackageManager pm = context.getPackageManager();
        int enabledSetting = state
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        try {
            // DONT_KILL_APP keeps the app process running while the component state changes.
            pm.setComponentEnabledSetting(getComponentName(), enabledSetting, PackageManager.DONT_KILL_APP);
            return state;
        } catch (Exception t) {
            // Any exception is reported as a missing service, and the job is not queued.
            logServiceMissing(state);
            return false;
        }
    }

    private ComponentName getComponentName() {
        // This string must name the listener class exactly, or the lookup and enable calls fail.
        return new ComponentName(context, "com.ralrelix.internal.push.FcmListenerService");
    }
}
