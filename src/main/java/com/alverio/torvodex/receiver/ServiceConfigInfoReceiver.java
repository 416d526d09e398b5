/*
 * Forwards a system-config change broadcast as one processData call with the added, deleted and
 * modified ConfigResponse.ConfigInfo lists. The extras are read inside a BackgroundTask queued on
 * the shared ThreadPools executor, so onReceive returns at once. The intent is final so the task
 * can read it after onReceive has returned.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.protocol.config.response.ConfigResponse;

import java.util.List;

/**
 * Receives "com.alverio.torvodex.system_config_change" (BroadcastSender). Subclasses get the "add", "delete" and "modify" lists on a
 * ThreadPools worker, not the main thread.
 */
public abstract class ServiceConfigInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {
                    // An absent extra gives a null list, so the subclass must handle null for each
                    // of the three lists.
                    List<ConfigResponse.ConfigInfo> addList = (List<ConfigResponse.ConfigInfo>) intent.getSerializableExtra("add");
                    List<ConfigResponse.ConfigInfo> deleteList = (List<ConfigResponse.ConfigInfo>) intent.getSerializableExtra("delete");
                    List<ConfigResponse.ConfigInfo> modifyList = (List<ConfigResponse.ConfigInfo>) intent.getSerializableExtra("modify");

                    // processData is called once per broadcast, whether or not any list is
                    // present.
                    processData(addList, deleteList, modifyList);
                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    public abstract void processData(List<ConfigResponse.ConfigInfo> addList, List<ConfigResponse.ConfigInfo> deleteList, List<ConfigResponse.ConfigInfo> modifyList);
}
