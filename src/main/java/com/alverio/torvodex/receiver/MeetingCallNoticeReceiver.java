/*
 * Sorts meeting broadcasts by action and hands them to the subclass. A call notice is unpacked
 * into its separate extras, and an exist notice carries a serialized MeetingInfo. Both callbacks
 * run on the thread that calls onReceive, and any other action is ignored.
 */
package com.alverio.torvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvodex.meetinglib.session.MeetingInfo;

/**
 * Receives "com.alverio.torvodex.meeting_call_notice" (BroadcastSender.sendMeetingCallNotice) and
 * "com.alverio.torvodex.meeting_exist_notice" (BroadcastSender.sendMeetingExistNotice).
 */
public abstract class MeetingCallNoticeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.alverio.torvodex.meeting_call_notice".equals(intent.getAction())) {
            // A missing string extra arrives as null, and a missing "isHost" arrives as false. The
            // "activity" extra becomes the data argument.
            processCallingData(intent.getStringExtra("meetingId"), intent.getStringExtra("subject"),
                    intent.getStringExtra("operatorJid"), intent.getBooleanExtra("isHost", false),
                    intent.getStringExtra("activity"));
        } else if ("com.alverio.torvodex.meeting_exist_notice".equals(intent.getAction())) {
            // If the "meetingInfo" extra is absent, processExistData receives null.
            processExistData((MeetingInfo) intent.getSerializableExtra("meetingInfo"));
        }
    }

    public abstract void processCallingData(String meetingId, String subject, String operatorJid, boolean isHost, String data);

    public abstract void processExistData(MeetingInfo meetingInfo);
}
