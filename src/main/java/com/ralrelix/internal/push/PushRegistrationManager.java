package com.ralrelix.internal.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrelix.internal.persistance.PersistentStore;
import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.internal.rest.context.RestClient;
import com.ralrelix.internal.rest.context.RestDeleteClient;
import com.ralrelix.internal.rest.context.ServerConfig;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.logging.PublicLogger;
import com.ralrelix.logging.PublicLoggerFactory;
import com.zalsavo.faar.protocol.UserPushDetail;

/**
 * Keeps the Firebase push token in the stored push properties.
 *
 * The state is described by two properties:
 *  1. the provisional token, set while push is enabled
 *  2. the push registration id
 */
public class PushRegistrationManager {
    static final Logger log = LoggerFactory.getLogger(PushRegistrationManager.class.getName());
    static final PublicLogger warnLog = PublicLoggerFactory.getLogger(PushRegistrationManager.class.getName());

    PersistentStore pushStore;
    final RestClient<UserPushDetail> pushDetailApi;
    final RestDeleteClient registrationService;
    private FirebaseSupport firebaseSupport;

    final ServerConfig registrationApi;

    public PushRegistrationManager(PersistentStore pushStore, RestClient<UserPushDetail> pushDetailApi,
                                   RestDeleteClient registrationService, ServerConfig registrationServerContext, FirebaseSupport firebaseSupport) {
        this.pushStore = pushStore;
        this.pushDetailApi = pushDetailApi;
        this.registrationApi = registrationServerContext;
        this.registrationService = registrationService;
        this.firebaseSupport = firebaseSupport;
    }

    /**
     * Refreshes the token immediately.
     * Blocks for up to five seconds while the token is fetched.
     */
    final void refreshToken() {
        // Tasks.await throws IllegalStateException on the main thread, so this must be called from
        // a background thread.
        if (!firebaseSupport.isPushSupported(false)) {
            return;
        }

        String newToken = firebaseSupport.fetchToken();
        if (newToken != null) {
            updateToken(newToken);
        }
    }

    /**
     * Returns true if the device is registered, Communicates are enabled and push is supported.
     */
    final boolean isRegistrationReady() {
        // The store flags are checked first; the Firebase classpath and instance checks run only
        // when both are set.
        if (!pushStore.isRegistered() || !pushStore.isCommunicateEnabled()) {
            return false;
        }

        return firebaseSupport.isPushSupported(false);
    }

    /**
     * The four predicates below split every token state into exactly one case: pending
     * (provisional set and different from the registration id), registered (both equal),
     * registration only, or no token. Example: provisional "b" with registration "a" is pending.
     * Properties must be non-null.
     */
    static boolean hasPendingProvisionalToken(PushProperties properties) {
        String provisionalToken = properties.getProvisionalToken();
        String registrationToken = properties.getPushRegistrationId();

        return provisionalToken != null && !provisionalToken.equals(registrationToken);
    }

    static boolean isProvisionalRegistered(PushProperties properties) {
        String provisionalToken = properties.getProvisionalToken();
        String registrationToken = properties.getPushRegistrationId();

        return provisionalToken != null && provisionalToken.equals(registrationToken);
    }

    static boolean hasRegistrationOnly(PushProperties properties) {
        String provisionalToken = properties.getProvisionalToken();
        String registrationToken = properties.getPushRegistrationId();

        return provisionalToken == null && registrationToken != null;
    }

    static boolean hasNoToken(PushProperties properties) {
        String provisionalToken = properties.getProvisionalToken();
        String registrationToken = properties.getPushRegistrationId();

        return provisionalToken == null && registrationToken == null;
    }

    /**
     * Returns true if a sender ID is saved with push properties.
     */
    final boolean hasSenderId() {
        PushProperties properties = pushStore.getPushProperties();
        return properties != null && properties.getSenderId() != null;
    }

    /**
     * Returns the provisional token if there is one, else the push registration id.
     * Returns null if there are no push properties or no token at all.
     */
    public static String currentToken(@Nullable PushProperties pushProperties) {
        if (pushProperties != null) {
            if (hasPendingProvisionalToken(pushProperties)) {
                return pushProperties.getProvisionalToken();
            }

            if (isProvisionalRegistered(pushProperties)) {
                return pushProperties.getProvisionalToken();
            }

            if (hasRegistrationOnly(pushProperties)) {
                return pushProperties.getPushRegistrationId();
            }
        }

        return null;
    }

    /**
     * Persists a token value, as provisional token while push is enabled, else as push registration id.
     */
    final void updateToken(@NonNull String newToken) {
        // properties is dereferenced without a null check, so push properties must already be
        // stored before a token arrives.
        PushProperties properties = pushStore.getPushProperties();

        // Writes happen only when the value changes, so a repeated identical token causes no store
        // write.
        if (pushStore.isPushEnabled()) {
            if (valuesDiffer(newToken, properties.getProvisionalToken())) {
                properties.setProvisionalToken(newToken);
                pushStore.setPushProperties(properties);
            }
        } else {
            if (valuesDiffer(newToken, properties.getPushRegistrationId())) {
                properties.setPushRegistrationId(newToken);
                pushStore.setPushProperties(properties);
            }
        }
    }

    /**
     * Null-safe inequality: the same reference or two nulls give false, one null gives true, and
     * otherwise the result is !equals. Example: valuesDiffer(null, Boolean.FALSE) is true.
     */
    static boolean valuesDiffer(Object o1, Object o2) {
        return o1 != o2 && (o1 == null || !o1.equals(o2));
    }
}
