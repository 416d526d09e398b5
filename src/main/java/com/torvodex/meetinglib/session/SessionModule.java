/*
 * Contract of the meeting session module. It covers querying host and presence; starting,
 * entering, leaving and closing meetings; calling members; sending session commands; and fetching
 * member and meeting lists. Most operations report through OperationCallback, ResultCallback or
 * similar callbacks rather than return values. Events go to MeetingSessionListener objects
 * registered through addListener, which is how CallRejectManager follows call rejections and
 * departures.
 */
package com.torvodex.meetinglib.session;

import android.util.Pair;

import com.torvodex.meetinglib.MeetingModule;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.MeetingSets.EType;
import com.torvodex.meetinglib.MeetingSets.Role;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.SessionCommand;

import java.util.Map;
import java.util.Set;

public interface SessionModule extends MeetingModule {
	MeetingMember getHost();
	
	boolean isHost();

	boolean isAtMeeting();

	/**
	 * Listeners added here receive MeetingSessionListener callbacks; CallRejectManager registers
	 * itself from its constructor.
	 */
	void addListener(MeetingSessionListener meetingSessionListener);

	void removeListener(MeetingSessionListener meetingSessionListener);
	
	void addPhoneListener(PhoneListener phoneListener);

	void removePhoneListener(PhoneListener phoneListener);

	void changeSubject(String subject);
	
	void setHost(String account, OperationCallback callback);
	
	void kickOut(String account, OperationCallback callback);
	
	void quitMeeting(OperationCallback callback);

	void closeMeeting(OperationCallback callback);
	
	void cancelAutoEnd(OperationCallback callback);

	void clearServerStatus(String id, OperationCallback callback);
	
	void sessionDection(MeetingInfoCallback meetingInfoCallback);
	
	void enterMeeting(String meetingId,Role role,EType type,OperationCallback callback);

	/**
	 * members maps each EType to a set of account strings, the same shape that meetingCall and
	 * CallRejectManager.startRejectTimers take. The new id arrives through MeetingIdCallback.
	 */
	void startMeeting(String subject, Map<EType, Set<String>> members,Map<String, String> param,MeetingIdCallback meetingIdCallback);

	void swichToTel(OperationCallback callback);

	void systemDroped();

	void cancelStartMeeting();

	void noticeCommand(SessionCommand command,OperationCallback callback);

	void cancelEnterMeeting();

	void setMainVedioMode(MeetingSets.MainVideoMode mode);

	MeetingSets.MainVideoMode getMainVedioMode();

	void getAllMeetingMembers(ResultCallback<Set<MeetingMember>> resultCallback);
	
	void getAllMeetingMembers(Set<String> accounts, int emid, int page, ResultCallback<Map<String, Set<MeetingMember>>> resultCallback);
	
	void getMeetingMembers(Set<String> accounts, ResultCallback<Map<String, MeetingMember>> resultCallback);
	
	void getMeetingMembersByPhone(Set<String> phones, ResultCallback<Map<String, MeetingMember>> resultCallback);

	void getAllInMeetingMembers(ResultCallback<Set<MeetingMember>> allInMeetingMember);

	void getAlliUninMeetingMembers(ResultCallback<Set<MeetingMember>> allUnInMeetingMembers);

	void getAllOpeningMeeting(String feedId, ResultCallback<Pair<String,Set<MeetingInfo>>> allOpeningMeetingCallback);

	void getClosedAllMeeting(String meetingId,ResultCallback resultCallback);

	void getAllOpeningMeetingIncrement(Set<String> excludedMeetings, ResultCallback allOpeningMeetingIncrementCallback);

	/**
	 * Pairs with cancelMeetingCall, which takes the same map shape but no callback.
	 */
	void meetingCall(Map<EType,Set<String>> callList, OperationCallback operationCallback);

	void cancelMeetingCall(Map<EType,Set<String>> callList);

	void acceptMeetingCall(String meetingId, String meetingHost, OperationCallback operationCallback);
	
	/**
	 * Unlike acceptMeetingCall, this takes no callback, so its outcome is not reported to the
	 * caller.
	 */
	void rejectMeetingCall(String meetingId, String meetingHost, MeetingSets.RejectType rejectType);


}
