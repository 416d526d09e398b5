/*
 * Callbacks for audio events: output and per-member input energy updates, a member's audio status
 * changing from an old to a new value, device changes, all mics closing, and mic open or close
 * failures with a reason.
 */
package com.torvodex.coreum.meeting.audio;

import com.torvodex.coreum.meeting.member.MeetingMember;

public interface IAudioListener {
    public void onUpdatOutputEnergye(int energe);

    public void onUpdateInputEnergy(MeetingMember member, int id, int energy);

    public void onAudioStatus(MeetingMember member, int oldStatus, int newStatus, String id2);

    public void onAudioDeviceChange();

    public void onAllMicClose(String attendeeid);

    public void openMicFailure(MeetingMember member, int reason);

    public void closeMicFailure(MeetingMember member, int reason);
}
