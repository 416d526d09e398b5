/*
 * Fans out screen-share events from one shared IScreenShareListener to every listener registered
 * here. These cover share start and stop, control rights, marking, mouse and frame updates, call
 * results and Boxmate notices. Each callback walks the copy-on-write list and queues one
 * TaskExecutor Runnable per listener, capturing its arguments through final parameters. A
 * listener's exception is caught and dropped inside its own Runnable, so it never reaches
 * TaskExecutor. addListener and removeListener can change the list at any time without disturbing
 * a loop already running.
 */
package com.torvodex.meetinglib;

import android.graphics.Rect;

import com.torvodex.coreum.meeting.screenshare.IScreenShareListener;
import com.torvodex.coreum.meeting.screenshare.MarkData;
import com.torvodex.coreum.meeting.screenshare.MarkID;
import com.torvodex.coreum.meeting.screenshare.ScreenShareInfo;
import com.torvodex.coreum.util.YSize;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenShareListenerDispatcher implements IScreenShareListener {

    /**
     * Set by the first getInstance call and returned unchanged after that.
     */
    private static ScreenShareListenerDispatcher instance;

    /**
     * Dispatch loops iterate this list directly. Adding or removing copies it, so a loop on
     * another thread goes on over the listeners it started with.
     */
    private List<IScreenShareListener> listeners;

    /**
     * Private, so getInstance is the only source of a dispatcher.
     */
    private ScreenShareListenerDispatcher() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public static ScreenShareListenerDispatcher getInstance() {
        if (instance == null) {
            instance = new ScreenShareListenerDispatcher();
        }
        return instance;
    }


    /**
     * The boolean is captured by value, so each queued task sees the state from its own call even
     * when several calls arrive before the tasks run. For example, true then false are submitted
     * in that order for each listener.
     */
    @Override
    public void onCtrlAllowState(final boolean state) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Only the listener call sits inside the try, so an exception there ends this
                    // task alone.
                    try {
                        listener.onCtrlAllowState(state);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * The same ScreenShareInfo reference goes to every listener; nothing is copied here.
     */
    @Override
    public void onStart(final ScreenShareInfo info) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onStart(info);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Only the id string reaches listeners. Nothing here links onStart to onStop, so a stop is
     * forwarded whether or not a start was seen.
     */
    @Override
    public void onStop(final String id) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onStop(id);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Despite the get prefix, this is a callback like the others: it returns nothing and forwards
     * face and size to every listener.
     */
    @Override
    public void getSrcPictureResponse(final String face, final YSize size) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.getSrcPictureResponse(face, size);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * The id is forwarded as is; this class keeps no record of who requested or holds control.
     */
    @Override
    public void onRequestCtrlRight(final String id) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onRequestCtrlRight(id);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onCancelCtrlRequest(final String id) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onCancelCtrlRequest(id);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Arguments are forwarded in the order received: jidMaster, jidMember, then code.
     */
    @Override
    public void onRejctCtrlRequest(final String jidMaster, final String jidMember, final int code) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onRejctCtrlRequest(jidMaster, jidMember, code);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Argument order is kept, newController first and then oldController, matching the listener
     * method's parameters.
     */
    @Override
    public void onGiveCtrlRight(final String newController, final String oldController) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onGiveCtrlRight(newController, oldController);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * curController and lastController reach each listener in the same order they arrived.
     */
    @Override
    public void onReleaseCtrlRight(final String curController, final String lastController) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onReleaseCtrlRight(curController, lastController);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onTempSetRemoteCtrlState(final String id, final boolean state) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onTempSetRemoteCtrlState(id, state);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * This class keeps no mark state of its own. Any tracking of mark requests, starts, stops and
     * removals happens only in the listeners that receive these forwarded calls.
     */
    @Override
    public void onRequestMark(final String id) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onRequestMark(id);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onCancelMarkRequest(final String id) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onCancelMarkRequest(id);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onStartMark(final String id) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onStartMark(id);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onStopMark(final String id) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onStopMark(id);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Every listener gets the same MarkData reference, not a copy.
     */
    @Override
    public void onSendMarkData(final MarkData data) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onSendMarkData(data);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * The same Vector of MarkID instance, not a copy, goes to every listener along with the id.
     */
    @Override
    public void onRemoveMark(final String id, final Vector<MarkID> vector) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onRemoveMark(id, vector);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * All listeners share this one Vector instance; no per-listener copy is made.
     */
    @Override
    public void onGetAllMarkDataResponse(final Vector<MarkData> vector) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onGetAllMarkDataResponse(vector);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onClearAllMark() {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onClearAllMark();
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * id and state travel together in one task per listener, so each listener gets the pair from
     * the same call.
     */
    @Override
    public void onEnableOtherMark(final String id, final boolean state) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onEnableOtherMark(id, state);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * i and i1 are forwarded in that order as captured ints, so a later call cannot change the
     * values an earlier queued task delivers.
     */
    @Override
    public void onMousePosition(final String id, final int i, final int i1) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onMousePosition(id, i, i1);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * The same Rect instance, not a copy, is handed to every listener together with the id.
     */
    @Override
    public void onUpdateFameData(final String id, final Rect rect) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onUpdateFameData(id, rect);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Both floats are captured by value at call time. For example, a call with 30.0 and 28.5
     * delivers exactly those values to every listener, whatever later calls bring.
     */
    @Override
    public void onUpdateFrameRate(final float frameRate, final float avgFrameRate) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onUpdateFrameRate(frameRate, avgFrameRate);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void onSendBuffer(final int i) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onSendBuffer(i);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Queues a task with no arguments for each listener; with an empty list the call has no
     * effect.
     */
    @Override
    public void onCatchScreen() {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onCatchScreen();
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * refCode is forwarded unchanged; this class does no matching of codes to requests.
     */
    @Override
    public void onCallSuccess(final int refCode) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onCallSuccess(refCode);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * refCode comes first and statusCode second, the same order as the listener method.
     */
    @Override
    public void onCallFailure(final int refCode, final int statusCode) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onCallFailure(refCode, statusCode);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Goes only to listeners registered on this dispatcher. BoxmateListenerDispatcher keeps a
     * separate list with its own onConnectRequest, so a listener that needs both must register on
     * both.
     */
    @Override
    public void onBoxmateConnectRequest(final String id, final int visionId) {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onBoxmateConnectRequest(id, visionId);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Reaches only this dispatcher's listeners, not those added to BoxmateListenerDispatcher for
     * onClientOffline.
     */
    @Override
    public void onBoxmateClientOffline() {
        for (final IScreenShareListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onBoxmateClientOffline();
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * Appends with no duplicate check, so a listener added twice gets two tasks per event. A
     * single removeListener call then leaves one registration in place.
     */
    public void addListener(IScreenShareListener listener) {
        this.listeners.add(listener);
    }

    /**
     * remove drops only the first equal entry. Removing an unregistered listener does
     * nothing.
     */
    public void removeListener(IScreenShareListener listener) {
        this.listeners.remove(listener);
    }
}
