/*
 * Receives OnePush callbacks and keeps the push registration token. getIntentFilter lists the four
 * OnePush actions in the app's category for registering this receiver. When registration succeeds,
 * onCommandResult stores the token in OnePushCache, in preferences and in
 * MainApplication.channelName, saves the brand from getPushBrand, and notifies IndexActivity
 * through its static handler when one exists. The message and notification-click callbacks do
 * nothing.
 */
package com.alverio.torvodex.push;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import com.peng.one.push.cache.OnePushCache;
import com.peng.one.push.entity.OnePushCommand;
import com.peng.one.push.entity.OnePushMsg;
import com.peng.one.push.receiver.BaseOnePushReceiver;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.view.activity.IndexActivity;

/**
 * 这里是消息回调
 */
public class UnionPushReceiver extends BaseOnePushReceiver {

    // 根据相应的action和category添加intent-filter来订阅希望获取的消息
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.peng.one.push.ACTION_RECEIVE_COMMAND_RESULT");
        filter.addAction("com.peng.one.push.ACTION_RECEIVE_MESSAGE");
        filter.addAction("com.peng.one.push.ACTION_RECEIVE_NOTIFICATION");
        filter.addAction("com.peng.one.push.ACTION_RECEIVE_NOTIFICATION_CLICK");
        filter.addCategory("com.alverio.torvodex");
        return filter;
    }


    /**
     * 接收OnePush通道指令操作的结果消息
     * 如启动成功返回的token、错误消息等
     *
     * @param context
     * @param command 指令操作的结果
     */
    @Override
    public void onCommandResult(Context context, OnePushCommand command) {
        int type = command.getType();
        int code = command.getResultCode();
        // 2021: 注册结果
        if (type == 2021 && code == 200) {
            String token = command.getToken();
            OnePushCache.putToken(context, token);
            PrefsUtil.putString(MainApplication.appContext,
                    "push_tokenid", token, "star_prefsname");
            String phoneBrand = getPushBrand();
            PrefsUtil.putString(MainApplication.appContext,
                    " mobile_phone_brand", phoneBrand, "star_prefsname");
            MainApplication.channelName = token;
            // Skipped when IndexActivity has no handler; the token is still saved in preferences
            // and channelName.
            if (IndexActivity.handler != null) {
                Message message = new Message();
                message.what = IndexActivity.PUSH_TOKENID;
                IndexActivity.handler.sendMessage(message);
            }
        }

    }

    /**
     * Notification clicks are received but not acted on, and neither are pass-through messages
     * below.
     */
    @Override
    public void onReceiveNotificationClick(Context context, OnePushMsg message) {

    }

    @Override
    public void onReceiveMessage(Context context, OnePushMsg message) {

    }

    public String getPushBrand() {
        String phoneBrand = Build.BRAND;
        // Matches on the lowercased brand, so "HONOR" and "Honor" both map to "huawei". xiaomi and
        // meizu return their own lowercased name, and any other brand, such as "samsung", falls
        // back to "umeng".
        switch (phoneBrand.toLowerCase()) {
            case "xiaomi":
                return Build.BRAND.toLowerCase();
            case "huawei":
            case "honor":
                return "huawei";
            case "meizu":
                return Build.BRAND.toLowerCase();
            default:
                return "umeng";
        }
    }
}
