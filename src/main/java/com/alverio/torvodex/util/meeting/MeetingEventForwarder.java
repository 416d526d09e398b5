/*
 * Relays meeting-session callbacks from the meeting library to a MeetingListener. Each callback is
 * logged under the listener method's name and then forwarded, unless the listener is null. The
 * pairing of library callback to listener method is set only in this class and cannot be inferred
 * from the names. For example, onSubjectChanged is delivered as onCloseMeeting, so check the
 * pairing here before changing either side. Meeting-opened, call-cancelled, host-assigned, command
 * and login-status callbacks are only logged, and member-count changes are dropped.
 */
package com.alverio.torvodex.util.meeting;

import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.SessionCommand;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.MeetingSessionListener;

import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 会议基础事件转发
 */

public class MeetingEventForwarder implements MeetingSessionListener {
    private Logger logger = Logger.getLogger(MeetingEventForwarder.class);
    /**
     * May be null; every forwarding method checks it first.
     */
    private MeetingListener listener;

    public MeetingEventForwarder(MeetingListener meetingListener) {
        this.listener = meetingListener;
    }

    @Override
    public void onSubjectChanged(String jidOperator, String meetingId) {
        logger.info("meetinglog onCloseMeeting() operatorJid=" + jidOperator + "meetingId =" + meetingId);
        if (listener != null) {
            // The operator jid and the meeting id are delivered to onCloseMeeting.
            listener.onCloseMeeting(jidOperator, meetingId);
        }
    }

    @Override
    public void onMemberLeft(MeetingMember member) {
        logger.info("meetinglog onEnterMeeting() member=" + member);
        if (listener != null) {
            // The member is delivered to onEnterMeeting.
            listener.onEnterMeeting(member);
        }
    }

    @Override
    public void onMemberUpdated(String jidOperator, MeetingMember member) {
        // The log also records the current user's jid from GeneralManager, so the affected member
        // can be compared with the local user.
        logger.info("meetinglog onQuitMeeting() operatorJid=" + jidOperator + ")(member == " + member + ")( 自己 jid == " + GeneralManager.getUserJid());
        if (listener != null) {
            // The operator and the member go to onQuitMeeting.
            listener.onQuitMeeting(jidOperator, member);

        }
    }

    @Override
    public void onMeetingOpened(String jidOperator, String meetingId, String meetingName) {
        // Only logged; the meeting name is recorded as subject and nothing is forwarded.
        logger.info("meetinglog onMeetingCall() operatorJid=" + jidOperator + ")(meetingId == " + meetingId + ")(subject ==" + meetingName);
    }

    @Override
    public void onCallCancelled(String jidOperator, String meetingId) {
        logger.info("meetinglog onCancelMeetingCall() operatorJid=" + jidOperator + ")(meetingId == " + meetingId);
    }

    @Override
    public void onCallRejected(String jidOperator, String meetingId, MeetingSets.RejectType type) {
        logger.info("meetinglog onRejectMeetingCall() operatorJid=" + jidOperator + ")(meetingId == " + meetingId);
        if (listener != null) {
            // The reject type is passed through unchanged with the operator and meeting ids.
            listener.onRejectMeetingCall(jidOperator, meetingId, type);
        }
    }

    @Override
    public void onCallTimeout(String meetingId, String subject) {
        logger.info("meetinglog onMeetingSubjectChange() meetingID=" + meetingId + ")(subject == " + subject);
        if (listener != null) {
            // The meeting id and subject reach onMeetingSubjectChange.
            listener.onMeetingSubjectChange(meetingId, subject);
        }
    }

    @Override
    public void onHostAssigned(String jidOperator, String meetingId) {
        // Only logged; the listener is not told.
        logger.info("meetinglog onAcceptMeetingCall() operatorJid=" + jidOperator + ")(meetingId == " + meetingId);
    }

    @Override
    public void onCallAccepted(String meetingId, String hostJid) {
        logger.info("meetinglog onSetHost() hostJid=" + hostJid + ")(meetingId == " + meetingId);
        if (listener != null) {
            // Delivered as onSetHost, with meetingId first and hostJid second, in the order
            // received.
            listener.onSetHost(meetingId, hostJid);
        }
    }

    @Override
    public void onMembersAdded(String meetingId, Vector<MeetingMember> vec) {
        logger.info("meetinglog onMemberUpdate() idMeeting=" + meetingId + ")(members == " + vec);
        if (listener != null) {
            // The whole member vector is passed on at once to onMemberUpdate.
            listener.onMemberUpdate(meetingId, vec);
        }
    }

    @Override
    public void onMemberInvited(String jidOperator, String meetingId, MeetingMember member) {
        logger.info("meetinglog onKickOut() operatorJid=" + jidOperator + ")(meetingId == " + meetingId + ")(member == " + member);
        if (listener != null) {
            // The operator, the meeting and the member are delivered to onKickOut.
            listener.onKickOut(jidOperator, meetingId, member);

        }
    }

    @Override
    public void onMemberJoined(String jidOperator) {
        logger.info("meetinglog onBeenKickout() jidOperator=" + jidOperator);
        if (listener != null) {
            // Only the operator jid is available here, and it reaches onBeenKickout.
            listener.onBeenKickout(jidOperator);
        }
    }

    @Override
    public void onMemberExited(String meetingId, MeetingSets.ExitReason strReason) {
        logger.info("meetinglog onExitMeeting() idMeeting=" + meetingId + ")(reason == " + strReason);
        if (listener != null) {
            // The exit reason enum is passed through as received.
            listener.onExitMeeting(meetingId, strReason);
        }
    }

    @Override
    public void onHostChanged(MeetingMember oldHost, MeetingMember newHost) {
        logger.info("meetinglog onReplace() oldMember=" + oldHost + ")(newMember == " + newHost);
        if (listener != null) {
            // The old and new host are delivered to onReplace in that order.
            listener.onReplace(oldHost, newHost);
        }
    }

    @Override
    public void onResourceChanged(MeetingSets.MResource resource) {
        logger.info("meetinglog onBeenReplace() resouce=" + resource);
        if (listener != null) {
            // The resource value is delivered to onBeenReplace.
            listener.onBeenReplace(resource);

        }

    }

    @Override
    public void onMeetingClosed(String phone) {
        logger.info("meetinglog onBeenPhoneReplace() phone=" + phone);
        if (listener != null) {
            // The single string argument, logged as phone, is delivered to onBeenPhoneReplace.
            listener.onBeenPhoneReplace(phone);

        }
    }

    @Override
    public void onMemberStatusChanged(String meetingId, int result) {
        logger.info("meetinglog onVideoCallHandled() idMeeting=" + meetingId + ")(result == " + result);
        if (listener != null) {
            // The integer result is delivered unchanged to onVideoCallHandled.
            listener.onVideoCallHandled(meetingId, result);
        }
    }

    @Override
    public void onMeetingsListed(Set<MeetingInfo> meetings) {
        logger.info("meetinglog onMeetingListChange() meets=" + meetings);
        if (listener != null) {
            // The whole set of meetings is handed over to onMeetingListChange.
            listener.onMeetingListChange(meetings);

        }
    }

    @Override
    public void onCommandReceived(SessionCommand command) {
        // Commands are logged but not acted on.
        logger.info("meetinglog onCommandComing() commands=" + command);
    }

    @Override
    public void onLoginStatusChanged(String jidMember, MeetingSets.MLoginStatus loginStatus) {
        logger.info("meetinglog onLoginStatus() idMeeting=" + jidMember + ")(status == " + loginStatus);
    }

    @Override
    public void onModeChanged(int countdown) {
        logger.info("meetinglog onConfirmAutoEnd() seconds=" + countdown);
        if (listener != null) {
            // The countdown value, logged as seconds, is passed to onConfirmAutoEnd.
            listener.onConfirmAutoEnd(countdown);
        }
    }

    @Override
    public void onMemberCountChanged(int count) {

    }

    @Override
    public void onSessionReset() {
        logger.info("meetinglog onReloginSuccess() 重新登录");
        if (listener != null) {
            // A session reset reaches the listener as onReloginSuccess, with no arguments.
            listener.onReloginSuccess();
        }
    }
}
