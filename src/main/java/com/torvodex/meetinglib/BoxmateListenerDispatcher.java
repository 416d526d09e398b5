/*
 * Relays the five IBoxmateListener callbacks from one shared dispatcher to every listener added
 * here. Each event becomes one TaskExecutor Runnable per registered listener, built over final
 * captures of the arguments. Any exception a listener throws is caught and dropped inside its own
 * Runnable.
 */
package com.torvodex.meetinglib;

import com.torvodex.coreum.meeting.boxmate.IBoxmateListener;
import com.torvodex.coreum.meeting.boxmate.RGBData;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoxmateListenerDispatcher implements IBoxmateListener {

    /**
     * Set once by the first getInstance call; later calls return this same object and its listener
     * list.
     */
    private static  BoxmateListenerDispatcher instance;

    public static BoxmateListenerDispatcher getInstance() {
        if (instance == null) {
            instance = new BoxmateListenerDispatcher();
        }
        return instance;
    }

    /**
     * Every dispatch loop walks this list. Adding or removing copies it, so a loop on another
     * thread goes on over the listeners it started with.
     */
    private List<IBoxmateListener> listeners;

    /**
     * Private, so all registrations go through the one instance from getInstance.
     */
    private BoxmateListenerDispatcher(){
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onConnectRequest(final String id,final int visionID) {
        for (final IBoxmateListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.onConnectRequest(id,visionID);
                    } catch (Exception ex){

                    }
                }
            });
        }
    }

    @Override
    public void onStartShareRequest( ) {
        for (final IBoxmateListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.onStartShareRequest();
                    } catch (Exception ex){

                    }
                }
            });
        }
    }

    /**
     * Every listener gets the same RGBData reference and flag, and a task is queued per listener
     * for each frame. The number of submitted tasks is therefore frames times listeners: for
     * example, 10 frames with 3 listeners submit 30 Runnables.
     */
    @Override
    public void onScreenData(final RGBData data,final boolean flag) {
        for (final IBoxmateListener listener: listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.onScreenData(data,flag);
                    } catch (Exception ex){

                    }
                }
            });
        }
    }

    @Override
    public void onStopShareRequest(){
        for (final  IBoxmateListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.onStopShareRequest();
                    } catch (Exception ex){

                    }
                }
            });

        }
    }

    @Override
    public void onClientOffline( ) {
        for (final IBoxmateListener listener: listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.onClientOffline();
                    } catch (Exception ex){

                    }
                }
            });
        }

    }


    /**
     * No duplicate check, so a listener added twice is called twice per event.
     */
    public void addListener(IBoxmateListener listener){
        this.listeners.add(listener);
    }

    /**
     * Drops the first equal entry; a listener that was never added is ignored.
     */
    public void removeListener(IBoxmateListener listener){
        this.listeners.remove(listener);
    }
}
