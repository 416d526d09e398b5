/*
 * Declares the audio side of the meeting library: device names, audio config, volumes, energy
 * readings, per-jid and per-phone mic control, a batch status lookup and the mic test state. It
 * also lets AudioListener callbacks be registered. Because it extends MeetingModule, an
 * implementation also takes part in that module lifecycle. Mic open and close requests report
 * their outcome through an OperationCallback, and status lookups report through a ResultCallback.
 */
package com.torvodex.meetinglib.audio;

import android.util.Pair;

import com.torvodex.coreum.meeting.audio.AudioConfig;
import com.torvodex.meetinglib.MeetingModule;
import com.torvodex.meetinglib.MeetingSets.MicStatus;
import com.torvodex.meetinglib.MeetingSets.MicTestStatus;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.session.OperationCallback;

import java.util.Map;
import java.util.Set;

public interface AudioModule extends MeetingModule{
    Pair<Set<String>, Set<String>> getAllDeviceName();
    void resetAudioConfig(AudioConfig audioConfig);
    void getAudioConfig(AudioConfig audioConfig);
    boolean setMicVolume(int value);
    int getMicVolume();
    boolean setSpeakerVolume(int value);
    int getSpeakerVolume();
    int getMicDeviceEnergy();
    int getSpeakerDeviceEnergy();
    void closeMic(String jid, OperationCallback operationCallback);
    void openMic(String jid, OperationCallback operationCallback);
    void openMicByPhone(String phone, OperationCallback operationCallback);
    void closeMicByPhone(String phone, OperationCallback operationCallback);
    void closeAllMic();
    /**
     * Answers asynchronously through resultCallback. The keys of the map are the requested ids.
     */
    void getAudioStatus(Set<String> strSet, ResultCallback<Map<String, MicStatus>> resultCallback);
    boolean isOpenedMic();
    void setMicTestState(MicTestStatus micTestStatus);
    MicTestStatus getMicTestState();

    void addListener(AudioListener audioListener);
    void removeListener(AudioListener audioListener);

}
