/*
 * On each connectivity broadcast, stores NetworkUtil's new state in MainApplication.screenFlag and
 * fans it out to the registered NetStatusListeners on a pool thread. It then starts a daemon login
 * when the state is above zero. Only when the state differs from the previous one does it message
 * MsgFragment's handler and re-broadcast netStateChangeAction. Listeners live in a static list
 * shared by every instance.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.NetworkUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.fragment.MsgFragment;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class NetConnectionReceiver extends BroadcastReceiver {
    /**
     * CopyOnWriteArrayList lets notifyStatusChange iterate while other threads add or remove
     * listeners; each loop walks a snapshot taken when it starts.
     */
    private static CopyOnWriteArrayList<NetStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(NetStatusListener listener) {
        // Null is ignored. The same listener added twice is stored twice and notified twice, and
        // one remove drops only one copy.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetStatusListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public static void notifyStatusChange(final int status) {
        // Callbacks run on a ThreadPools worker rather than the caller's thread, so any UI work in
        // a listener needs its own hop to the main thread.
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                for (NetStatusListener listener : listeners) {
                    listener.onNetStatusChange(status);
                }
            }
        });

    }

    Logger logger = Logger.getLogger(NetConnectionReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            logger.info("xmmpplogin 网络变换 " + " onReceive " + " ");

            LogUtil.log("DataPack", "网络状态发生改变进入NetConnectionReceiver");
            // The old value is captured before the overwrite so the check below can spot a change.
            // For example, 0 before and 1 now sends the refresh, while 1 and 1 does not.
            int original_state = MainApplication.screenFlag;
            MainApplication.screenFlag = NetworkUtil.getNetworkState(context);
            LogUtil.log("back", "original_state===" + original_state + "\n" + "当前状态====" + MainApplication.screenFlag);
            // Listeners hear every broadcast, including ones where the state is unchanged.
            notifyStatusChange(MainApplication.screenFlag);

            // Login is requested whenever the state is positive, even if it was already positive
            // before.
            if (MainApplication.screenFlag > 0) {
                GeneralManager.getInstance().daemonLogin(context, false);
            }

            if (original_state != MainApplication.screenFlag) { // 状态变更
                if (MsgFragment.handler != null) {
                    logger.info("xmmpplogin 网络变换  刷新msgfragment 界面    ");
                    MsgFragment.handler.sendEmptyMessage(MsgFragment.HANDLER_NET_STATE_CHANGE);
                }
                context.sendBroadcast(new Intent(BroadcastSender.netStateChangeAction));
            }

        } catch (Exception ex) {
            // Any exception is printed and swallowed, so onReceive always returns normally.
            ex.printStackTrace();
        }
    }

    public interface NetStatusListener {
        void onNetStatusChange(int status);
    }
}
