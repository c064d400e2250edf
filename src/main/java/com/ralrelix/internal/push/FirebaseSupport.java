/*
 * Checks at runtime whether Firebase messaging can be used and fetches the messaging token.
 * isPushSupported tests for two Firebase classes by reflection and then whether the default
 * FirebaseApp is initialized. fetchToken blocks on the instance-ID task and returns null on any
 * failure.
 */
package com.ralrelix.internal.push;

import android.support.annotation.Nullable;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.logging.PublicLogger;
import com.ralrelix.logging.PublicLoggerFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FirebaseSupport {

    private static final Logger log = LoggerFactory.getLogger(FirebaseSupport.class.getName());
    private static final PublicLogger warnLog = PublicLoggerFactory.getLogger(FirebaseSupport.class.getName());

    /**
     * Short-circuits: a missing messaging class skips the instance-ID check, and initialization is
     * tested only when both classes load. quietWarnings only suppresses the debug logs.
     */
    public static boolean isPushSupported(boolean quietWarnings)
    {
        //noinspection SimplifiableIfStatement
        if (!isClassAvailable("com.google.firebase.messaging.FirebaseMessaging", "firebase-messaging", quietWarnings)
                || !isClassAvailable("com.google.firebase.iid.FirebaseInstanceId", "firebase-iid", quietWarnings)) {
            return false;
        }

        return isFirebaseInitialized(quietWarnings);
    }

    private static boolean isClassAvailable(String className, String relatedGradleDependency, boolean quietWarnings) {
        try {
            // ClassNotFoundException here means the Gradle dependency named in the log is absent
            // from the app.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException t) {
            if (!quietWarnings) {
                warnLog.d("'{}' dependency IS NOT available", relatedGradleDependency);
            }
            return false;
        }
    }

    /**
     * Returns true if a FirebaseInstanceId can be obtained, i.e. the FirebaseApp is initialized.
     */
    private static boolean isFirebaseInitialized(boolean quietWarnings) {
        try {
            // getInstance throws IllegalStateException when the default FirebaseApp has not been
            // initialized, which makes it usable as a probe.
            FirebaseInstanceId.getInstance();
        } catch (IllegalStateException e ) {
            if (!quietWarnings) {
                warnLog.d("FirebaseApp is probably not initialized -- is google-services setup complete?");
            }
            return false;
        }

        return true;
    }

    /**
     * Fetch the Firebase Cloud Messaging token, returning null if unavailable
     */
    @Nullable
    static String fetchToken() {
        try {
            final Task<InstanceIdResult> tokenTask = FirebaseInstanceId.getInstance().getInstanceId();
            // Blocks the calling thread for up to five seconds. Callers such as the token job in
            // PushHandlerService therefore run it on a background thread.
            Tasks.await(tokenTask, 5L, TimeUnit.SECONDS);
            final InstanceIdResult idResult = tokenTask.getResult();
            // getResult is read only after a successful await. A null result gives a null token.
            return idResult == null ? null : idResult.getToken();
        } catch (ExecutionException e) {
            // token unavailable
        } catch (InterruptedException e) {
            // token unavailable
        } catch (TimeoutException e) {
            // token unavailable
        }

        // Each of the three failures ends here. Callers treat null as "no token" and leave the
        // stored properties unchanged.
        return null;
    }
}
