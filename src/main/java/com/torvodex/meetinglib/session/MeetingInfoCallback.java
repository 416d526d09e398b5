/*
 * Delivers one MeetingInfo on success, or an error code and message.
 */
package com.torvodex.meetinglib.session;

public interface MeetingInfoCallback {
	public void onSuccess(MeetingInfo meetingInfo);

	public void onError(String errCode, String errMsg);
}
