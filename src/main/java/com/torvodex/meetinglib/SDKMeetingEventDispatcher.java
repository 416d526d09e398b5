/*
 * Fans meeting events from the SDK out to every registered IMeetingListener. It is itself a
 * listener, held as a lazily created singleton. Each callback loops over the listener list and
 * submits one Runnable per listener to the shared TaskExecutor, and that Runnable makes the
 * listener call. Any Exception a listener throws is caught inside its own Runnable, so one failing
 * listener does not stop the others from being called.
 */
package com.torvodex.meetinglib;

import com.torvodex.coreum.meeting.IMeetingListener;
import com.torvodex.coreum.meeting.member.MeetingMember;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 统一派发SDK回调的会议事件到上层
 *
 */

public class SDKMeetingEventDispatcher implements IMeetingListener {

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static SDKMeetingEventDispatcher instance;
    /**
     * Keeps listeners in registration order and allows duplicates, so a listener added twice is
     * called twice for each event.
     */
    private List<IMeetingListener> listeners = new ArrayList<>();

    private SDKMeetingEventDispatcher() {}

    public static SDKMeetingEventDispatcher getInstance(){
       if(instance == null){
           instance = new SDKMeetingEventDispatcher();
       }
       return instance;
    }

    @Override
    public void onMeetingClose(final String meetingId, final String msg, final int precode) {
        // Parameters are final because each anonymous Runnable captures them. The loop only
        // submits tasks; the listener calls themselves happen when TaskExecutor runs them.
        for (final IMeetingListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any Exception from the listener is dropped here, so it leaves no log and
                        // never reaches the code that raised the event.
                        listener.onMeetingClose(meetingId, msg, precode);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onExitMeeting(final String meetingId, final int exitReason) {
        for (final IMeetingListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onExitMeeting(meetingId, exitReason);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onLoginStatus(final String reason, final int status) {
        for (final IMeetingListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onLoginStatus(reason, status);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onReloginSuccess() {
        for (final IMeetingListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onReloginSuccess();
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onConfirmAutoEnd(final int min) {
        for (final IMeetingListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onConfirmAutoEnd(min);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onMemberUpdate(final String meetingId, final Vector<MeetingMember> members) {
        for (final IMeetingListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onMemberUpdate(meetingId, members);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onBeenKickout(final String meetingId) {
        for (final IMeetingListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onBeenKickout(meetingId);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onBeenReplace(final String meetingId) {
        for (final IMeetingListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onBeenReplace(meetingId);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void onBeenPhoneReplace(final String meetingId) {
        for (final IMeetingListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onBeenPhoneReplace(meetingId);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * A listener receives only the events dispatched after it is added; earlier events are not
     * replayed.
     */
    public void addListener(IMeetingListener listener) {
        listeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first entry equal to the argument, so a listener added twice
     * stays registered once.
     */
    public void removeListener(IMeetingListener listener) {
        listeners.remove(listener);
    }
}
