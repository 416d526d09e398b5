/*
 * Turns a reliable-notice change broadcast into one processData call carrying the added, deleted
 * and modified ReliableNotice lists. The lists are read from the captured intent inside a
 * BackgroundTask queued on the shared ThreadPools executor. onReceive returns as soon as the task
 * is queued, so the subclass's work does not hold up the receiver.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;

import java.util.List;

/**
 * Receives "com.alverio.torvodex.reliable_notice_change" (BroadcastSender). Subclasses get the "add", "delete" and "modify" lists on a
 * ThreadPools worker, not the main thread.
 */
public abstract class ReliableNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {
                    // An absent extra yields a null list. The generic casts are unchecked, so a
                    // wrong element type shows up only when the subclass reads an element.
                    List<ReliableNotice> addList = (List<ReliableNotice>) intent.getSerializableExtra("add");
                    List<ReliableNotice> deleteList = (List<ReliableNotice>) intent.getSerializableExtra("delete");
                    List<ReliableNotice> modifyList = (List<ReliableNotice>) intent.getSerializableExtra("modify");

                    // processData is called once per broadcast, even when all three lists are
                    // null.
                    processData(addList, deleteList, modifyList);
                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    public abstract void processData(List<ReliableNotice> addList, List<ReliableNotice> deleteList, List<ReliableNotice> modifyList);
}
