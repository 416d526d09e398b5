/*
 * Part of the stand-in for the native meeting SDK: the Robolectric shadow of the native methods
 * of com.torvodex.coreum.meeting.MeetingRecordManager (see MeetingSdk). Natives not written here keep Robolectric's default (they do nothing
 * and give 0, false or null).
 */
package standin.meeting;

import com.torvodex.coreum.meeting.IMeetingRecordListener;
import com.torvodex.coreum.meeting.MeetingInfo;
import com.torvodex.coreum.meeting.MeetingRecord;
import com.torvodex.coreum.meeting.MeetingRecordManager;
import com.torvodex.coreum.meeting.member.MeetingMember;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Vector;

/**
 * The meetings this client held, entered or was called into. getMeetingRecord(1, ...) gives the
 * running ones, getMeetingRecord(0, ...) the ended ones.
 */
@Implements(MeetingRecordManager.class)
public class ShadowMeetingRecordManager {

    @Implementation
    protected static void setMeetingRecordListener(IMeetingRecordListener listener) {
        MeetingSdk.recordListener = listener;
    }

    @Implementation
    protected static void getMeetingRecord(int running, int count, int extParams, MeetingRecordManager.OnGetMeetingRecordResult result) {
        Vector<MeetingRecord> records = new Vector<MeetingRecord>();
        for (MeetingSdk.Meeting meeting : MeetingSdk.meetings.values()) {
            if ((running == 1) == (meeting.running && meeting == MeetingSdk.current)) {
                records.add(MeetingSdk.record(meeting));
            }
        }
        result.onSuccess(records);
    }

    @Implementation
    protected static void getMeetingInfo(Vector<String> ids, MeetingRecordManager.OnGetMeetingInfoResult result) {
        Vector<MeetingInfo> infos = new Vector<MeetingInfo>();
        for (String id : ids) {
            MeetingSdk.Meeting meeting = MeetingSdk.meetings.get(id);
            if (meeting != null) {
                MeetingRecord record = MeetingSdk.record(meeting);
                MeetingInfo info = new MeetingInfo();
                info.idMeeting = record.idMeeting;
                info.subject = record.subject;
                info.creater = record.creater;
                info.startTime = record.startTime;
                info.endTime = record.endTime;
                info.status = record.status;
                info.tag = record.tag;
                info.flag = record.flag;
                info.memberCount = record.memberCount;
                info.relevance = record.relevance;
                info.resource = record.resource;
                info.role = record.role;
                info.meetingURL = "";
                info.password = "";
                info.hostPassword = "";
                info.extParams = new HashMap<String, String>();
                infos.add(info);
            }
        }
        result.onSuccess(infos);
    }

    @Implementation
    protected static void getMeetingMember(String meetingID, int off, int count, MeetingRecordManager.OnGetMeetingMemberResult result) {
        MeetingSdk.Meeting meeting = MeetingSdk.meetings.get(meetingID);
        if (meeting == null) {
            result.onFailure(-1, "no such meeting " + meetingID);
            return;
        }
        // those who entered (still in it or left), then those called who never entered
        Vector<MeetingMember> members = new Vector<MeetingMember>(meeting.members.values());
        members.addAll(meeting.left.values());
        for (String jid : meeting.invited) {
            MeetingMember member = MeetingSdk.member(jid, jid, false, 0);
            member.relevance = 2;  // called and missed
            members.add(member);
        }
        result.onSuccess(meetingID, members);
    }

    @Implementation
    protected static void modifyMeetingInfo(String meetingID, String subject, HashMap<String, String> extParams,
                                            MeetingRecordManager.OnModifyMeetingInfoResult result) {
        MeetingSdk.Meeting meeting = MeetingSdk.meetings.get(meetingID);
        if (meeting == null) {
            result.onFailure(-1, "no such meeting " + meetingID);
            return;
        }
        meeting.subject = subject;
        result.onSuccess();
        MeetingSdk.recordsChanged(meeting);
    }

    @Implementation
    protected static void searchMeetingRecord(String keyword, int off, int count, int extParams,
                                              MeetingRecordManager.OnSearchMeetingRecordResult result) {
        Vector<MeetingRecord> records = new Vector<MeetingRecord>();
        for (MeetingSdk.Meeting meeting : MeetingSdk.meetings.values()) {
            if (meeting.subject != null && keyword != null && meeting.subject.contains(keyword)) {
                records.add(MeetingSdk.record(meeting));
            }
        }
        result.onSuccess(keyword, records);
    }
}
