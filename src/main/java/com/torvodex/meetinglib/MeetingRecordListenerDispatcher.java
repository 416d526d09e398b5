/*
 * Forwards meeting-info and meeting-record updates from one shared IMeetingRecordListener to each
 * listener added here, as one TaskExecutor Runnable per listener. Unlike the other dispatchers,
 * which drop listener errors, this one logs each exception at WARNING with the callback's name. A
 * failing listener therefore shows up in java.util.logging output without stopping the others.
 */
package com.torvodex.meetinglib;

import com.torvodex.coreum.meeting.IMeetingRecordListener;
import com.torvodex.coreum.meeting.MeetingInfo;
import com.torvodex.coreum.meeting.MeetingRecord;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MeetingRecordListenerDispatcher implements IMeetingRecordListener {

    private static final Logger LOGGER = Logger.getLogger(MeetingRecordListenerDispatcher.class.getName());

    private static MeetingRecordListenerDispatcher instance;

    public static MeetingRecordListenerDispatcher getInstance() {
        if (instance == null) {
            instance = new MeetingRecordListenerDispatcher();
        }
        return instance;
    }

    /**
     * A plain ArrayList kept in registration order. Duplicates are allowed, so a listener added
     * twice gets two tasks per update.
     */
    private List<IMeetingRecordListener> listeners;

    private MeetingRecordListenerDispatcher() {
        listeners = new ArrayList<>();
    }

    @Override
    public void onModifyMeetingInfo(final MeetingInfo info) {
        for (final IMeetingRecordListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onModifyMeetingInfo(info);
                    } catch (Exception ex) {
                        // Passing ex as the third argument keeps the stack trace in the log
                        // record.
                        LOGGER.log(Level.WARNING, "Listener failed on onModifyMeetingInfo", ex);
                    }
                }
            });
        }
    }

    /**
     * Every listener receives the same Vector reference; no copy is taken here before the tasks
     * are queued.
     */
    @Override
    public void onMeetingRecordUpdate(final Vector<MeetingRecord> records) {
        for (final IMeetingRecordListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onMeetingRecordUpdate(records);
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Listener failed on onMeetingRecordUpdate", ex);
                    }
                }
            });
        }
    }

    public void addListener(IMeetingRecordListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(IMeetingRecordListener listener) {
        this.listeners.remove(listener);
    }
}
