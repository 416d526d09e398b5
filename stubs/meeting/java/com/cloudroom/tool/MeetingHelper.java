/*
 * Stand-in for com.cloudroom.tool.MeetingHelper, the Java helper of the native meeting SDK (a
 * vendor library no registry serves). UniversalPlatform calls init before loading the SDK's
 * native libraries; the native side is stood in for by stubs/meeting too, so init only keeps the
 * application's context, app id and package for it and succeeds.
 */
package com.cloudroom.tool;

import android.content.Context;

public class MeetingHelper {

    private static final MeetingHelper instance = new MeetingHelper();

    private Context context;
    private String appId;
    private String packageName;

    public static MeetingHelper getInstance() {
        return instance;
    }

    public boolean init(Context context, String appId, String packageName) {
        if (context == null) {
            return false;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.packageName = packageName;
        return true;
    }
}
