package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetStatusNoticeReceiver extends BroadcastReceiver {
    /**
     * Ignores every broadcast, so registering it has no visible effect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
