/*
 * Abstract receiver for MoosSchoolInfo changes. For each non-null intent it runs a ThreadPools
 * task that reads the "add", "delete" and "modify" lists and forwards them to processData, so the
 * subclass's handling happens on a pool thread.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;

import java.util.List;

public abstract class MoosChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        // A null intent schedules nothing.
        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {

                    List<MoosSchoolInfo> addList = (List<MoosSchoolInfo>) intent.getSerializableExtra("add");
                    List<MoosSchoolInfo> deleteList = (List<MoosSchoolInfo>) intent.getSerializableExtra("delete");
                    List<MoosSchoolInfo> modifyList = (List<MoosSchoolInfo>) intent.getSerializableExtra("modify");

                    processData(addList, deleteList, modifyList);

                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    /**
     * Any list is null when the sender did not attach that extra.
     */
    public abstract void processData(List<MoosSchoolInfo> addList, List<MoosSchoolInfo> deleteList, List<MoosSchoolInfo> modifyList);
}
