/*
 * Stand-in for the Huawei push agent's PushManager (not served). There is no Huawei push service
 * here, so tags can't reach it: setTags refuses.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;

import java.util.Map;

public class PushManager {

    public static void setTags(Context context, Map<String, String> tags) throws PushException {
        throw new PushException("Huawei push service is not available");
    }
}
