/*
 * Shared string keys for a meeting ID and a members entry.
 */
package com.torvodex.meetinglib.utils;

public class MeetingKeys {
	public static String KEY_MEETING_ID = "meetingID";
	public static String KEY_MEMBERS = "members";
}
