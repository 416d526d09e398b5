/*
 * Abstract receiver that hands chat-message changes to subclasses. For each non-null intent it
 * schedules a task on ThreadPools.executor, which reads the "add", "delete" and "modify" lists and
 * passes them to processData, so processData runs on a pool thread.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;

import java.util.List;

public abstract class ChatMsgNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent != null) {
            // The extras are read inside the task rather than in onReceive, so deserializing the
            // lists also happens on the pool thread.
            BackgroundTask task = new BackgroundTask(){
                @Override
                public void run() {

                    List<ChatMsg> addList = (List<ChatMsg>)intent.getSerializableExtra("add");
                    List<ChatMsg> deleteList = (List<ChatMsg>)intent.getSerializableExtra("delete");
                    List<ChatMsg> modifyList = (List<ChatMsg>)intent.getSerializableExtra("modify");

                    processData(addList,deleteList,modifyList);

                }
            };
           ThreadPools.executor.execute(task);
        }
    }

    /**
     * Any of the three lists is null when the sender left that extra out, so implementations need
     * to check each one.
     */
    public abstract void processData(List<ChatMsg> addList,List<ChatMsg> deleteList,List<ChatMsg> modifyList);
}
