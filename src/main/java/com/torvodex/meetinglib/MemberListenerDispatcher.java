/*
 * Passes the seven IMemberListener callbacks from one shared dispatcher to every registered
 * listener. These cover entering, leaving, kick-outs, host replacement, actor changes and two
 * failure notices. Each callback queues one TaskExecutor Runnable per listener over final captures
 * of its arguments, and each Runnable catches whatever its listener throws. A registration lasts
 * for the life of the instance.
 */
package com.torvodex.meetinglib;

import com.torvodex.coreum.meeting.member.IMemberListener;
import com.torvodex.coreum.meeting.member.MeetingMember;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemberListenerDispatcher implements IMemberListener {
    /**
     * Filled by the first getInstance call; every later caller shares this dispatcher and its
     * listeners.
     */
    private static MemberListenerDispatcher instance;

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

    /**
     * Private, so every registration lands in the one list reached through getInstance.
     */
    private MemberListenerDispatcher() {
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onEnter(final MeetingMember member) {
        // Each call queues one task per listener in current list order; with no listeners the call
        // does nothing.
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A throw from this listener is caught here and goes no further, so the
                        // tasks for the other listeners still run as submitted.
                        listener.onEnter(member);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * The id string and the MeetingMember object are forwarded unchanged, in that order.
     */
    @Override
    public void onLeft(final String memberJid, final MeetingMember member) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onLeft(memberJid, member);
                    } catch (Exception ex) {

                    }
                }
            });
        }

    }

    @Override
    public void onKickout(final String hostId, final MeetingMember member) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onKickout(hostId, member);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Both hosts reach every listener as the same references, old host first.
     */
    @Override
    public void onReplace(final MeetingMember oldHost, final MeetingMember newHost) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onReplace(oldHost, newHost);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * The two byte arguments are primitives captured by value, so each listener sees the values
     * from this call even if its task runs later.
     */
    @Override
    public void onActorChange(final String demonstrator, final byte jidLastDemonstrator, final byte notifyType) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onActorChange(demonstrator, jidLastDemonstrator, notifyType);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onSetHostFailure(final String host) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onSetHostFailure(host);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onKickoutFailure(final String hostId) {
        for (final IMemberListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onKickoutFailure(hostId);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Appends even if the listener is already present, so repeated registration multiplies the
     * tasks per event. For example, one listener added twice gets two onEnter calls for a single
     * entry.
     */
    public void addListener(IMemberListener listener) {
        this.listeners.add(listener);
    }
}
