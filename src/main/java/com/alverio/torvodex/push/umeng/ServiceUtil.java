/*
 * Checks whether a service with the given fully qualified class name appears in the system's
 * running-service list, and answers false when the activity manager or the list is unavailable.
 */
package com.alverio.torvodex.push.umeng;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 服务状态: whether a service of this app, named by its class, is running.
 */
public class ServiceUtil {

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE requests every entry the system will give, so no size limit cuts off a
        // match.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The match is exact, so a simple name such as "PushService" without its package never
            // matches.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
