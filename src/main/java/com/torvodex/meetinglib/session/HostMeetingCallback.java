/*
 * Operation callback that also supplies a meeting's host JID and meeting id.
 */
package com.torvodex.meetinglib.session;

public interface HostMeetingCallback extends OperationCallback{
	public String getHostJid();
	
	public String getMeetingId();
}
