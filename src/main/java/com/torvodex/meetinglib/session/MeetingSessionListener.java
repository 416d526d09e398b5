/*
 * Callback contract for session events: members joining, leaving or changing, host changes,
 * meetings opening and closing, and call rejection, cancellation, acceptance and timeout.
 * Implementations register through SessionModule.addListener and must provide every method,
 * leaving unneeded ones empty as CallRejectManager does.
 */
package com.torvodex.meetinglib.session;

import com.torvodex.meetinglib.MeetingSets.ExitReason;
import com.torvodex.meetinglib.MeetingSets.MLoginStatus;
import com.torvodex.meetinglib.MeetingSets.MResource;
import com.torvodex.meetinglib.MeetingSets.RejectType;
import com.torvodex.meetinglib.SessionCommand;

import java.util.Set;
import java.util.Vector;

public interface MeetingSessionListener {

	public void onSessionReset();

	public void onResourceChanged(MResource resource);
	
	public void onCommandReceived(SessionCommand sc);
	
	public void onMemberCountChanged(int count);
	
	/**
	 * CallRejectManager reads the member's type and account here to stop a video callee's timer.
	 */
	public void onMemberLeft(MeetingMember me);
	
	public void onHostChanged(MeetingMember oldHost, MeetingMember newHost);
	
	public void onMeetingClosed(String accountName);
	
	public void onHostAssigned(String meetingId, String accountName);
	
	public void onModeChanged(int mode);

	public void onMeetingsListed(Set<MeetingInfo> meetingInfos);

	public void onMemberJoined(String meetingId);

	public void onMemberExited(String meetingId, ExitReason reason);

	public void onLoginStatusChanged(String account, MLoginStatus status);

	public void onMemberUpdated(String meetingId, MeetingMember meetingMember);

	public void onSubjectChanged(String meetingId, String subject);

	public void onMemberInvited(String meetingId, String account, MeetingMember meetingMember);

	public void onCallRejected(String account, String meetingId, RejectType rejectType);

	/**
	 * Arguments bind by position, with the host JID first. Implementations may name them in
	 * another order, as CallRejectManager does, so go by position.
	 */
	public void onMeetingOpened(String hostjid, String meetingId, String subject);

	public void onMembersAdded(String meetingId, Vector<MeetingMember> meetingMembers);

	public void onMemberStatusChanged(String email , int status);

	public void onCallCancelled(String account, String callId);

	public void onCallAccepted(String account, String callId);

	public void onCallTimeout(String account, String callId);
}
