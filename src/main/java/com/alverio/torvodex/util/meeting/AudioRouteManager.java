/*
 * Switches a meeting's Android audio output between the loudspeaker, the earpiece or wired path,
 * and Bluetooth SCO. It also owns the broadcast receiver for wired-headset plugs and Bluetooth
 * headset connection changes. One lazily created instance is used through getInstance. routeAudio
 * gets the system AudioManager from the given context and calls one of the switch methods.
 * registerHeadsetReceiver and unregisterHeadsetReceiver must be paired on the same context, and
 * destroy unregisters and drops the instance so the next getInstance builds a fresh one.
 */
package com.alverio.torvodex.util.meeting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.alverio.torvodex.receiver.MicSetReceiver;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.audio.AudioModuleDefault;

import org.apache.log4j.Logger;

public class AudioRouteManager {


    /**
     * Public, and reset to null by destroy; getInstance recreates it on demand.
     */
    public static AudioRouteManager instance;

    /**
     * Null until registerHeadsetReceiver runs and again after unregisterHeadsetReceiver, which is
     * how unregister tells whether there is anything to remove.
     */
    private MicSetReceiver receiver;

    Logger logger = Logger.getLogger(AudioRouteManager.class);
    private AudioRouteManager() {

    }

    public static AudioRouteManager getInstance() {
        if (instance == null) {
            instance = new AudioRouteManager();
        }
        return instance;
    }

    public void destroy(Context context) {
        this.unregisterHeadsetReceiver(context);
        instance = null;
    }

    // route: 1 外放, 2 耳机, 3 蓝牙
    public void routeAudio(int route, Context context) {
        AudioModuleDefault audioModule = (AudioModuleDefault) MeetingManager.getInstance().getMeetingModule(MeetingManager.MeetingModules.AUDIO);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Any route other than 1, 2 or 3 leaves the current routing unchanged.
        if (route == 1) {
            switchToSpeaker(audioManager);
        } else if (route == 2) {
            switchToEarpiece(audioManager);
        } else if (route == 3) {
            switchToBluetooth(audioManager);
        }
    }

    public void switchToSpeaker(AudioManager audioManager) {
        // MODE_NORMAL with speakerphone on sends voice to the loudspeaker; SCO is stopped first so
        // a Bluetooth headset does not keep the audio.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
        // Raises the voice-call stream by one step, with flags 0 so no volume panel is shown.
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
        logger.info("meetinglog "+" setMic "+" 切换到外放"+"  ");
    }

    public void switchToBluetooth(AudioManager audioManager) {
        // Bluetooth SCO is used in the in-communication mode; speakerphone is turned off before
        // SCO starts so the loudspeaker does not keep the route.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        logger.info("meetinglog "+" setMic "+" 切换到蓝牙"+"  ");
    }

    public void switchToEarpiece(AudioManager audioManager) {
        // With SCO stopped and speakerphone off in in-communication mode, Android plays voice on a
        // plugged-in wired headset, otherwise on the earpiece.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
        logger.info("meetinglog "+" setMic "+" 切换到耳机模式"+"  ");
    }


    public void registerHeadsetReceiver(Context ctx) {
        // An existing receiver object is reused, so there is only one object to unregister.
        if (receiver == null) {
            this.receiver = new MicSetReceiver();
        }
        IntentFilter audioDevReceiverFilter = new IntentFilter();
        audioDevReceiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        audioDevReceiverFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        ctx.registerReceiver(receiver, audioDevReceiverFilter);
    }

    public void unregisterHeadsetReceiver(Context ctx) {
        if (receiver != null) {
            ctx.unregisterReceiver(receiver);
            receiver = null;
        }

    }

}
