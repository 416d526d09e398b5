/*
 * Turns a UMeng push message into a start or stop of ChatNotificationManager. The intent's "body"
 * string is parsed into a UMessage, its click is reported through UTrack, and the "topic" field of
 * the message's custom JSON picks the action. Each action is skipped when ServiceUtil says the
 * service is already in the wanted state.
 */
package com.alverio.torvodex.push.umeng;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alverio.torvodex.service.ChatNotificationManager;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UMengPushIntentService extends UmengMessageService {

    private static final String SERVICE_CLASS_NAME = "com.alverio.torvodex.push.umeng.UMengPushIntentService";

    @Override
    public void onMessage(Context context, Intent intent) {
        // A body or custom payload that is not JSON, or one without a "topic" key, throws here and
        // is logged, so nothing else happens.
        try {
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            // Reported before the topic is read, so the click is tracked even when the topic
            // matches neither command.
            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
            String json = msg.custom;
            JSONObject jsonObject = new JSONObject(json);
            String topic = jsonObject.getString("topic");
            // Only these two exact topic strings cause an action; any other topic ends the method
            // with no effect.
            if (topic != null && topic.equals("appName:startService")) {

                // Returns early when the service is already running, so a repeated start command
                // does not call startService again.
                if (ServiceUtil.isServiceRunning(context, ChatNotificationManager.class.getName()))
                    return;

                Intent i = new Intent();
                i.setClass(context, ChatNotificationManager.class);
                context.startService(i);

            }else if(topic != null && topic.equals("appName:stopService")){

                // Mirrors the start branch: a stop command for a service that is not running does
                // nothing.
                if (!ServiceUtil.isServiceRunning(context, ChatNotificationManager.class.getName()))
                    return;
                Intent i = new Intent();
                i.setClass(context, ChatNotificationManager.class);
                context.stopService(i);
            }
        }catch (Exception e){
            Log.e("UMengPushIntentService", "Failed to handle push message", e);
        }


    }
}
