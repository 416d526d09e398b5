package com.alverio.torvodex.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限检查: whether the app still lacks any of the given runtime permissions. The other names are
 * the same check under the names the screens call it by.
 */
public class PermissionsChecker {

    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** True when at least one of the permissions is not granted. */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMissingPermissions(String... permissions) {
        return lacksPermissions(permissions);
    }

    public boolean shouldRequest(String... permissions) {
        return lacksPermissions(permissions);
    }

    public boolean checkPermissions(String... permissions) {
        return lacksPermissions(permissions);
    }
}
