/*
 * Forwards a broadcast to one static callback. Callers build the receiver's filter with
 * createIntentFilter and install the callback with setCallback, and both must be in place before
 * cancelAdmin can run.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CancelAdminReceiver extends BroadcastReceiver {
    /**
     * Static, so every instance shares one callback; a later setCallback replaces the earlier one,
     * and passing null turns delivery off.
     */
    private static CancelAdminCallback adminCallback;
    private final String cancelAction = "com.alverio.torvodex.receiver.CancelAdminReceiver";

    public static IntentFilter createIntentFilter() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.alverio.torvodex.receiver.CancelAdminReceiver");
        iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        return iFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no callback set, the broadcast is dropped silently.
        if (adminCallback != null) {
            adminCallback.cancelAdmin();
        }
    }

    public static void setCallback(CancelAdminCallback callback) {
        adminCallback = callback;
    }

    public interface CancelAdminCallback {
        public void cancelAdmin();
    }
}
