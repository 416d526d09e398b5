package com.torvodex.meetinglib;

import com.torvodex.coreum.meeting.member.IMemberListener;
import com.torvodex.coreum.meeting.member.MeetingMember;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches IMemberListener events to all registered listeners. Each listener call runs as a
 * separate TaskExecutor task.
 */
public class MemberListenerDispatcher implements IMemberListener {
    private static MemberListenerDispatcher instance;

    /**
     * Builds the singleton lazily, creating the instance on the first call only.
     */
    public static MemberListenerDispatcher getInstance() {
        if (instance == null) {
            instance = new MemberListenerDispatcher();
        }
        return instance;
    }

    /**
     * Every dispatch method iterates this list directly. The SDK dispatches on its own thread while
     * listeners register on others (VideoWallManager on the first getInstance, from a task), so
     * the list is copy-on-write: a loop iterates the listeners as they were when it began, and a
     * registration during it throws no ConcurrentModificationException.
     */
    private List<IMemberListener> listeners;

    private MemberListenerDispatcher() {
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onEnter(final MeetingMember member) {
        // An exception from one listener is caught and discarded inside its own task, so the
        // remaining listeners are still called.
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onEnter(member);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onLeft(final String arg0, final MeetingMember member) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onLeft(arg0, member);
                    } catch (Exception ex) {

                    }
                }
            });
        }

    }

    @Override
    public void onKickout(final String arg0, final MeetingMember member) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onKickout(arg0, member);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Both MeetingMember references are passed on unchanged and shared by every listener's task.
     * Nothing is copied here.
     */
    @Override
    public void onReplace(final MeetingMember arg0, final MeetingMember arg1) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onReplace(arg0, arg1);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * The byte arguments are captured by value when each task is built.
     */
    @Override
    public void onActorChange(final String arg0, final byte arg1, final byte arg2) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onActorChange(arg0, arg1, arg2);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onSetHostFailure(final String arg0) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onSetHostFailure(arg0);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onKickoutFailure(final String arg0) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onKickoutFailure(arg0);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * There is no duplicate check: registering a listener twice makes it receive every event
     * twice.
     */
    public void addListener(IMemberListener listener) {
        this.listeners.add(listener);
    }
}
