/*
 * Pushed notices of edited meeting info and updated record lists; registered through
 * MeetingRecordManager.
 */
package com.torvodex.coreum.meeting;

import java.util.Vector;

public interface IMeetingRecordListener {

    void onModifyMeetingInfo(MeetingInfo info);
	void onMeetingRecordUpdate(Vector<MeetingRecord> vecRecord);
}
