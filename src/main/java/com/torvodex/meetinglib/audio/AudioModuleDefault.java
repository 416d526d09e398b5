/*
 * Implements AudioModule over the static AudioManager calls and, as an IAudioListener, turns core
 * audio events into AudioListener callbacks. Calling start registers the instance with
 * AudioListenerDispatcher. From then on each core event is converted (member to jid or library
 * MeetingMember, int status to MicStatus) and handed synchronously to every registered
 * AudioListener. Volume, device and config methods pass straight through. Mic open and close
 * requests run on TaskExecutor. Each one registers a temporary listener, issues the AudioManager
 * call, then waits up to five seconds for a matching status event or an immediate status check to
 * confirm the change. The caller's OperationCallback serves as the lock for that wait.
 */
package com.torvodex.meetinglib.audio;

import android.content.Context;
import android.util.Pair;

import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.coreum.meeting.audio.AudioConfig;
import com.torvodex.coreum.meeting.audio.AudioManager;
import com.torvodex.coreum.meeting.audio.IAudioListener;
import com.torvodex.coreum.meeting.member.MeetingMember;
import com.torvodex.meetinglib.AudioListenerDispatcher;
import com.torvodex.meetinglib.MeetingConfig;
import com.torvodex.meetinglib.MeetingSets.MicStatus;
import com.torvodex.meetinglib.MeetingSets.MicTestStatus;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.session.OperationCallback;
import com.torvodex.meetinglib.utils.MeetingHelper2;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioModuleDefault implements IAudioListener,AudioModule {
    /**
     * Shared instance from getInstance. The constructor is public, so further instances can still
     * be made with new.
     */
    private static AudioModuleDefault instance;
    /**
     * Returned by getModuleName.
     */
    String name;

    /**
     * Library-side listeners. Copy-on-write, so the event loops below iterate a snapshot even when
     * listeners are added or removed at the same time.
     */
    private List<AudioListener> listeners = new CopyOnWriteArrayList<AudioListener>();
    public AudioModuleDefault(){
        name = "AudioModule";
    }

    public static AudioModuleDefault getInstance(){
        if (instance == null){
            instance = new AudioModuleDefault();
        }
        return instance;
    }


    /**
     * AudioManager fills both vectors. Copying them into HashSets drops duplicate names and loses
     * their order. The pair's first element holds input devices and the second holds output
     * devices.
     */
    @Override
    public Pair<Set<String>, Set<String>> getAllDeviceName() {
        Vector<String> inputDeviceNames = new Vector<String>();
        Vector<String> outDeviceNames = new Vector<String>();
        AudioManager.getAllDeviceName(inputDeviceNames, outDeviceNames);
        Set<String> ins = new HashSet<String>();
        Set<String> outs = new HashSet<String>();
        ins.addAll(inputDeviceNames);
        outs.addAll(outDeviceNames);
        return new Pair<Set<String>, Set<String>>(ins,outs);
    }

    @Override
    public void resetAudioConfig(AudioConfig audioConfig) {
        AudioManager.resetAudioConfig(audioConfig);
    }

    /**
     * Returns nothing, so any result can only reach the caller through the AudioConfig object it
     * passes in.
     */
    @Override
    public void getAudioConfig(AudioConfig audioConfig) {
        AudioManager.getAudioConfig(audioConfig);
    }

    @Override
    public boolean setMicVolume(int value) {
        return AudioManager.setMicVolume(value);
    }

    @Override
    public int getMicVolume() {
        return AudioManager.getMicVolume();
    }

    @Override
    public boolean setSpeakerVolume(int value) {
        return AudioManager.setSpeakerVolume(value);
    }

    @Override
    public int getSpeakerVolume() {
        return AudioManager.getSpeakerVolume();
    }

    @Override
    public int getMicDeviceEnergy() {
        return AudioManager.getMicDeviceEnergy();
    }

    @Override
    public int getSpeakerDeviceEnergy() {
        return AudioManager.getSpeakerDeviceEnergy();
    }

    /**
     * Returns at once. The outcome arrives later on a TaskExecutor thread: onSuccess once the
     * member's mic reaches AUDIO_STATUS_OPEN, or onError with code 2000001 and "timeout" if five
     * seconds pass first.
     */
    @Override
    public void openMic(final String jid, final OperationCallback operationCallback) {

        // Members in status events are reduced the same way before comparison, so both sides of
        // the equals check are bare jids.
        final String bareJid = MeetingUtils.getInstance().getBareJid(jid);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // One-element array so the anonymous classes below can change the flag: 0 means
                // not yet confirmed and 1 means confirmed. Every read and write of it happens
                // while holding operationCallback's monitor.
                final Integer[] integers = {0};
                NoOpAudioListener noOpAudioListener = new NoOpAudioListener(){
                    @Override
                    public void onAudioStatus(MeetingMember member, int oldStatus, int newStatus, String s) {
                        // Phone-entered members are left to openMicByPhone, so a phone
                        // participant's event can never confirm a jid request.
                        if (member.isPhoneEntered){
                            return;
                        }
                        // Only an open-status event for this bare jid sets the flag. Calling
                        // notify wakes the waiting task if it is already inside wait.
                        if (bareJid.equals(MeetingUtils.getInstance().getBareJid(member.getJid())) && newStatus == AudioManager.AUDIO_STATUS_OPEN){
                            synchronized (operationCallback){
                                integers[0] = 1;
                                operationCallback.notify();
                            }
                        }

                    }
                };

                // A separate check of the current status, running alongside the request, lets the
                // request succeed without a status event. It confirms through the same flag and
                // monitor as the listener.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (AudioManager.getAudioStatus(jid) == AudioManager.AUDIO_STATUS_OPEN){
                            synchronized (operationCallback){
                                integers[0] = 1;
                                operationCallback.notify();
                            }
                        }
                    }
                });

                // The listener is registered before openMic is called, so a status event raised
                // during or right after the call is not missed.
                AudioListenerDispatcher.getInstance().addListener(noOpAudioListener);
                AudioManager.openMic(bareJid);
                // The flag is checked under the lock before waiting, so a confirmation that came
                // earlier is seen here rather than lost as a notify with no waiter. Example: the
                // checker finds the mic already open and sets the flag to 1 first, so the else
                // branch reports success with no wait.
                synchronized (operationCallback){
                    if (integers[0] == 0){
                        // If the thread is interrupted during wait, control jumps to the empty
                        // catch, which skips removing the listener and both callback calls.
                        try {
                            // While waiting, the lock is released so the listener and checker can
                            // set the flag. The call returns on notify or after 5000 ms, and the
                            // flag decides which result is reported.
                            operationCallback.wait(5000);
                            // The temporary listener is removed in both outcomes, so later status
                            // events stop reaching it.
                            AudioListenerDispatcher.getInstance().removeListener(noOpAudioListener);
                            if (integers[0] == 1){
                                // onSuccess and onError run while this thread still holds
                                // operationCallback's monitor.
                                operationCallback.onSuccess();
                            }else{
                                operationCallback.onError("2000001", "timeout");
                            }
                        } catch (InterruptedException e) {
                        }
                    }else	if (integers[0] == 1){
                        AudioListenerDispatcher.getInstance().removeListener(noOpAudioListener);
                        operationCallback.onSuccess();
                    }
                }



            }
        });

    }


    /**
     * The mirror of openMic, with AUDIO_STATUS_CLOSE as the target state. The same flag, monitor,
     * five-second wait and error code apply.
     */
    @Override
    public void closeMic(final String jid, final OperationCallback operationCallback) {
        final String bareJid = MeetingUtils.getInstance().getBareJid(jid);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Integer[] integers = {0};
                NoOpAudioListener noOpAudioListener = new NoOpAudioListener(){
                    @Override
                    public void onAudioStatus(MeetingMember member, int oldStatus, int newStatus, String s) {
                        if (member.isPhoneEntered){
                            return;
                        }
                        // Here the member's full jid is reduced to bare form for the comparison,
                        // where openMic uses getJid instead.
                        if (bareJid.equals(MeetingUtils.getInstance().getBareJid(member.getFullJid())) && newStatus == AudioManager.AUDIO_STATUS_CLOSE){
                            synchronized (operationCallback){
                                integers[0] = 1;
                                operationCallback.notify();
                            }
                        }

                    }
                };

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (AudioManager.getAudioStatus(jid) == AudioManager.AUDIO_STATUS_CLOSE){
                            synchronized (operationCallback){
                                integers[0] = 1;
                                operationCallback.notify();
                            }
                        }
                    }
                });

                // Registered before the close request, for the same reason as in openMic.
                AudioListenerDispatcher.getInstance().addListener(noOpAudioListener);
                AudioManager.closeMic(bareJid);
                synchronized (operationCallback){
                    if (integers[0] == 0){
                        try {
                            operationCallback.wait(5000);
                            AudioListenerDispatcher.getInstance().removeListener(noOpAudioListener);
                            if (integers[0] == 1){
                                operationCallback.onSuccess();
                            }else{
                                operationCallback.onError("2000001", "timeout");
                            }
                        } catch (InterruptedException e) {
                        }
                    }else	if (integers[0] == 1){
                        AudioListenerDispatcher.getInstance().removeListener(noOpAudioListener);
                        operationCallback.onSuccess();
                    }
                }



            }
        });
    }

    /**
     * Same confirm-or-timeout flow as openMic, but keyed by phone number instead of jid. The phone
     * string goes to AudioManager unchanged.
     */
    @Override
    public void openMicByPhone(final String phone, final OperationCallback operationCallback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Integer[] integers = {0};
                NoOpAudioListener noOpAudioListener = new NoOpAudioListener(){
                    @Override
                    public void onAudioStatus(MeetingMember member, int oldStatus, int newStatus, String s) {
                        // Only phone-entered members count, matched on their phone field. This is
                        // the inverse of the filter used in openMic.
                        if (!member.isPhoneEntered){
                            return;
                        }
                        if (phone.equals(member.phone) && newStatus == AudioManager.AUDIO_STATUS_OPEN){
                            synchronized (operationCallback){
                                integers[0] = 1;
                                operationCallback.notify();
                            }
                        }

                    }
                };

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (AudioManager.getAudioStatus(phone) == AudioManager.AUDIO_STATUS_OPEN){
                            synchronized (operationCallback){
                                integers[0] = 1;
                                operationCallback.notify();
                            }
                        }
                    }
                });

                AudioListenerDispatcher.getInstance().addListener(noOpAudioListener);
                AudioManager.openMic(phone);
                synchronized (operationCallback){
                    if (integers[0] == 0){
                        try {
                            operationCallback.wait(5000);
                            AudioListenerDispatcher.getInstance().removeListener(noOpAudioListener);
                            if (integers[0] == 1){
                                operationCallback.onSuccess();
                            }else{
                                operationCallback.onError("2000001", "timeout");
                            }
                        } catch (InterruptedException e) {
                        }
                    }else	if (integers[0] == 1){
                        AudioListenerDispatcher.getInstance().removeListener(noOpAudioListener);
                        operationCallback.onSuccess();
                    }
                }



            }
        });

    }

    /**
     * Phone variant of closeMic. It waits up to five seconds for a phone-entered member with this
     * number to report AUDIO_STATUS_CLOSE.
     */
    @Override
    public void closeMicByPhone(final String phone, final OperationCallback operationCallback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Integer[] integers = {0};
                NoOpAudioListener noOpAudioListener = new NoOpAudioListener(){
                    @Override
                    public void onAudioStatus(MeetingMember member, int oldStatus, int newStatus, String s) {
                        if (!member.isPhoneEntered){
                            return;
                        }
                        if (phone.equals(member.phone) && newStatus == AudioManager.AUDIO_STATUS_CLOSE){
                            synchronized (operationCallback){
                                integers[0] = 1;
                                operationCallback.notify();
                            }
                        }

                    }
                };
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (AudioManager.getAudioStatus(phone) == AudioManager.AUDIO_STATUS_CLOSE){
                            synchronized (operationCallback){
                                integers[0] = 1;
                                operationCallback.notify();
                            }
                        }
                    }
                });
                AudioListenerDispatcher.getInstance().addListener(noOpAudioListener);
                AudioManager.closeMic(phone);
                synchronized (operationCallback){
                    if (integers[0] == 0){
                        try {
                            operationCallback.wait(5000);
                            AudioListenerDispatcher.getInstance().removeListener(noOpAudioListener);
                            if (integers[0] == 1){
                                operationCallback.onSuccess();
                            }else{
                                operationCallback.onError("2000001", "timeout");
                            }
                        } catch (InterruptedException e) {
                        }
                    }else	if (integers[0] == 1){
                        AudioListenerDispatcher.getInstance().removeListener(noOpAudioListener);
                        operationCallback.onSuccess();
                    }
                }



            }
        });
    }

    /**
     * Runs on the caller's thread. The own mic is reopened only after closeAllMic, using the jid
     * from the session config.
     */
    @Override
    public void closeAllMic() {
        AudioManager.closeAllMic();
        AudioManager.openMic(MeetingConfig.getInstance().getSessionConfig().getJid());//自己需要开麦

    }

    /**
     * Looks up each id's status on its own TaskExecutor task. On an executeAsync task, it then
     * waits until every lookup has finished before handing back the map.
     */
    @Override
    public void getAudioStatus(final Set<String> jids, final ResultCallback<Map<String, MicStatus>> resultCallback) {
        TaskExecutor.getInstance().executeAsync(new Runnable() {
            @Override
            public void run() {
                // map collects the results, and list holds one completion flag per id, each
                // starting at 0. Both are changed only under list's monitor.
                final Map<String,MicStatus> map = new HashMap<String, MicStatus>();
                final List<Integer> list = new ArrayList<Integer>(jids.size());
                for (String jid : jids) {
                    list.add(0);
                }
                Iterator<String> iterator = jids.iterator();
                for (int i = 0; iterator.hasNext(); i++) {
                    final String jid = iterator.next();
                    // position is i + 1, and each task writes slot position - 1, which is i, so
                    // each id owns exactly one slot.
                    final int position = i+1;
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A lookup that throws still marks its slot as done but leaves its
                                // id out of the map, so the caller can get fewer entries than ids.
                                int status = AudioManager.getAudioStatus(jid);
                                synchronized (list){
                                    list.set(position - 1,1);
                                    // MicStatus.getMicStatus converts the raw int into the library
                                    // enum before it is stored.
                                    map.put(jid, MicStatus.getMicStatus(status));
                                    list.notify();
                                }
                            } catch (Exception e) {
                                synchronized (list){
                                    list.set(position - 1,1);
                                    list.notify();
                                }
                            }
                        }
                    });
                }

                // Example with three ids: each finished task turns one slot from 0 to 1 and
                // notifies, and the loop leaves only once sumIntegers(list) equals 3. Each wait
                // lasts at most 5000 ms before the sum is checked again, so a notify sent while
                // nobody waits only delays the exit.
                while (true){
                    synchronized (list){
                        if (MeetingUtils.getInstance().sumIntegers(list) != jids.size()){
                            try {
                                list.wait(5000);
                            } catch (InterruptedException ie) {
                            }
                        }else{
                            break;
                        }
                    }
                }
                // Runs on the executeAsync thread after every lookup has marked its slot.
                resultCallback.onSuccess(map);
            }
        });
    }


    @Override
    public boolean isOpenedMic() {
        return AudioManager.isOpenedMic();
    }

    /**
     * Stores the enum's int value, and getMicTestState maps that int back with
     * MicTestStatus.getMicTestStatus.
     */
    @Override
    public void setMicTestState(MicTestStatus micTestStatus) {
        AudioManager.setMicTestState(micTestStatus.getValue());
    }

    @Override
    public MicTestStatus getMicTestState() {
        return MicTestStatus.getMicTestStatus(AudioManager.getMicTestState());
    }



    /**
     * Listeners added here receive events only once start has registered this module with
     * AudioListenerDispatcher.
     */
    @Override
    public void addListener(AudioListener audioListener) {
        listeners.add(audioListener);
    }

    @Override
    public void removeListener(AudioListener audioListener) {
        listeners.remove(audioListener);
    }


    /**
     * Hooks this module into AudioListenerDispatcher so the IAudioListener methods below start
     * firing. stop and destroy leave this registration in place.
     */
    @Override
    public void start() {
        AudioListenerDispatcher.getInstance().addListener(this);
    }

    @Override
    public String getModuleName() {
        return name;
    }

    /**
     * Dispatch runs on the thread that delivered the core event, one listener after another. An
     * exception from one listener is dropped and the loop moves on.
     */
    @Override
    public void onAudioDeviceChange() {
        for (AudioListener listener : listeners) {
            try {
                listener.onAudioDeviceChange2();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The core member is reduced to its jid for the library callback. closeMicFailure below does
     * the same.
     */
    @Override
    public void openMicFailure(MeetingMember member, int reason) {
        for (AudioListener listener : listeners) {
            try {
                listener.openMicFailure(member.getJid(), reason);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void closeMicFailure(MeetingMember member, int reason) {
        for (AudioListener listener : listeners) {
            try {
                listener.closeMicFailure(member.getJid(), reason);
            } catch (Exception e) {
            }
        }
    }

    /**
     * energy and muteType pass through as received, and the member is replaced by its jid.
     */
    @Override
    public void onUpdateInputEnergy(MeetingMember member, int energy, int muteType) {
        for (AudioListener listener : listeners) {
            try {
                listener.onUpdateInputEnergy(member.getJid(), energy, muteType);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onUpdatOutputEnergye(int energy) {
        for (AudioListener listener : listeners) {
            try {
                listener.onUpdateOutputEnergy(energy);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onAllMicClose(String fromJid) {
        for (AudioListener listener : listeners) {
            try {
                listener.onAllMicClose(fromJid);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Converts the member with MeetingHelper2.convertMember and both statuses with
     * MicStatus.getMicStatus. The nickName argument is not passed on.
     */
    @Override
    public void onAudioStatus(MeetingMember member, int oldStatus, int newStatus, String nickName) {
        for (AudioListener listener : listeners) {
            try {
                listener.onAudioStatus(MeetingHelper2.convertMember(member),MicStatus.getMicStatus(oldStatus),MicStatus.getMicStatus(newStatus));
            } catch (Exception e) {
            }
        }
    }

    /**
     * destroy, initial and stop have empty bodies, so the only lifecycle step with an effect is
     * start.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void initial(Context context, ClientManager m) {

    }

    @Override
    public void stop() {

    }

    /**
     * Gives every IAudioListener method an empty body, so the mic request methods can subclass it
     * and override only onAudioStatus. As a non-static inner class, each instance holds a
     * reference to its enclosing AudioModuleDefault.
     */
    public class NoOpAudioListener implements IAudioListener {


        @Override
        public void closeMicFailure(MeetingMember member, int reason) {
        }

        @Override
        public void onAllMicClose(String fromJid) {
        }

        @Override
        public void onAudioDeviceChange() {

        }

        @Override
        public void onAudioStatus(MeetingMember member, int oldStatus, int newStatus, String nickName) {
        }

        @Override
        public void onUpdatOutputEnergye(int energy) {
        }

        @Override
        public void onUpdateInputEnergy(MeetingMember member, int energy, int muteType) {
        }

        @Override
        public void openMicFailure(MeetingMember member, int reason) {
        }
    }
}
