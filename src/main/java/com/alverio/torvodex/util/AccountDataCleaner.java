package com.alverio.torvodex.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 角标: sets the unread count shown on the app's launcher icon, for launchers that take the
 * BADGE_COUNT_UPDATE broadcast. A logged-out account sets it to 0; the other names are that same
 * call made on logout.
 */
public class AccountDataCleaner {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void updateUnreadCount(int count, Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher == null ? "" : launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public static void clear(int count, Context context) {
        updateUnreadCount(count, context);
    }

    public static void clearAccountData(int count, Context context) {
        updateUnreadCount(count, context);
    }

    public static void reset(int count, Context context) {
        updateUnreadCount(count, context);
    }
}
