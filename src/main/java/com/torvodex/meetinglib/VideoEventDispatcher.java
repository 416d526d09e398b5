/*
 * Fans each video event received through IVideoListener out to every listener registered with
 * addListener, passing the same arguments on unchanged. Each delivery is wrapped in its own
 * Runnable and handed to TaskExecutor, so the code that raises the event does not run listener
 * code itself. An exception from one listener is caught inside that listener's task and cannot
 * stop delivery to the others. The listeners sit in a CopyOnWriteArrayList, so a listener added or
 * removed while an event is being fanned out does not disturb the loop already running, which
 * walks the snapshot it started with.
 */
package com.torvodex.meetinglib;

import com.torvodex.coreum.meeting.video.IVideoListener;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoEventDispatcher implements IVideoListener {
    /**
     * Shared instance, created by getInstance on its first call and returned unchanged on every
     * later call.
     */
    private static VideoEventDispatcher instance ;

    /**
     * Private, so instances come only from getInstance.
     */
    private VideoEventDispatcher(){}



    /**
     * Iterating this list works on a snapshot, so the dispatch loops never throw
     * ConcurrentModificationException when addListener or removeListener runs during an event.
     */
    private List<IVideoListener> listeners = new CopyOnWriteArrayList<IVideoListener>();

    public static VideoEventDispatcher getInstance(){
        if (instance == null){
            instance = new VideoEventDispatcher();
        }
        return instance;
    }


    /**
     * Every event method below follows one pattern: one executor task per listener, carrying the
     * event's arguments. The parameters are final so the anonymous Runnable can capture them.
     */
    @Override
    public void onMainVideoChange(final UserCameraID old, final UserCameraID n) {
        // The snapshot is taken here, so a listener registered after this point misses this event
        // even if the tasks have not run yet.
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    // Catching here means a failing listener loses only this one event. Its task
                    // ends normally and the other listeners' tasks are unaffected.
                    try{
                        listener.onMainVideoChange(old ,n);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * The jid and both status ints reach listeners as raw values, with no conversion.
     */
    @Override
    public void onVideoStatus(final String jid, final int oldStatus, final int newStatus) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onVideoStatus(jid, oldStatus, newStatus);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onUpdateVideoLayout(final int videoNumber) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onUpdateVideoLayout(videoNumber);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onSetVideoPolling(final boolean isPolling, final int pollingSecond) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onSetVideoPolling(isPolling, pollingSecond);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * The same Vector instance goes to every listener, so a listener that changes it changes what
     * the other listeners see, whichever tasks run later or at the same time.
     */
    @Override
    public void onUpdateVideoWall(final Vector<UserCameraID> video) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onUpdateVideoWall(video);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onMemberCameraData(final UserCameraID allCamera) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onMemberCameraData(allCamera);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * An event with no arguments is still posted once per registered listener.
     */
    @Override
    public void onWatchVideosPause() {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onWatchVideosPause();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onRequestOpenVideo(final String fromJid) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onRequestOpenVideo(fromJid);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onStartVideoWall(final boolean isStart, final String videoLayout) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onStartVideoWall(isStart, videoLayout);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onRefuseOpenVideo(final String fromJid) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onRefuseOpenVideo(fromJid);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onCameraNumberChange(final String jid) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onCameraNumberChange(jid);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * The camera number stays a short all the way to the listener.
     */
    @Override
    public void onDefaultCameraChange(final String jid, final short number) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.onDefaultCameraChange(jid, number);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void openDeviceResult(final String deviceId, final boolean isSucceed) {
        for (final IVideoListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try{
                        listener.openDeviceResult(deviceId, isSucceed);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Duplicates are not checked. A listener added twice sits in the list twice and receives each
     * event twice, in two separate tasks.
     */
    public void addListener(IVideoListener listener){
        listeners.add(listener);
    }

    /**
     * List.remove drops only the first matching entry, so a listener added twice must be removed
     * twice to stop all deliveries.
     */
    public void removeListener(IVideoListener listener){
        listeners.remove(listener);
    }
}
