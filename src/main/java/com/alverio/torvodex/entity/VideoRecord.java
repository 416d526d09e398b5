/*
 * One row of the call record list as a plain serializable bean. Every field is set and read
 * through its own setter and getter, with no checks and no derived values. The code that builds
 * the row picks the latest meeting's subject, time, status and creator and puts the collapsed
 * meetings in meetingInfos.
 */
package com.alverio.torvodex.entity;

import com.torvodex.meetinglib.session.MeetingInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 视频通话记录: the meetings of one tag collapsed into one row of the call record list; subject,
 * start time, status and creator are those of the latest meeting, and all its meetings are kept.
 */
public class VideoRecord implements Serializable {
    private String tag;
    private String subject;
    /**
     * There are two sort keys for the subject, and the bean treats both alike. What each one holds
     * is decided by the code that fills the row.
     */
    private String subjectSortKey1;
    private String subjectSortKey2;
    private long startTime;
    private int status;
    private String creator;
    private String icon;
    /**
     * This flag is stored as given; the bean does not work it out from the meeting list.
     */
    private boolean p2P;
    /**
     * The setter keeps the list reference it is given and does not copy it. A row that is never
     * given a list returns null.
     */
    private List<MeetingInfo> meetingInfos;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectSortKey1() {
        return subjectSortKey1;
    }

    public void setSubjectSortKey1(String subjectSortKey1) {
        this.subjectSortKey1 = subjectSortKey1;
    }

    public String getSubjectSortKey2() {
        return subjectSortKey2;
    }

    public void setSubjectSortKey2(String subjectSortKey2) {
        this.subjectSortKey2 = subjectSortKey2;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isP2P() {
        return p2P;
    }

    public void setP2P(boolean p2P) {
        this.p2P = p2P;
    }

    public List<MeetingInfo> getMeetingInfos() {
        return meetingInfos;
    }

    public void setMeetingInfos(List<MeetingInfo> meetingInfos) {
        this.meetingInfos = meetingInfos;
    }
}
