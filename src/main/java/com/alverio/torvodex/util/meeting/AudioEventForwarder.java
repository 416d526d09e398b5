/*
 * Adapts the meeting library's audio callbacks to the app's MeetingListener. Audio-device changes
 * and microphone status changes are logged and forwarded. Microphone open and close failures and
 * "all mics closed" are only logged, and energy-level updates are ignored. The listener is called
 * without a null check, so a non-null listener must be supplied to the constructor.
 */
package com.alverio.torvodex.util.meeting;

import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.audio.AudioListener;
import com.torvodex.meetinglib.session.MeetingMember;

import org.apache.log4j.Logger;

/**
 * Audio 信息转发
 */

public class AudioEventForwarder implements AudioListener {
    private Logger logger = Logger.getLogger(AudioEventForwarder.class);
    /**
     * Set once in the constructor; onAudioDeviceChange2 and onAudioStatus dereference it directly.
     */
    private MeetingListener listener;

    public AudioEventForwarder(MeetingListener meetingListener) {
        this.listener = meetingListener;
    }

    @Override
    public void onAudioDeviceChange2() {
        logger.info("meetinglog , onAudioDeviceChange() ");
        // The library's onAudioDeviceChange2 reaches the listener as onAudioDeviceChange, with no
        // arguments.
        listener.onAudioDeviceChange();
    }

    @Override
    public void onUpdateOutputEnergy(int energy) {
    }

    @Override
    public void onUpdateInputEnergy(String jidMember, int energy, int type) {
    }

    @Override
    public void openMicFailure(String jidMember, int reason) {
        // The failure reason code is only logged; the listener is not told.
        logger.info("meetinglog , openMicFailure" + " jidMember == " + jidMember + ")(reason == " + reason);
    }

    @Override
    public void closeMicFailure(String jidMember, int reason) {
        logger.info("meetinglog , closeMicFailure" + " jidMember == " + jidMember + ")(reason == " + reason);
    }

    @Override
    public void onAllMicClose(String jidOperator) {
        logger.info("meetinglog , onAllMicClose" + " jidOper == " + jidOperator);
    }

    @Override
    public void onAudioStatus(MeetingMember member, MeetingSets.MicStatus oldStatus, MeetingSets.MicStatus newStatus) {
        logger.info("meetinglog , onAudioStatus" + " jidMember == " + member + ")(oldStatus == " + oldStatus + ")(newStatus== " + newStatus);
        // The member, the old status and the new status are passed through unchanged after
        // logging.
        listener.onAudioStatus(member, oldStatus, newStatus);
    }

}
