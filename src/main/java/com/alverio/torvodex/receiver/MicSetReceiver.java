/*
 * Reroutes meeting audio when a headset connects or disconnects. For a Bluetooth headset state
 * change, it waits 3000 ms on the handler and then routes to the type MeetingHelper2 reports. For
 * a wired plug event, it maps the state extra to a route code at once, but acts only while
 * MeetingSessionHelper reports a meeting.
 */
package com.alverio.torvodex.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alverio.torvodex.util.meeting.AudioRouteManager;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.util.meeting.MeetingSessionHelper;

import org.apache.log4j.Logger;

/**
 * 监听蓝牙耳机和有线耳机的插入拔出，变化后切换音频输出
 */
public class MicSetReceiver extends BroadcastReceiver {

    Logger logger = Logger.getLogger(MicSetReceiver.class);

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the receiver, and the delayed runnable runs there.
     */
    Handler handler = new Handler();

    @Override
    public void onReceive(Context context, final Intent intent) {


        String action = intent.getAction();
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {//监听到蓝牙耳机的变化

            BluetoothAdapter.getDefaultAdapter();
            logger.info("meetinglog  setMic 监听到蓝牙耳机的变化 Thread== " + Thread.currentThread().getId());

            //蓝牙耳机变化后，这里给做一个延迟
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //获取最新类型
                    int audioRouteType = MeetingHelper2.getAudioRouteType(context);
                    AudioRouteManager.getInstance().routeAudio(audioRouteType, context);
                }
            }, 3000);

        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

            logger.info("meetinglog  setMic 监听到有线耳机的变化" + "Thread== " + Thread.currentThread().getId());
            //变化立即生效，拔出为 1，插入为 2
            int state = 0;
            // The mapping works like this: a state extra of 0 gives 1 and a state of 1 gives 2.
            // Any other value, or no extra at all, leaves 0 to be passed to routeAudio.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    state = 1;
                } else if (intent.getIntExtra("state", 0) == 1) {
                    state = 2;
                }
            }
            //如果没有开始会议，就放着
            if (MeetingSessionHelper.isInMeeting()) {
                AudioRouteManager.getInstance().routeAudio(state, context);
            }
        }


    }
}
