/*
 * Abstract receiver for advertisement item changes. For each non-null intent it queues a task on
 * ThreadPools.executor that reads three ADItem lists and the "intervalTime" int, then passes all
 * four to processData on that worker thread.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetADPacket;

import java.util.List;

public abstract class NotifyADChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {

                    // These casts are unchecked, so a list of another element type would only fail
                    // later, when processData touches an element.
                    List<GetADPacket.PicList.ADItem> addList = (List<GetADPacket.PicList.ADItem>) intent.getSerializableExtra("add");
                    List<GetADPacket.PicList.ADItem> deleteList = (List<GetADPacket.PicList.ADItem>) intent.getSerializableExtra("delete");
                    List<GetADPacket.PicList.ADItem> modifyList = (List<GetADPacket.PicList.ADItem>) intent.getSerializableExtra("modify");
                    // The value -1 reaches processData as frequency when the extra is absent.
                    int frequency = intent.getIntExtra("intervalTime", -1);

                    processData(addList, deleteList, modifyList, frequency);

                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    /**
     * Any list is null when the sender left its extra out.
     */
    public abstract void processData(List<GetADPacket.PicList.ADItem> addList, List<GetADPacket.PicList.ADItem> deleteList, List<GetADPacket.PicList.ADItem> modifyList, int frequency);
}
