/*
 * Abstract receiver for service-item changes. Each non-null intent becomes a ThreadPools task that
 * reads the "add", "delete" and "modify" ServiceItem lists and calls processData with them, so
 * subclasses handle the data off the main thread.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket;

import java.util.List;

public abstract class NotifyServiceChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent != null) {
            BackgroundTask task = new BackgroundTask() {
                @Override
                public void run() {

                    // These casts are unchecked; a wrong element type surfaces only when
                    // processData uses an element.
                    List<GetServiceInfoPacket.ServiceItem> addList = (List<GetServiceInfoPacket.ServiceItem>) intent.getSerializableExtra("add");
                    List<GetServiceInfoPacket.ServiceItem> deleteList = (List<GetServiceInfoPacket.ServiceItem>) intent.getSerializableExtra("delete");
                    List<GetServiceInfoPacket.ServiceItem> modifyList = (List<GetServiceInfoPacket.ServiceItem>) intent.getSerializableExtra("modify");

                    processData(addList, deleteList, modifyList);

                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    /**
     * Any list is null when its extra was not attached to the intent.
     */
    public abstract void processData(List<GetServiceInfoPacket.ServiceItem> addList, List<GetServiceInfoPacket.ServiceItem> deleteList, List<GetServiceInfoPacket.ServiceItem> modifyList);
}
