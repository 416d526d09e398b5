/*
 * Queries and edits meeting history through native calls: paged record lists, info for one or many
 * meeting IDs, keyword search, meeting members and info changes. Each query reports back through
 * its own nested result interface. Pushed changes go to the IMeetingRecordListener set with
 * setMeetingRecordListener.
 */
package com.torvodex.coreum.meeting;

import com.torvodex.coreum.meeting.member.MeetingMember;

import java.util.HashMap;
import java.util.Vector;

public class MeetingRecordManager {
	public static interface OnGetMeetingRecordResult {
		public abstract void onSuccess(Vector<MeetingRecord> recordV);
		public abstract void onFailure(int errCode,String errText);
	}
	public static interface OnGetMeetingInfoResult {
		public abstract void onSuccess(Vector<MeetingInfo> infoV);
		public abstract void onFailure(int errCode,String errText);
	}
	public static interface OnSearchMeetingRecordResult {
		public abstract void onSuccess(String subject,Vector<MeetingRecord> recordV);
		public abstract void onFailure(int errCode,String errText);
	}
	public static interface OnModifyMeetingInfoResult {
		public abstract void onSuccess();
		public abstract void onFailure(int errCode,String errText);
	}
	public static interface OnGetMeetingMemberResult {
		public abstract void onSuccess(String meetingID,Vector<MeetingMember> memberV);
		public abstract void onFailure(int errCode,String errText);
	}

	/**
	 * Meeting state codes; unlike the MEETSDK_ERR_DEF fields these are final constants and can
	 * serve as switch case labels.
	 */
	public static final int CUM_MEETING_END = 0; //!< 已结束
	public static final int CUM_MEETING_RUNNING = 1; //!< 进行中
	public static final int CUM_MEETING_NOTSTART = 2; //!< 未开始

	public static native void setMeetingRecordListener(IMeetingRecordListener listener);
	/**
	 * Here extParams is an int, not a map as in modifyMeetingInfo.
	 */
	public static native void getMeetingRecord(int offset,int count,int extParams,OnGetMeetingRecordResult result);
	public static native void modifyMeetingInfo(String meetingID,String subject,HashMap<String, String> extParams,OnModifyMeetingInfoResult result);
	/**
	 * Wraps the single ID in a one-element Vector and delegates to the Vector overload, so the
	 * result still arrives as a Vector of MeetingInfo.
	 */
	public static void getMeetingInfo(String meetingID,OnGetMeetingInfoResult result){
		final Vector<String> idMeetingV = new Vector<String>();
		idMeetingV.add(meetingID);
		getMeetingInfo(idMeetingV,result);
	}
	public static native void getMeetingInfo(Vector<String> idMeetingV,OnGetMeetingInfoResult result);
	/**
	 * On success the subject string arrives with the matching records.
	 */
	public static native void searchMeetingRecord(String keyword,int off,int count,int extParams,OnSearchMeetingRecordResult result);
	/**
	 * Success returns the meeting ID along with the member list for the requested range.
	 */
	public static native void getMeetingMember(String meetingID,int off,int count,OnGetMeetingMemberResult result);
}
