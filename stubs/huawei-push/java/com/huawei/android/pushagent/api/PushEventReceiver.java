/*
 * Stand-in for the Huawei push agent's PushEventReceiver (not served). Its broadcasts are turned
 * into the callbacks: a token extra into onToken, a message extra into onPushMsg, an event name
 * into onEvent. No Huawei push service runs here, so none arrive unless something sends them.
 */
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (intent.hasExtra("device_token")) {
            onToken(context, intent.getStringExtra("device_token"), extras);
        } else if (intent.hasExtra("msg_data")) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
        } else if (intent.hasExtra("event_type")) {
            onEvent(context, PushReceiver.Event.valueOf(intent.getStringExtra("event_type")), extras);
        }
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle bundle);

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }
}
