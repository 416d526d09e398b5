/*
 * Passes every audio callback it receives on to each IAudioListener added through addListener, as
 * one TaskExecutor task per listener. The single shared instance comes from getInstance and is
 * itself an IAudioListener, so it can be handed to whatever raises these events. Each dispatch
 * method walks the copy-on-write list and wraps the listener call in a Runnable. That Runnable
 * captures the method's final arguments and catches any exception the listener throws.
 */
package com.torvodex.meetinglib;

import com.torvodex.coreum.meeting.audio.IAudioListener;
import com.torvodex.coreum.meeting.member.MeetingMember;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioListenerDispatcher implements IAudioListener {

    /**
     * Assigned by the first getInstance call and never reset, so all callers share one listener
     * list.
     */
    private static AudioListenerDispatcher instance;

    public static AudioListenerDispatcher getInstance() {
        if (instance == null) {
            instance = new AudioListenerDispatcher();
        }
        return instance;
    }

    /**
     * Holds listeners in the order they were added. Dispatch loops walk a snapshot of this list,
     * so it may change while a loop is running.
     */
    private List<IAudioListener> listeners;

    /**
     * Private, so getInstance is the only way to obtain a dispatcher.
     */
    private AudioListenerDispatcher(){
        listeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onAudioDeviceChange() {
        // With no listeners this submits nothing. With two listeners it submits two separate
        // Runnables, one per listener, in list order.
        for (final IAudioListener listener : listeners) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        // An exception from this call is caught inside the task, so it never
                        // reaches TaskExecutor and leaves the other listeners' tasks untouched.
                        listener.onAudioDeviceChange();
                    } catch (Exception ex){

                    }
                }
            });
        }
    }

    @Override
    public void openMicFailure(final MeetingMember member, final  int code) {
        for (final IAudioListener listener : listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.openMicFailure(member, code);
                    } catch (Exception ex){

                    }
                }
            });
        }
    }

    @Override
    public void closeMicFailure( final MeetingMember member, final int code) {
        for (final IAudioListener listener : listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.closeMicFailure(member,code);
                    } catch (Exception ex){

                    }
                }
            });
        }
    }

    /**
     * Every listener gets the same MeetingMember reference, with no copy made here. The two ints
     * are captured as they were at call time.
     */
    @Override
    public void onUpdateInputEnergy(final MeetingMember member, final  int energy, final int muteType) {
        for (final IAudioListener listener : listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.onUpdateInputEnergy(member,energy,muteType);
                    } catch (Exception ex){

                    }
                }
            });
        }
    }

    @Override
    public void onUpdatOutputEnergye(final  int energy) {
        for (final IAudioListener listener : listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.onUpdatOutputEnergye(energy);
                    } catch (Exception ex){

                    }
                }
            });
        }
    }

    @Override
    public void onAllMicClose(final  String id) {
        for (final IAudioListener listener : listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.onAllMicClose(id);
                    } catch (Exception ex){

                    }
                }
            });
        }
    }

    @Override
    public void onAudioStatus(final MeetingMember member, final  int oldStatus, final  int newStatus, final String error) {
        for (final IAudioListener listener : listeners){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        listener.onAudioStatus(member, oldStatus, newStatus, error);
                    } catch (Exception ex){

                    }
                }
            });
        }
    }

    /**
     * Appends without a duplicate check, so adding the same listener twice makes every event
     * submit two tasks for it.
     */
    public void addListener(IAudioListener listener){
            this.listeners.add(listener);
        }

    /**
     * Removes only the first equal entry, so a listener added twice still gets each event once
     * after one removal. Removing an unregistered listener does nothing.
     */
    public void removeListener(IAudioListener listener){
        this.listeners.remove(listener);
    }




}
