/*
 * Part of the stand-in for the native meeting SDK: the Robolectric shadow of the native methods
 * of com.torvodex.coreum.meeting.VideoCallManager (see MeetingSdk). Natives not written here keep Robolectric's default (they do nothing
 * and give 0, false or null).
 */
package standin.meeting;

import com.torvodex.coreum.Account;
import com.torvodex.coreum.meeting.IVideoCallListener;
import com.torvodex.coreum.meeting.MeetingManager;
import com.torvodex.coreum.meeting.OnResult;
import com.torvodex.coreum.meeting.VideoCallManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Vector;

@Implements(VideoCallManager.class)
public class ShadowVideoCallManager {

    @Implementation
    protected static void setVideoCallListener(IVideoCallListener listener) {
        MeetingSdk.callListener = listener;
    }

    @Implementation
    protected static void startVideoCall(HashMap<Account, Integer> accounts, String subject, HashMap<String, String> extParams,
                                         final VideoCallManager.OnStartVideoCall result, int mode, boolean forcePassword, String password) {
        ShadowMeetingManager.startMeeting(accounts, subject, extParams, new MeetingManager.OnStartResult() {
            @Override
            public void onSuccess(String meetingId) {
                result.onSuccess(meetingId);
            }

            @Override
            public void onFailure(int errCode, String errText) {
                result.onFailure(errCode, errText);
            }
        }, mode, forcePassword, password);
    }

    /** Calls more accounts into the meeting. */
    @Implementation
    protected static void videoCall(String meetingID, HashMap<Account, Integer> accounts, OnResult result, int context) {
        MeetingSdk.Meeting meeting = MeetingSdk.meetings.get(meetingID);
        if (meeting == null || !meeting.running) {
            result.onFailure(-1, "no such meeting " + meetingID);
            return;
        }
        ShadowMeetingManager.invite(meeting, accounts);
        result.onSuccess();
    }

    @Implementation
    protected static void cancelVideoCall(String meetingID, HashMap<Account, Integer> accounts, OnResult result) {
        MeetingSdk.Meeting meeting = MeetingSdk.meetings.get(meetingID);
        if (meeting != null && accounts != null) {
            for (Account account : accounts.keySet()) {
                meeting.invited.remove(MeetingSdk.bare(account.name));
                MeetingSdk.send(MeetingSdk.bare(account.name), "cancel", meeting, "", "");
            }
        }
        result.onSuccess();
    }

    /** Answers a call: the caller (userId) hears the acceptance; entering follows with enterMeeting. */
    @Implementation
    protected static void acceptVideoCall(String meetingID, String userId, OnResult result) {
        MeetingSdk.Meeting meeting = MeetingSdk.meetings.get(meetingID);
        if (meeting == null || !meeting.running) {
            result.onFailure(-1, "the call to " + meetingID + " has ended");
            return;
        }
        MeetingSdk.send(MeetingSdk.bare(userId), "accept", meeting, "", "");
        result.onSuccess();
    }

    @Implementation
    protected static void rejectVideoCall(String meetingID, String userId, int reason, OnResult result) {
        MeetingSdk.Meeting meeting = MeetingSdk.meetings.get(meetingID);
        if (meeting != null) {
            meeting.running = false;
            MeetingSdk.send(MeetingSdk.bare(userId), "reject", meeting, " reason=\"" + reason + "\"", "");
        }
        result.onSuccess();
    }

    @Implementation
    protected static void handleVideoCall(String meetingID, OnResult result) {
        result.onSuccess();
    }

    @Implementation
    protected static void selectMembers(String meetingID, String userId, OnResult result) {
        result.onSuccess();
    }

    /**
     * Sends the chosen members to the terminal that asked for them (the TV's user-select) through the server. The app
     * (MemberCallCommand) passes that terminal's full jid first and the meeting id second. It succeeds when the terminal's
     * client answers, and fails when it does not within 10 s (no such terminal online: the server's error reply holds no
     * meeting element) or when this client is not logged in.
     */
    @Implementation
    protected static void postSelectedMembers(String terminal, String meetingID, Vector<Account> members, OnResult result) {
        if (MeetingSdk.client == null || MeetingSdk.selfFullJid == null) {
            result.onFailure(-1, "not logged in");
            return;
        }
        MeetingSdk.Meeting meeting = MeetingSdk.meetings.get(meetingID);
        if (meeting == null) {
            meeting = new MeetingSdk.Meeting();
            meeting.id = meetingID;
        }
        StringBuilder list = new StringBuilder();
        for (Account account : members) {
            list.append("<member jid=\"").append(MeetingSdk.esc(account.name)).append("\" type=\"").append(account.type).append("\"/>");
        }
        java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
        MeetingSdk.selections.put(meetingID, answered);
        MeetingSdk.send(terminal, "select", meeting, "", list.toString());
        try {
            if (answered.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
                result.onSuccess();
            } else {
                result.onFailure(-1, terminal + " did not answer the selection");
            }
        } catch (InterruptedException e) {
            result.onFailure(-1, "interrupted");
        } finally {
            MeetingSdk.selections.remove(meetingID, answered);
        }
    }

    /** No telephone network here. */
    @Implementation
    protected static void switchToTel(String meetingID, String userId, String phone, OnResult result) {
        result.onFailure(-1, "no telephone service");
    }
}
