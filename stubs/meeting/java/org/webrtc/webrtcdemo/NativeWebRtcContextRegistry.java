/*
 * Stand-in for org.webrtc.webrtcdemo.NativeWebRtcContextRegistry (part of the native meeting
 * SDK, not served): it hands the application context to the SDK's media engine. No media engine
 * runs here (stubs/meeting stands in for the native side), so it only keeps the context.
 */
package org.webrtc.webrtcdemo;

import android.content.Context;

public class NativeWebRtcContextRegistry {

    private Context context;

    public void register(Context context) {
        this.context = context;
    }
}
