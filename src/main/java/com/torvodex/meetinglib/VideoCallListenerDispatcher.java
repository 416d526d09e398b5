/*
 * Relays the nine IVideoCallListener callbacks from one shared dispatcher to the listeners added
 * here. Each callback queues one TaskExecutor Runnable per listener, built over final captures of
 * the callback's arguments. Each Runnable catches and drops anything its listener throws. The
 * listener list is a plain ArrayList in registration order, and a registration lasts for the life
 * of the instance.
 */
package com.torvodex.meetinglib;

import com.torvodex.coreum.Account;
import com.torvodex.coreum.meeting.IVideoCallListener;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VideoCallListenerDispatcher implements IVideoCallListener {

    /**
     * Assigned on the first getInstance call; every later call returns this object.
     */
    private static VideoCallListenerDispatcher instance;

    public static VideoCallListenerDispatcher getInstance() {
        if (instance == null) {
            instance = new VideoCallListenerDispatcher();
        }

        return instance;
    }

    /**
     * Registration order is kept and duplicates are allowed, since add appends without checking.
     */
    private List<IVideoCallListener> listeners;

    /**
     * Private, so listeners can only be added to the instance returned by getInstance.
     */
    private VideoCallListenerDispatcher() {
        listeners = new ArrayList<>();
    }

    /**
     * Three strings and the int videoType are captured per task. Strings are immutable and the int
     * is copied, so none of them can change between this call and when a task runs.
     */
    @Override
    public void onVideoCall(final String caller, final String callee, final String aliasName, final int videoType) {
        for (final IVideoCallListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only this call is guarded, so a throw ends just this listener's task.
                        listener.onVideoCall(caller, callee, aliasName, videoType);
                    } catch (Exception ex) {

                    }
                }
            });

        }

    }

    @Override
    public void onEnterMeeting(final String callee, final String alias) {
        for (final IVideoCallListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onEnterMeeting(callee, alias);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onAcceptCall(final String callee, final String notify) {
        for (final IVideoCallListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onAcceptCall(callee, notify);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * result is an int captured by value, so each listener gets the figure from this call.
     */
    @Override
    public void onRejectCall(final String callee, final String notify, final int result) {
        for (final IVideoCallListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onRejectCall(callee, notify, result);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * myself and canceller keep their order on the way through.
     */
    @Override
    public void onCancelCall(final String myself, final String canceller) {
        for (final IVideoCallListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onCancelCall(myself, canceller);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * resultCode and msg are forwarded unchanged; this class does not inspect resultCode.
     */
    @Override
    public void onSwitchPhoneResponse(final String phone, final int resultCode, final String msg) {
        for (final IVideoCallListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onSwitchPhoneResponse(phone, resultCode, msg);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onSelectMember(final String myself, final String member) {
        for (final IVideoCallListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onSelectMember(myself, member);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * The same Vector of Account reaches every listener; no copy is taken here, so all listeners
     * share one instance.
     */
    @Override
    public void onPostSelectedMembers(final String caller, final String chairman, final Vector<Account> vector) {
        for (final IVideoCallListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onPostSelectedMembers(caller, chairman, vector);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * detailedState is forwarded as given; nothing here maps it to a state.
     */
    @Override
    public void onVideoCallHandled(final String callee, final int detailedState) {
        for (final IVideoCallListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onVideoCallHandled(callee, detailedState);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Appends without a duplicate check. For example, adding one listener twice makes each
     * onVideoCall queue two tasks for it.
     */
    public void addListener(IVideoCallListener listener) {
        this.listeners.add(listener);
    }

}
