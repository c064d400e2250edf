/*
 * Checks that NotificationsEnabledChecker and PermissionChecker report what Robolectric's shadows
 * are currently set to, flipping each setting both ways in one test.
 */
package com.ralrelix.internal.util;

import android.app.Application;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckersTest {
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationsFollowSetting() {
        NotificationsEnabledChecker checker = new NotificationsEnabledChecker(app, new AndroidVersion(35, "15"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // The same checker reads both values right after each change, so it must query the manager
        // on every call rather than keep its first answer.
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals(false, checker.isNotificationsEnabled());
        shadowOf(manager).setNotificationsEnabled(true);
        assertEquals(true, checker.isNotificationsEnabled());
    }

    @Test
    public void permissionFollowsGrant() {
        PermissionChecker checker = new PermissionChecker(app);

        // Grant, then deny, on one checker: the answer follows the current grant.
        shadowOf(app).grantPermissions(FINE);
        assertTrue(checker.isPermissionGranted(FINE));
        shadowOf(app).denyPermissions(FINE);
        assertFalse(checker.isPermissionGranted(FINE));
    }
}
