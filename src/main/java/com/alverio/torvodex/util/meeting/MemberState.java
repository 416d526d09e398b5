package com.alverio.torvodex.util.meeting;

import com.torvodex.meetinglib.session.MeetingMember;

/**
 * Per-member display flags wrapped around a MeetingMember.
 */
public class MemberState {
    private MeetingMember member;
    private boolean selected = false;
    private boolean pinned = false;
    private boolean sharing = false;
    private String label;
    private int order = 0;
    private boolean mainSpeaker = false;
    /**
     * True while a call to the member is ringing and not answered.
     */
    private boolean connecting = false;
    /**
     * When the member entered the meeting.
     */
    private long joinTime;

    /**
     * Package-private, so classes in this package can set it directly.
     */
    boolean active = false;

    public MeetingMember getMember() {
        return member;
    }

    public void setMember(MeetingMember member) {
        this.member = member;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSharing() {
        return sharing;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The microphone's state is the selected flag, which ConnVideoNumAdapter shows.
     */
    public boolean isAudioOpen() {
        return selected;
    }

    public void setAudioOpen(boolean audioOpen) {
        this.selected = audioOpen;
    }

    /**
     * The camera's state is the pinned flag, which ConnVideoNumAdapter shows.
     */
    public boolean isVideoOpen() {
        return pinned;
    }

    public void setVideoOpen(boolean videoOpen) {
        this.pinned = videoOpen;
    }

    public boolean isMainSpeaker() {
        return mainSpeaker;
    }

    public void setMainSpeaker(boolean mainSpeaker) {
        this.mainSpeaker = mainSpeaker;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    /**
     * Two states are equal when their members are (MeetingMember.equals: same bare account, else
     * same jid), so a member listed twice takes one place in the member lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MemberState)) return false;
        MemberState that = (MemberState) o;
        return member != null && member.equals(that.member);
    }

    /**
     * Members compare by account or by jid, which give no single hash, so all states share one.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Reads the member's name, so member must be set before this object is printed.
     */
    public String toString() {
        return "(" + member.getName() + ")";

    }
}
