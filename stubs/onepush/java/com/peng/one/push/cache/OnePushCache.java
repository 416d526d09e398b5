/*
 * Stand-in for OnePush's token cache (com.peng.one.push, not served; the first commit names it
 * by its obfuscated name com.peng.one.push.a.a): keeps the last push token in the app's
 * preferences.
 */
package com.peng.one.push.cache;

import android.content.Context;

public class OnePushCache {

    private static final String PREFS = "one_push_cache";
    private static final String KEY_TOKEN = "token";

    public static void putToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
