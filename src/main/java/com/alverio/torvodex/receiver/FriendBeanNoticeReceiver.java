/*
 * Abstract receiver for friend changes. For each non-null intent it queues a task on
 * ThreadPools.executor that reads three FriendBean lists and the "is_all_field" flag, then calls
 * processData on that worker thread.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;

import java.util.List;

public abstract class FriendBeanNoticeReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {

                    List<FriendBean> addList = (List<FriendBean>) intent.getSerializableExtra("add");
                    List<FriendBean> deleteList = (List<FriendBean>) intent.getSerializableExtra("delete");
                    // The update list comes from the "modify" extra, the same key the other change
                    // receivers use.
                    List<FriendBean> updateList = (List<FriendBean>) intent.getSerializableExtra("modify");
                    // This is false when the extra is absent.
                    boolean is_all_field = intent.getBooleanExtra("is_all_field", false);

                    processData(addList, deleteList, updateList, is_all_field);

                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    /**
     * A list is null when its extra was not set.
     */
    public abstract void processData(List<FriendBean> addList,List<FriendBean> deleteList,List<FriendBean> updateList,boolean isAllField);
}
