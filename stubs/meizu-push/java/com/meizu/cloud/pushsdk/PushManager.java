/*
 * Stand-in for the Meizu push SDK's PushManager (com.meizu.cloud.pushsdk, not served). No Meizu
 * push service runs here: there is no push id and switching push does nothing.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

    public static String getPushId(Context context) {
        return null;
    }

    public static void switchPush(Context context, String appId, String appKey, String pushId, int pushType, boolean switcher) {
    }
}
