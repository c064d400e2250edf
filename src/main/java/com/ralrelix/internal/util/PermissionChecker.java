/*
 * Checks permissions for the running process by passing its own pid and uid to
 * Context.checkPermission. isPermissionGranted turns the raw code into a boolean, and the static
 * isGrantedResult does the same for a code obtained elsewhere.
 */
package com.ralrelix.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker {

    private Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }


    public static boolean isGrantedResult(int resultCode) {
        return resultCode == PackageManager.PERMISSION_GRANTED;
    }


    public final boolean isPermissionGranted(String permission) {
        return checkPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }


    public final int checkPermission(String permission) {
        return this.context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
