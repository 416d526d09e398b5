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
     * Reads the member's name, so member must be set before this object is printed.
     */
    public String toString() {
        return "(" + member.getName() + ")";

    }
}
