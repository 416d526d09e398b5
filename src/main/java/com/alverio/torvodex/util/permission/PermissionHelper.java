/*
 * Defines the contract each vendor helper fulfils, requesting and checking one permission, plus a
 * shared check that an Intent has an activity to handle it.
 */
package com.alverio.torvodex.util.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public abstract  class PermissionHelper {

    public abstract void requestPermission(Context context);

    public abstract boolean isPermissionGranted(Context context);

    protected static boolean isIntentResolvable(Intent intent, Context ctx) {
        if (intent == null)
            return false;
        PackageManager pm = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the match to activities that accept the default category, as
        // startActivity requires.
        java.util.List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (list.size() > 0);
    }
}
