/*
 * Abstract receiver for OrgMember changes. For each non-null intent it submits a task to
 * ThreadPools.executor that logs a line, reads the "add", "delete" and "modify" lists plus the
 * "is_all_field" flag, and passes them to processData on that worker thread.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;

import java.util.List;

public abstract class OrgMemberChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {
                    // The log line is written from the pool thread, before any extra is read.
                    LogUtil.log("testtt", "// 线程");
                    List<OrgMember> addList = (List<OrgMember>) intent.getSerializableExtra("add");
                    List<OrgMember> deleteList = (List<OrgMember>) intent.getSerializableExtra("delete");
                    List<OrgMember> modifyList = (List<OrgMember>) intent.getSerializableExtra("modify");
                    // This is false when the extra is absent.
                    boolean is_all_field = intent.getBooleanExtra("is_all_field", false);
                    processData(addList, deleteList, modifyList, is_all_field);

                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    /**
     * Any list is null when the sender did not attach it.
     */
    public abstract void processData(List<OrgMember> addList, List<OrgMember> deleteList, List<OrgMember> modifyList, boolean is_all_field);
}
