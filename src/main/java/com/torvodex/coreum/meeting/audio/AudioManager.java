/*
 * Static native control of meeting audio: listing devices, reading and resetting configuration,
 * opening and closing mics by id, mic test modes, mic and speaker volume, device energy levels and
 * the delay offset and auto-detect setting. Events go to the IAudioListener passed to
 * setAudioListener. getAudioStatus answers with an int for an id, and the AUDIO_STATUS_ constants
 * name six such states from unknown to accepting.
 */
package com.torvodex.coreum.meeting.audio;

import java.util.Vector;

public class AudioManager {
    public final static int AUDIO_STATUS_UNKNOWN = 0;
    public final static int AUDIO_STATUS_NULL = 1;
    public final static int AUDIO_STATUS_CLOSE = 2;
    public final static int AUDIO_STATUS_OPEN = 3;
    public final static int AUDIO_STATUS_OPENING = 4;
    public final static int AUDIO_STATUS_ACCEPTING = 5;


    /**
     * Codes used by getMicTestState and setMicTestState; 3 names record and play together.
     */
    public final static int MIC_TEST_NULL = 0;
    public final static int MIC_TEST_RECORD = 1;
    public final static int MIC_TEST_PLAY = 2;
    public final static int MIC_TEST_RECORD_PLAY = 3;

    /**
     * Returns nothing, so the mic and speaker names come back through the two vectors the caller
     * passes in.
     */
    public native static void getAllDeviceName(Vector<String> vMicName, Vector<String> vSpeakerName);

    public native static void getAudioConfig(AudioConfig adConfig);

    public native static void resetAudioConfig(AudioConfig adConfig);

    public native static int getAudioStatus(String id);

    public native static int getDelayOffset();

    public native static void setDelayOffset(int nDelayOffset);

    public native static boolean isAutoDetectAecDelay();

    public native static void setAutoDetectAecDelay(boolean bAuto);

    public native static int getMicDeviceEnergy();

    public native static int getSpeakerDeviceEnergy();

    public native static void openMic(String id);

    public native static void closeMic(String id);

    public native static void closeAllMic();

    public native static int getMicTestState();

    public native static void setMicTestState(int state);

    public native static int getMicVolume();

    public native static boolean setMicVolume(int level);

    public native static int getSpeakerVolume();

    public native static boolean setSpeakerVolume(int level);

    public native static void setAudioListener(IAudioListener audioListener);

    public native static boolean isOpenedMic();
}
