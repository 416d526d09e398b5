/*
 * Part of the stand-in for the native meeting SDK: the Robolectric shadow of the native methods
 * of com.torvodex.coreum.meeting.MeetingManager (see MeetingSdk). Natives not written here keep Robolectric's default (they do nothing
 * and give 0, false or null).
 */
package standin.meeting;

import com.torvodex.coreum.Account;
import com.torvodex.coreum.meeting.IMeetingListener;
import com.torvodex.coreum.meeting.MeetingManager;
import com.torvodex.coreum.meeting.OnResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(MeetingManager.class)
public class ShadowMeetingManager {

    @Implementation
    protected static void setListener(IMeetingListener listener) {
        MeetingSdk.meetingListener = listener;
    }

    @Implementation
    protected static void createMeeting(String subject, int mode, boolean forcePassword, HashMap<String, String> extParams,
                                        String password, MeetingManager.OnCreateMeetingResult result) {
        MeetingSdk.Meeting meeting = MeetingSdk.newMeeting(subject);
        MeetingSdk.end(meeting);
        result.onSuccess(meeting.id, subject, "", password, "", extParams);
    }

    /** Starts a meeting held by this client and calls every video account (type 0) into it. */
    @Implementation
    protected static void startMeeting(HashMap<Account, Integer> accounts, String subject, HashMap<String, String> extParams,
                                       MeetingManager.OnStartResult result, int mode, boolean forcePassword, String password) {
        if (MeetingSdk.selfFullJid == null) {
            result.onFailure(-1, "not logged in");
            return;
        }
        if (MeetingSdk.current != null) {
            result.onFailure(-1, "already in meeting " + MeetingSdk.current.id);
            return;
        }
        MeetingSdk.Meeting meeting = MeetingSdk.newMeeting(subject);
        MeetingSdk.current = meeting;
        MeetingSdk.enter(meeting, MeetingSdk.member(MeetingSdk.selfFullJid, MeetingSdk.selfName, true, System.currentTimeMillis()));
        result.onSuccess(meeting.id);
        invite(meeting, accounts);
        MeetingSdk.recordsChanged(meeting);
    }

    static void invite(MeetingSdk.Meeting meeting, Map<Account, Integer> accounts) {
        if (accounts == null) {
            return;
        }
        for (Account account : accounts.keySet()) {
            String jid = MeetingSdk.bare(account.name);
            if (account.type == 0 && !meeting.members.containsKey(jid) && !meeting.invited.contains(jid)) {
                meeting.invited.add(jid);
            }
        }
        // each called one hears of the meeting's members and those called; the members hear of the newly called
        for (Account account : accounts.keySet()) {
            if (account.type == 0 && !meeting.members.containsKey(MeetingSdk.bare(account.name))) {
                MeetingSdk.send(MeetingSdk.bare(account.name), "invite", meeting, "", MeetingSdk.memberList(meeting));
            }
        }
        MeetingSdk.sendToMembers("members", meeting, "", MeetingSdk.memberList(meeting));
    }

    @Implementation
    protected static void enterMeeting(String meetingID, String password, String nickname, String phone, byte role,
                                       MeetingManager.OnEnterMeetingResult result) {
        enterMeetingExt(meetingID, role, result);
    }

    /** Enters a meeting this client was called into, or takes up its own again. */
    @Implementation
    protected static void enterMeetingExt(String meetingID, byte role, MeetingManager.OnEnterMeetingResult result) {
        MeetingSdk.Meeting meeting = MeetingSdk.meetings.get(meetingID);
        if (meeting == null || !meeting.running) {
            result.onFailure(-1, "no such meeting " + meetingID);
            return;
        }
        if (MeetingSdk.current != null && MeetingSdk.current != meeting) {
            result.onFailure(-1, "already in meeting " + MeetingSdk.current.id);
            return;
        }
        MeetingSdk.current = meeting;
        MeetingSdk.send(meeting.host, "enter", meeting, " name=\"" + MeetingSdk.esc(MeetingSdk.selfName) + "\"", "");
        MeetingSdk.enter(meeting, MeetingSdk.member(MeetingSdk.selfFullJid, MeetingSdk.selfName,
                MeetingSdk.self().equals(meeting.host), System.currentTimeMillis()));
        result.onSuccess(meetingID);
        MeetingSdk.recordsChanged(meeting);
    }

    @Implementation
    protected static String getMeetingID() {
        return MeetingSdk.current == null ? "" : MeetingSdk.current.id;
    }

    @Implementation
    protected static boolean isAtMeeting() {
        return MeetingSdk.current != null;
    }

    @Implementation
    protected static void exitMeeting(String idMeeting, OnResult result) {
        MeetingSdk.Meeting meeting = MeetingSdk.current;
        if (meeting == null || !meeting.id.equals(idMeeting)) {
            result.onFailure(-1, "not in meeting " + idMeeting);
            return;
        }
        MeetingSdk.sendToMembers("exit", meeting, "", "");
        MeetingSdk.end(meeting);
        result.onSuccess();
        if (MeetingSdk.meetingListener != null) {
            MeetingSdk.meetingListener.onExitMeeting(idMeeting, IMeetingListener.CUM_EXIT_REASON_OK);
        }
        MeetingSdk.recordsChanged(meeting);
    }

    /** Ends the meeting for everyone in it and cancels the calls not yet answered. */
    @Implementation
    protected static void closeMeeting(String idMeeting, OnResult result) {
        MeetingSdk.Meeting meeting = MeetingSdk.meetings.get(idMeeting);
        if (meeting == null) {
            result.onFailure(-1, "no such meeting " + idMeeting);
            return;
        }
        MeetingSdk.sendToMembers("close", meeting, "", "");
        for (String jid : meeting.invited) {
            MeetingSdk.send(jid, "cancel", meeting, "", "");
        }
        MeetingSdk.end(meeting);
        result.onSuccess();
        MeetingSdk.recordsChanged(meeting);
    }

    @Implementation
    protected static void clearServerStatus(String meetingID, OnResult result) {
        result.onSuccess();
    }

    @Implementation
    protected static void cancelAutoEnd(OnResult result) {
        result.onSuccess();
    }
}
