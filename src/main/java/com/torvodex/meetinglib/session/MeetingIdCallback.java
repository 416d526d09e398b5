/*
 * Delivers a started meeting's id, or an error code and message.
 */
package com.torvodex.meetinglib.session;

public interface MeetingIdCallback {
    public void onSuccess(String meetingId);

    public void OnError(String errCode, String errMsg);
}
