package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "com.alverio.torvodex.action_wechat_agree" (BroadcastSender.sendWechatAgree) and hands
 * the authorisation code to the subclass.
 */
public abstract class WechatAuthAgreeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            processAuthCode(intent.getStringExtra("code"));
        }
    }

    public abstract void processAuthCode(String code);
}
