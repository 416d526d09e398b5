/*
 * Lazily creates a single helper whose constructor caches the meeting manager and its session
 * module in static fields. isInMeeting makes sure that setup has run before asking the session
 * module whether the user is in a meeting.
 */
package com.alverio.torvodex.util.meeting;

import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.session.SessionModuleDefault;

/**
 * manager,sessionModule 管理类
 */

public class MeetingSessionHelper {
    private static MeetingSessionHelper instance;
    private static MeetingManager meetingManager;
    private static SessionModuleDefault sessionModule;

    private MeetingSessionHelper() {
        meetingManager = MeetingManager.getInstance();
        // Casts the SESSION module to SessionModuleDefault; any other implementation would throw
        // ClassCastException here.
        sessionModule = (SessionModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.SESSION);
    }


    public static MeetingSessionHelper getInstance() {
        if (instance == null) {
            instance = new MeetingSessionHelper();
        }
        return instance;
    }

    public static boolean isInMeeting() {
        // The static fields are filled only by the constructor, so it must run before
        // sessionModule is read.
        if (instance == null)
            getInstance();
        return sessionModule.isAtMeeting();
    }

}
