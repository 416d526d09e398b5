/*
 * Stand-in for the Meizu push SDK's MzPushMessageReceiver (not served). A broadcast carrying a
 * "push_id" extra is reported as a registration; one carrying "message" as a message. No Meizu
 * push service runs here, so none arrive unless something sends them.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("push_id")) {
            onRegisterStatus(context, new RegisterStatus(intent.getStringExtra("push_id")));
        } else if (intent.hasExtra("message")) {
            onMessage(context, intent.getStringExtra("message"));
        }
    }

    public abstract void onMessage(Context context, String message);

    public abstract void onUpdateNotificationBuilder(PushNotificationBuilder builder);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);
}
