/*
 * Abstract receiver that, for each non-null intent, runs a task on ThreadPools.executor that reads
 * the intent's "msg" string extra. Unlike the other change receivers here, it declares no
 * processData hook.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;

public abstract class OtherLoginNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {
                    String msg = intent.getStringExtra("msg");

                }
            };
           ThreadPools.executor.execute(task);
        }
    }
}
