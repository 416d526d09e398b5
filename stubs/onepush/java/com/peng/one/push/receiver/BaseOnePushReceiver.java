/*
 * Stand-in for OnePush's BaseOnePushReceiver (not served). It turns the OnePush broadcasts
 * (com.peng.one.push.ACTION_RECEIVE_*) into callbacks: a command result into onCommandResult,
 * a message into onReceiveMessage, a notification click into onReceiveNotificationClick.
 */
package com.peng.one.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peng.one.push.entity.OnePushCommand;
import com.peng.one.push.entity.OnePushMsg;

public abstract class BaseOnePushReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_COMMAND_RESULT = "com.peng.one.push.ACTION_RECEIVE_COMMAND_RESULT";
    public static final String ACTION_RECEIVE_MESSAGE = "com.peng.one.push.ACTION_RECEIVE_MESSAGE";
    public static final String ACTION_RECEIVE_NOTIFICATION = "com.peng.one.push.ACTION_RECEIVE_NOTIFICATION";
    public static final String ACTION_RECEIVE_NOTIFICATION_CLICK = "com.peng.one.push.ACTION_RECEIVE_NOTIFICATION_CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE_COMMAND_RESULT.equals(action)) {
            onCommandResult(context, new OnePushCommand(intent.getIntExtra("type", 0),
                    intent.getIntExtra("resultCode", 0), intent.getStringExtra("token")));
        } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            onReceiveMessage(context, message(intent));
        } else if (ACTION_RECEIVE_NOTIFICATION.equals(action)) {
            onReceiveNotification(context, message(intent));
        } else if (ACTION_RECEIVE_NOTIFICATION_CLICK.equals(action)) {
            onReceiveNotificationClick(context, message(intent));
        }
    }

    private static OnePushMsg message(Intent intent) {
        return new OnePushMsg(intent.getStringExtra("title"), intent.getStringExtra("content"));
    }

    public abstract void onCommandResult(Context context, OnePushCommand command);

    public abstract void onReceiveMessage(Context context, OnePushMsg message);

    public abstract void onReceiveNotificationClick(Context context, OnePushMsg message);

    public void onReceiveNotification(Context context, OnePushMsg message) {
    }
}
