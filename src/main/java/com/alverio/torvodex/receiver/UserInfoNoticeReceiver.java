/*
 * Unpacks a broadcast carrying added, deleted and modified user lists plus one boolean flag, and
 * hands them to the subclass. onReceive only queues a task on ThreadPools.executor and returns.
 * The extras are read inside that task, so processData runs later, off the main thread.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;

import java.util.List;

/**
 * Receives "com.alverio.torvodex.user_info_change" (BroadcastSender.sendUserInfoChange).
 * Subclasses get the user lists plus the field flag on a ThreadPools worker, not the main thread.
 */
public abstract class UserInfoNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        // A null intent is ignored and no task is queued.
        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {
                    // Each list extra is null when its key is absent, so subclasses must handle
                    // null for any of the three.
                    List<UserInfo> addList = (List<UserInfo>) intent.getSerializableExtra("add");
                    List<UserInfo> deleteList = (List<UserInfo>) intent.getSerializableExtra("delete");
                    List<UserInfo> modifyList = (List<UserInfo>) intent.getSerializableExtra("modify");
                    // When the sender omits the flag, it reads as false.
                    boolean is_all_field = intent.getBooleanExtra("is_all_field", false);

                    processData(addList, deleteList, modifyList, is_all_field);
                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    /**
     * Called on the worker thread, so implementations must not touch views directly.
     */
    public abstract void processData(List<UserInfo> addList, List<UserInfo> deleteList, List<UserInfo> modifyList, boolean is_all_field);
}
