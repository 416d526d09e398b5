/*
 * Abstract receiver that, for each non-null intent, submits a BackgroundTask with an empty run
 * body to ThreadPools.executor. It reads no extras and declares no hook for subclasses.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;

public abstract class NotifyContentUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {

                }
            };
            ThreadPools.executor.execute(task);
        }
    }
}
