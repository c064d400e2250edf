/*
 * Reports whether the app may post notifications, choosing the check by API level. From 24 it
 * calls NotificationManager.areNotificationsEnabled, from 19 it asks AppOpsManager about the
 * post-notification op, and below 19 it answers true. Both checks go through reflection and return
 * null when any step throws, so callers must handle true, false and unknown.
 */
package com.ralrelix.internal.util;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationsEnabledChecker {
    private static final Logger log = LoggerFactory.getLogger(NotificationsEnabledChecker.class.getName());
    private Context context;
    private AndroidVersion androidVersion;

    public NotificationsEnabledChecker(Context context, AndroidVersion androidVersion) {
        this.context = context;
        this.androidVersion = androidVersion;
    }

    public final Boolean isNotificationsEnabled() {
        return this.androidVersion.isNougatOrNewer() ? this.checkNotificationsEnabledSdk() : (this.androidVersion.isKitKatOrNewer() ? this.checkOpsPostNotification() : Boolean.TRUE);
    }

    /**
     * The system service lookup sits outside the try, so only the reflective call is covered by
     * the null fallback.
     */
    private Boolean checkNotificationsEnabledSdk() {
        NotificationManager notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            Method method = NotificationManager.class.getMethod("areNotificationsEnabled");
            return (Boolean)method.invoke(notificationManager);
        } catch (Exception exception) {
            log.warn("Could not read whether notifications are enabled", exception);
            return null;
        }
    }

    private Boolean checkOpsPostNotification() {
        try {
            AppOpsManager appOpsManager = (AppOpsManager)this.context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo applicationInfo = this.context.getApplicationInfo();
            String packageName = this.context.getApplicationContext().getPackageName();
            int uid = applicationInfo.uid;
            Class<?> appOpsManagerClass = AppOpsManager.class;
            Method m = appOpsManagerClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is static, so Field.get ignores its argument.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // A result of 0 is AppOpsManager.MODE_ALLOWED; any other mode counts as disabled.
            return (Integer) m.invoke(appOpsManager, value, uid, packageName) == 0;
        } catch (Exception e) {
            log.warn("Could not read the post notification app-op", e);
            return null;
        }
    }
}
