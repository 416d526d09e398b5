/*
 * Abstract receiver for group-member changes. Each non-null intent becomes a task on
 * ThreadPools.executor that reads three GroupMember lists and the "is_all_field" flag and hands
 * them to processData on the worker thread.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.db.account.GroupMember;

import java.util.List;

public abstract class GrpMembNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent != null) {
            // The task captures the intent, so reading the extras waits until a pool thread picks
            // the task up.
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {

                    List<GroupMember> addList = (List<GroupMember>) intent.getSerializableExtra("add");
                    List<GroupMember> deleteList = (List<GroupMember>) intent.getSerializableExtra("delete");
                    List<GroupMember> modifyList = (List<GroupMember>) intent.getSerializableExtra("modify");
                    boolean is_all_field = intent.getBooleanExtra("is_all_field", false);

                    processData(addList, deleteList, modifyList, is_all_field);

                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    /**
     * Lists may be null when the sender omitted them, and is_all_field is false when the extra is
     * absent.
     */
    public abstract void processData(List<GroupMember> addList, List<GroupMember> deleteList, List<GroupMember> modifyList, boolean is_all_field);
}
