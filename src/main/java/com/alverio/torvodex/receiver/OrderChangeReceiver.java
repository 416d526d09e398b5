/*
 * Abstract receiver for order changes. For each non-null intent it schedules a task on
 * ThreadPools.executor that reads three OrderBean lists and the boolean extra "falg", then calls
 * processData with them on the worker thread.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;

import java.util.List;

public abstract class OrderChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {

                    List<OrderBean> addList = (List<OrderBean>) intent.getSerializableExtra("add");
                    List<OrderBean> deleteList = (List<OrderBean>) intent.getSerializableExtra("delete");
                    List<OrderBean> modifyList = (List<OrderBean>) intent.getSerializableExtra("modify");
                    // This is false when the extra is absent, and it is passed on as f.
                    boolean f = intent.getBooleanExtra("falg", false);

                    processData(addList, deleteList, modifyList, f);

                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    /**
     * A list is null when the sender did not include it.
     */
    public abstract void processData(List<OrderBean> addList, List<OrderBean> deleteList, List<OrderBean> modifyList, boolean f);
}
