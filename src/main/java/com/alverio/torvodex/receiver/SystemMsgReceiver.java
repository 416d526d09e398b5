/*
 * Unpacks a broadcast carrying three serialized lists of system messages and hands them to the
 * subclass. onReceive only queues a task on ThreadPools.executor and returns at once. The extras
 * are read inside that task, so processData runs later, on a worker thread.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;

import java.util.List;

/**
 * Receives "com.alverio.torvodex.system_msg_change" (BroadcastSender). Subclasses get the "add", "delete" and "modify" lists on a
 * ThreadPools worker, not the main thread.
 */
public abstract class SystemMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        // A null intent is dropped and nothing is queued.
        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {
                    // A missing key makes getSerializableExtra return null, so any of the three
                    // lists can reach processData as null.
                    List<SystemMsg> addList = (List<SystemMsg>) intent.getSerializableExtra("add");
                    List<SystemMsg> deleteList = (List<SystemMsg>) intent.getSerializableExtra("delete");
                    List<SystemMsg> modifyList = (List<SystemMsg>) intent.getSerializableExtra("modify");

                    processData(addList, deleteList, modifyList);
                }
            };
            // The task only captures the final intent; all extras are read there, after onReceive
            // has returned.
            ThreadPools.executor.execute(task);
        }
    }

    public abstract void processData(List<SystemMsg> addList, List<SystemMsg> deleteList, List<SystemMsg> modifyList);
}
