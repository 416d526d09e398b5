/*
 * Stand-in for Umeng share's ContextUtil (not served): the running application's package name.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {

    private static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static String getPackageName() {
        Context context = getContext();
        return context == null ? null : context.getPackageName();
    }
}
