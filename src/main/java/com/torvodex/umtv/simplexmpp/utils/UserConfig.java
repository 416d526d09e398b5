package com.torvodex.umtv.simplexmpp.utils;

import android.content.Context;

/**
 * Small values of the logged-in user kept in a private SharedPreferences file.
 */
public class UserConfig {

    public static String getDataString(Context ctx, String key, String fileName) {
        return ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setData(Context ctx, String key, String value, String fileName) {
        ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
