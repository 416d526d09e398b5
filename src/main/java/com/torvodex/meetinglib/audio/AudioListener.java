/*
 * Callbacks the audio module delivers to library users, with members given as jids or a library
 * MeetingMember and mic states as MicStatus.
 */
package com.torvodex.meetinglib.audio;

import com.torvodex.meetinglib.MeetingSets.MicStatus;
import com.torvodex.meetinglib.session.MeetingMember;

public interface AudioListener {
    void onAudioDeviceChange2();
    void onUpdateOutputEnergy(int energy);
    void onAudioStatus(MeetingMember member, MicStatus oldStatus, MicStatus newStatus);
    void onAllMicClose(String fromJoin);
    void openMicFailure(String fullJid, int reason);

    void onUpdateInputEnergy(String fullJid, int energy, int muteType);

    void closeMicFailure(String fullJid, int reason);
}
