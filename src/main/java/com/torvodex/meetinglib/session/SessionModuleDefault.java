/*
 * Bridges the app's meeting-session API to the static core managers (MeetingManager,
 * VideoCallManager, MemberManager, MeetingRecordManager), and passes core events back out to
 * registered MeetingSessionListener and PhoneListener objects. Most outgoing requests call a core
 * manager with an OnResult-style callback, often from a TaskExecutor task, and turn integer error
 * codes into decimal strings for the caller's callback. After start() registers the instance with
 * the event dispatchers, CommandAPI and CallRejectManager, incoming events are converted with
 * MeetingHelper2 and delivered to each listener in turn, with listener exceptions caught and
 * dropped. A single shared instance comes from getInstance(), so the listener lists are shared by
 * every user of it. A successful start or entry wires the video, audio, member and screen-share
 * dispatchers into the core managers before the caller is told.
 */
package com.torvodex.meetinglib.session;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.coreum.Account;
import com.torvodex.coreum.meeting.IMeetingListener;
import com.torvodex.coreum.meeting.IMeetingRecordListener;
import com.torvodex.coreum.meeting.IVideoCallListener;
import com.torvodex.coreum.meeting.MeetingManager;
import com.torvodex.coreum.meeting.MeetingRecord;
import com.torvodex.coreum.meeting.MeetingRecordManager;
import com.torvodex.coreum.meeting.OnResult;
import com.torvodex.coreum.meeting.VideoCallManager;
import com.torvodex.coreum.meeting.audio.AudioManager;
import com.torvodex.coreum.meeting.member.IMemberListener;
import com.torvodex.coreum.meeting.member.MemberManager;
import com.torvodex.coreum.meeting.screenshare.ScreenShareManager;
import com.torvodex.coreum.meeting.video.VideoManager;
import com.torvodex.meetinglib.AudioListenerDispatcher;
import com.torvodex.meetinglib.MeetingConfig;
import com.torvodex.meetinglib.MeetingRecordListenerDispatcher;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.MemberListenerDispatcher;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.SDKMeetingEventDispatcher;
import com.torvodex.meetinglib.ScreenShareListenerDispatcher;
import com.torvodex.meetinglib.SessionCommand;
import com.torvodex.meetinglib.VideoCallListenerDispatcher;
import com.torvodex.meetinglib.VideoEventDispatcher;
import com.torvodex.meetinglib.utils.MeetingHelper2;
import com.torvodex.meetinglib.utils.MeetingKeys;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.meetinglib.utils.TaskExecutor;
import com.torvodex.meetinglib.utils.VideoWallManager;
import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;
import com.torvodex.umtv.simplexmpp.protocol.command.CommandAPI;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.CommandItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class SessionModuleDefault implements IMeetingListener, IMeetingRecordListener, IVideoCallListener, IMemberListener, SessionModule, CallRejectManager.RejectListener, CommandAPI.PartCommandListener {
    final Logger logger = Logger.getLogger(SessionModuleDefault.class.getName());
    /**
     * A CopyOnWriteArrayList lets the event methods iterate over a snapshot while listeners are
     * added or removed from other threads, without a ConcurrentModificationException.
     */
    private List<MeetingSessionListener> listeners = new CopyOnWriteArrayList<MeetingSessionListener>();
    /**
     * Read only by onSwitchPhoneResponse.
     */
    private List<PhoneListener> phoneListeners = new ArrayList<PhoneListener>();
    private static SessionModuleDefault instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SessionModuleDefault getInstance(){
        if(instance == null) {
            instance = new SessionModuleDefault();
        }
        return instance;
    }

    /**
     * Gathers the device, accounts, self-in-video flag and attributes in a MeetingHelper2, then
     * hands them to MeetingManager.startMeeting. The helper also carries the OnStartResult, so the
     * core receives the callback through getStartResult(). Both outcomes are posted to
     * TaskExecutor before they reach the caller, and an error code arrives as a decimal string, so
     * 404 becomes "404".
     */
    @Override
    public void startMeeting(String meetingId, final Map<MeetingSets.EType, Set<String>> members, final Map<String, String> attributes, final MeetingIdCallback callback) {

        MeetingHelper2 helper2 = new MeetingHelper2();
        helper2.setCurrentDevice(meetingId);
        helper2.loadAccounts(members);
        helper2.checkSelfInVideo(members);
        helper2.setAttributes(attributes);
        helper2.setStartResult(new MeetingManager.OnStartResult(){
            @Override
            public void onSuccess(final String meetingId) {
                // The dispatchers become the core managers' listeners before callback.onSuccess
                // runs, so events raised after the caller is told already reach them.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("startMeeting sucess:"+meetingId);
                        VideoManager.setVideoListener(VideoEventDispatcher.getInstance());
                        AudioManager.setAudioListener(AudioListenerDispatcher.getInstance());
                        MemberManager.setMemberListener(MemberListenerDispatcher.getInstance());
                        ScreenShareManager.setScreenShareListener(ScreenShareListenerDispatcher.getInstance());

                        callback.onSuccess(meetingId);
                        VideoWallManager.getInstance().reload();
                        MeetingUtils.getInstance().setDefaultFrontCamera();
                    }
                });
            }

            @Override
            public void onFailure(final int nError, final String szErrMsg) {
                // The failure path also hops onto TaskExecutor, so the caller hears both outcomes
                // from the same executor.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.OnError(""+nError, szErrMsg);
                    }
                });
            }
        });

        MeetingManager.startMeeting(helper2.getAccounts(), helper2.getCurrentDevice(), helper2.getAttributes(), helper2.getStartResult(), 0, helper2.isSelfInVideo(), "");
    }

    /**
     * Delegates directly on the caller's thread, and no callback is involved.
     */
    @Override
    public void cancelStartMeeting() {
        MeetingManager.cancelStartMeeting();
    }

    @Override
    public void cancelEnterMeeting() {
        MeetingManager.cancelEnterMeeting();
    }

    /**
     * The caller's callback runs on whatever thread the core invokes OnResult on, because no
     * TaskExecutor hop is made here.
     */
    @Override
    public void closeMeeting(final OperationCallback callback) {
        MeetingManager.closeMeeting(new OnResult() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int nErrCode, String szErrMsg) {
                callback.onError(""+nErrCode, szErrMsg);
            }
        });
    }

    /**
     * Has two paths. The PHONE type calls switchToTel with the host JID and meeting id taken from
     * the callback and the configured phone number. Every other type enters through
     * enterMeetingExt, and a success there wires the dispatchers the same way startMeeting does.
     */
    @Override
    public void enterMeeting(String meetingId, MeetingSets.Role role, MeetingSets.EType type, final OperationCallback callback) {
        if(type.equals(MeetingSets.EType.PHONE)){
            // Precondition: for PHONE the callback must be a HostMeetingCallback, otherwise this
            // cast throws ClassCastException before any request is sent.
            HostMeetingCallback meetingCallback = (HostMeetingCallback) callback;
            String phonenumber = MeetingConfig.getInstance().getSessionConfig().getPhoneNumber();
            VideoCallManager.switchToTel(meetingCallback.getHostJid(), meetingCallback.getMeetingId(), phonenumber, new OnResult() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onFailure(int nErrCode, String szErrMsg) {
                    callback.onError(""+nErrCode, szErrMsg);
                }
            });
        }else{
            logger.info("meetinglog 会议广播 enterMeetingExt() meetingId == "+ meetingId + "");
            // The role value is narrowed to a byte, so a value outside -128..127 would wrap
            // around.
            MeetingManager.enterMeetingExt(meetingId, (byte) role.getValue(), new MeetingManager.OnEnterMeetingResult() {
                @Override
                public void onSuccess(final String meetingId) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            logger.debug("startMeeting sucess:"+meetingId);
                            VideoManager.setVideoListener(VideoEventDispatcher.getInstance());
                            AudioManager.setAudioListener(AudioListenerDispatcher.getInstance());
                            MemberManager.setMemberListener(MemberListenerDispatcher.getInstance());
                            ScreenShareManager.setScreenShareListener(ScreenShareListenerDispatcher.getInstance());
                            callback.onSuccess();
                            VideoWallManager.getInstance().reload();
                            MeetingUtils.getInstance().setDefaultFrontCamera();
                        }
                    });

                }

                // Unlike onSuccess, this skips TaskExecutor, so the caller receives the error on
                // the core's callback thread.
                @Override
                public void onFailure(int nErrCode, String szErrMsg) {
                    callback.onError(""+nErrCode, szErrMsg);
                }
            });
        }
    }

    @Override
    public boolean isAtMeeting() {
        return MeetingManager.isAtMeeting();
    }

    /**
     * Makes the same switchToTel request as the PHONE branch of enterMeeting. Here the host JID
     * comes from MemberManager and the meeting id from the current meeting, not from a
     * HostMeetingCallback.
     */
    @Override
    public void swichToTel(final OperationCallback callback) {
        String meetingId = MeetingManager.getMeetingID();
        String phonenumber = MeetingConfig.getInstance().getSessionConfig().getPhoneNumber();
        VideoCallManager.switchToTel(MemberManager.getHost(), meetingId, phonenumber, new OnResult() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int nErrCode, String szErrMsg) {
                callback.onError(""+nErrCode, szErrMsg);
            }
        });
    }

    /**
     * Adapts exitMeeting's OnResult to the caller's callback, with the error code passed on as a
     * string.
     */
    @Override
    public void quitMeeting(final OperationCallback callback) {
        MeetingManager.exitMeeting(new OnResult() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int nErrCode, String szErrMsg) {
                callback.onError(""+nErrCode, szErrMsg);
            }
        });
    }

    /**
     * Invites the given members into the current meeting. CallRejectManager starts its timers for
     * those members only after the core confirms the call, and those timers report back through
     * onReject.
     */
    @Override
    public void meetingCall(final Map<MeetingSets.EType, Set<String>> members, final OperationCallback callback) {
        MeetingHelper2 helper = new MeetingHelper2();
        helper.loadAccounts(members);
        VideoCallManager.videoCall(MeetingManager.getMeetingID(), helper.getAccounts(), new OnResult() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                // The meeting id is read again here, so it is whatever MeetingManager reports when
                // the success arrives.
                CallRejectManager.getInstance().startRejectTimers(members, MeetingManager.getMeetingID());
            }

            @Override
            public void onFailure(int nErrCode, String szErrMsg) {
                callback.onError(""+nErrCode, szErrMsg);

            }
        });
    }

    /**
     * Plain adapter from the core OnResult to the caller's callback.
     */
    @Override
    public void acceptMeetingCall(String meetingId, String jidInviter, final OperationCallback callback) {
        VideoCallManager.acceptVideoCall(meetingId, jidInviter, new OnResult() {

            @Override
            public void onSuccess() {
                callback.onSuccess();

            }

            @Override
            public void onFailure(int nErrCode, String szErrMsg) {
                callback.onError(""+nErrCode, szErrMsg);

            }
        });

    }

    /**
     * Fire-and-forget: both outcomes of rejectVideoCall are ignored and the caller gets no result.
     * The reject type is sent as its integer value.
     */
    @Override
    public void rejectMeetingCall(String meetingId, String jidInviter, MeetingSets.RejectType type) {
        MeetingConfig.getInstance().getSessionConfig();
        VideoCallManager.rejectVideoCall(meetingId, jidInviter, type.getValue(), new OnResult() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int nErrCode, String szErrMsg) {

            }
        });
    }

    /**
     * Counterpart to meetingCall. The same kind of member map is turned into accounts, and on
     * success the reject timers for those members in the current meeting are cancelled. The caller
     * gets no result either way.
     */
    @Override
    public void cancelMeetingCall(final Map<MeetingSets.EType, Set<String>> members) {
        MeetingHelper2 helper = new MeetingHelper2();
        helper.loadAccounts(members);
        VideoCallManager.cancelVideoCall(MeetingManager.getMeetingID(), helper.getAccounts(), new OnResult() {
            @Override
            public void onSuccess() {
                //取消呼叫了暂时就不需要reject。
                CallRejectManager.getInstance().cancelRejectTimers(members, MeetingManager.getMeetingID());
            }

            @Override
            public void onFailure(int nErrCode, String szErrMsg) {

            }
        });
    }

    /**
     * The shown code reads no result from MemberManager.setHost, so success is reported on the
     * TaskExecutor thread as soon as that call returns.
     */
    @Override
    public void setHost(final String jid, final OperationCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MemberManager.setHost(jid);
                callback.onSuccess();

            }
        });
    }

    /**
     * A jid without '@' is treated as a phone number. If the target is among the entered members,
     * it is kicked through MemberManager.kickout. Otherwise it is removed from the meeting's
     * member list with DeleteMember, which covers someone who was called but has not entered. For
     * example, "5550100" has no '@', so only entries with isPhoneEntered and that exact phone can
     * match.
     */
    @Override
    public void kickOut(final String jid, final OperationCallback callback) {
        // A one-element array holds the flag, because the Runnable can capture only effectively
        // final locals.
        final Boolean isPhone[] = {false};
        //不含@视作电话号码
        if(jid.indexOf("@") == -1){
            isPhone[0] = true;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Vector<com.torvodex.coreum.meeting.member.MeetingMember> members = new Vector<com.torvodex.coreum.meeting.member.MeetingMember>();
                // getEnteredMembers fills the Vector it is given instead of returning one.
                MemberManager.getEnteredMembers(members);
                // Both sides go through getBareJid before they are compared, so the requested jid
                // and each member JID are compared in the same form.
                String pureJid = MeetingUtils.getInstance().getBareJid(jid);
                //先判断该成员是否在当前会议中。在就可以踢了。因为迭代中不能删除。这里用一个标志做一下
                boolean existedRemove = false;
                // The loop only looks for a match and breaks. The kick itself happens after the
                // loop, outside the iteration.
                for(com.torvodex.coreum.meeting.member.MeetingMember tmp : members){

                    if(isPhone[0]){
                        if(tmp.isPhoneEntered && jid.equals(tmp.phone)){
                            existedRemove = true;
                            break;
                        }
                    }else{
                        String member = tmp.getJid();
                        if(member == null)
                            continue;

                        if(pureJid.equals(MeetingUtils.getInstance().getBareJid(member))){
                            existedRemove = true;
                            break;
                        }
                    }
                }
                if(existedRemove){
                    // kickout receives the jid as the caller gave it, not its bare form.
                    MemberManager.kickout(jid);
                    callback.onSuccess();
                }else{
                    //未进入会议但是有可能已呼出
                    String meetingID=MeetingManager.getMeetingID();
                    HashMap<String, Integer> members2 = new HashMap<String,Integer>();
                    // DeleteMember gets a single entry: the bare JID with 0, or the phone number
                    // with 3.
                    if(!isPhone[0])
                        members2.put(pureJid, Integer.valueOf(0));
                    else
                        members2.put(jid, Integer.valueOf(3));
                    MeetingManager.DeleteMember(meetingID, members2, new OnResult(){
                        @Override
                        public void onSuccess() {
                            callback.onSuccess();

                        }

                        @Override
                        public void onFailure(int nErrCode, String szErrMsg) {
                            callback.onError(""+nErrCode, szErrMsg);

                        }
                    });
                }
            }
        });
    }

    /**
     * Asks the record manager for the current meeting's members with offset 0 and size -1. It
     * keeps those whose core JID equals one of the requested JIDs in bare form, converts them and
     * fills their profiles before replying. A requested JID with no matching member is absent from
     * the result, and an empty request gives an empty map.
     */
    @Override
    public void getMeetingMembers(Set<String> jids, final ResultCallback<Map<String, MeetingMember>> callback) {
        // Converted on the caller's thread, so jids must not be null, because changeToPureJid
        // iterates over it.
        final Set<String> pureJids = changeToPureJid(jids);
        //耗时操作放到后台线程
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MeetingRecordManager.getMeetingMember(MeetingManager.getMeetingID(), 0, -1, new MeetingRecordManager.OnGetMeetingMemberResult(){
                    @Override
                    public void onSuccess(String meetingId, final Vector<com.torvodex.coreum.meeting.member.MeetingMember> members) {
                        // The core's result is processed in a fresh TaskExecutor task rather than
                        // on the thread that delivered it.
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {

                                Map<String, com.torvodex.coreum.meeting.member.MeetingMember> map = new HashMap<String, com.torvodex.coreum.meeting.member.MeetingMember>();

                                for(com.torvodex.coreum.meeting.member.MeetingMember m : members){
                                    // If the core list holds the same JID twice, the later entry
                                    // overwrites the earlier one.
                                    map.put(m.getJid(), m);
                                }
                                Map<String, MeetingMember> map2 = new HashMap<String, MeetingMember>();
                                for(String jid : pureJids){
                                    com.torvodex.coreum.meeting.member.MeetingMember member = map.get(jid);
                                    if(member != null){
                                        MeetingMember sMember = MeetingHelper2.convertMember(member);
                                        // The result is keyed by the converted member's JID, not
                                        // by the requested string.
                                        map2.put(sMember.getJid(), sMember);
                                    }
                                }
                                MeetingUtils.getInstance().fillMemberProfiles(map2);
                                callback.onSuccess(map2);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int nErrCode, String szErrMsg) {
                        callback.onError(""+nErrCode, szErrMsg);

                    }
                });
            }
        });
    }
    /**
     * Reads MemberManager's member list directly with no record request. It matches members that
     * entered by phone against the given numbers and keys the results by phone, with no profile
     * filling. The error callback is never used here.
     */
    @Override
    public void getMeetingMembersByPhone(final Set<String> phones, final ResultCallback<Map<String, MeetingMember>> callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Vector<com.torvodex.coreum.meeting.member.MeetingMember> members = new Vector<com.torvodex.coreum.meeting.member.MeetingMember>();
                MemberManager.getAllMember(members);

                Map<String, com.torvodex.coreum.meeting.member.MeetingMember> phoneMembers = new HashMap<String, com.torvodex.coreum.meeting.member.MeetingMember>();
                for(com.torvodex.coreum.meeting.member.MeetingMember member : members){
                    // Only phone-entered members are indexed, and if two share a phone the last
                    // one wins.
                    if(member.isPhoneEntered)
                        phoneMembers.put(member.phone, member);
                }

                Map<String, MeetingMember> rst = new HashMap<String, MeetingMember>();
                for(String phone : phones){
                    com.torvodex.coreum.meeting.member.MeetingMember member = phoneMembers.get(phone);
                    if (member!=null) {
                        MeetingMember sMember = MeetingHelper2.convertMember(member);
                        rst.put(sMember.getPhone(), sMember);
                    }
                }
                callback.onSuccess(rst);
            }
        });
    }
    /**
     * Issues one getMeetingMember request per meeting id, then blocks a background thread until
     * every request has answered. It replies with a map from meeting id to that meeting's
     * converted members. A failed request counts as answered but leaves its id out of the map. A
     * null or empty meetingIds returns without calling the callback.
     */
    @Override
    public void getAllMeetingMembers(final Set<String> meetingIds, final int offset, final int size, final ResultCallback<Map<String, Set<MeetingMember>>> callback) {
        TaskExecutor.getInstance().executeBackground(new Runnable() {
            @Override
            public void run() {
                if(meetingIds == null || meetingIds.size() == 0)
                    return;

                // Holds one slot per meeting: 0 means pending and 1 means answered, whether the
                // answer was a success or a failure. Their sum is therefore the number of finished
                // requests.
                final List<Integer> finished = new ArrayList<Integer>(meetingIds.size());
                for(int k = 0 ; k < meetingIds.size(); k++){
                    finished.add(Integer.valueOf(0));
                }
                // A concurrent map, because the core callbacks write into it while the waiting
                // thread later reads it.
                final Map<String, Set<MeetingMember>> results = new ConcurrentHashMap<String, Set<MeetingMember>>();

                int count = 0;

                Iterator<String> it = meetingIds.iterator();
                while(it.hasNext()){
                    final String meetingId = it.next();
                    // Slots are assigned in iteration order, so three ids get slots 0, 1 and 2.
                    final int slot = count++;

                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            MeetingRecordManager.getMeetingMember(meetingId, offset, size, new MeetingRecordManager.OnGetMeetingMemberResult(){
                                @Override
                                public void onSuccess(String resultMeetingId, Vector<com.torvodex.coreum.meeting.member.MeetingMember> members) {
                                    synchronized(finished){
                                        finished.set(slot, Integer.valueOf(1));

                                        Set<MeetingMember> rst = new HashSet<MeetingMember>();
                                        for(com.torvodex.coreum.meeting.member.MeetingMember m : members){
                                            rst.add(MeetingHelper2.convertMember(m));
                                        }

                                        // Stored under the requested id, not the resultMeetingId
                                        // the core passes back.
                                        results.put(meetingId, rst);

                                        // Wakes the waiting loop so it recounts at once.
                                        finished.notify();
                                    }
                                }

                                @Override
                                public void onFailure(int nErrCode, String szErrMsg) {
                                    // A failure marks its slot without notify, so the waiter sees
                                    // it only when its 5-second wait times out.
                                    synchronized(finished){
                                        finished.set(slot, Integer.valueOf(1));
                                    }
                                }
                            });
                        }
                    });
                }

                while(true){
                    synchronized(finished){
                        // Example: with three ids and two answered, the sum is 2 < 3, so the
                        // thread waits up to 5 seconds and checks again. An interrupt is swallowed
                        // and the loop re-checks. The loop leaves only once every slot is 1.
                        if(sumArrayList(finished).intValue() < meetingIds.size()){
                            try {
                                finished.wait(5000);
                            } catch (InterruptedException e) {
                            }
                            continue;
                        }
                    }
                    //所有会议的成员取得后，完成返回的数据填充
                    Iterator<String> idIterator = results.keySet().iterator();
                    while(idIterator.hasNext()){
                        String meetingId = idIterator.next();
                        Map<String, MeetingMember> map2 = new HashMap<String, MeetingMember>();
                        Set<MeetingMember> sDatas = results.get(meetingId);
                        for(MeetingMember sData : sDatas){
                            if(sData.getType().equals(MeetingSets.EType.VIDEO))
                                map2.put(sData.getJid(), sData);
                        }
                        MeetingUtils.getInstance().fillMemberProfiles(map2);
                    }

                    // Reached once, after all profiles are filled, and the break then leaves the
                    // while(true).
                    callback.onSuccess(results);
                    break;
                }
            }
        });

    }

    /**
     * Converts every member in MemberManager's list into a set and fills profiles for VIDEO-type
     * members through a side map keyed by JID. It replies with the set, not the map.
     */
    @Override
    public void getAllMeetingMembers(final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Vector<com.torvodex.coreum.meeting.member.MeetingMember> members = new Vector<com.torvodex.coreum.meeting.member.MeetingMember>();
                MemberManager.getAllMember(members);
                Set<MeetingMember> _members = new HashSet<MeetingMember>();
                for(com.torvodex.coreum.meeting.member.MeetingMember member : members)
                    _members.add(MeetingHelper2.convertMember(member));

                Map<String, MeetingMember> map2 = new HashMap<String, MeetingMember>();
                for(MeetingMember mem : _members)
                    if(mem.getType().equals(MeetingSets.EType.VIDEO))
                        map2.put(mem.getJid(), mem);
                MeetingUtils.getInstance().fillMemberProfiles(map2);

                callback.onSuccess(_members);
            }
        });

    }
    /**
     * Has the same shape as getAllMeetingMembers(callback), but starts from the entered members
     * and keeps only those with relevance 0.
     */
    @Override
    public void getAllInMeetingMembers(final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Vector<com.torvodex.coreum.meeting.member.MeetingMember> members = new Vector<com.torvodex.coreum.meeting.member.MeetingMember>();
                MemberManager.getEnteredMembers(members);
                Set<MeetingMember> _members = new HashSet<MeetingMember>();
                for(com.torvodex.coreum.meeting.member.MeetingMember member : members)
                    if (member.getRelevance()==0) {
                        _members.add(MeetingHelper2.convertMember(member));
                    }

                Map<String, MeetingMember> map2 = new HashMap<String, MeetingMember>();
                for(MeetingMember mem : _members)
                    if(mem.getType().equals(MeetingSets.EType.VIDEO))
                        map2.put(mem.getJid(), mem);
                MeetingUtils.getInstance().fillMemberProfiles(map2);

                callback.onSuccess(_members);
            }
        });

    }

    /**
     * Counterpart to getAllInMeetingMembers: takes the not-entered members whose relevance is
     * non-zero.
     */
    @Override
    public void getAlliUninMeetingMembers(final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Vector<com.torvodex.coreum.meeting.member.MeetingMember> members = new Vector<com.torvodex.coreum.meeting.member.MeetingMember>();
                MemberManager.getNotEnteredMembers(members);
                Set<MeetingMember> _members = new HashSet<MeetingMember>();
                for(com.torvodex.coreum.meeting.member.MeetingMember member : members)
                    if (member.getRelevance()!=0) {
                        _members.add(MeetingHelper2.convertMember(member));
                    }

                Map<String, MeetingMember> map2 = new HashMap<String, MeetingMember>();
                for(MeetingMember mem : _members)
                    if(mem.getType().equals(MeetingSets.EType.VIDEO))
                        map2.put(mem.getJid(), mem);
                MeetingUtils.getInstance().fillMemberProfiles(map2);

                callback.onSuccess(_members);
            }
        });

    }

    @Override
    public boolean isHost() {
        return MemberManager.isHost();
    }

    /**
     * Runs synchronously on the caller's thread and matches the host JID only among entered,
     * non-phone members. If several match, the last one wins. It returns null, with no profile
     * lookup, when the host is not among them.
     */
    @Override
    public MeetingMember getHost() {
        String hostJid = MemberManager.getHost();
        Vector<com.torvodex.coreum.meeting.member.MeetingMember> members = new Vector<com.torvodex.coreum.meeting.member.MeetingMember>();
        MemberManager.getEnteredMembers(members);
        MeetingMember host = null;
        for(com.torvodex.coreum.meeting.member.MeetingMember member : members){
            if(!member.isPhoneEntered && member.getJid().equals(hostJid)){
                host = MeetingHelper2.convertMember(member);
            }
        }
        if(host != null){
            Map<String, MeetingMember> map = new HashMap<String, MeetingMember>();
            map.put(host.getJid(), host);
            MeetingUtils.getInstance().fillMemberProfiles(map);
        }
        return host;
    }

    /**
     * Requests records with 0 as the first argument, where getAllOpeningMeeting passes 1, along
     * with offset 0 and size -1. Each record becomes a MeetingInfo, and the reply is a Pair whose
     * first element is an empty string and whose second is the set.
     */
    @Override
    public void getClosedAllMeeting(String nextTag, final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                MeetingRecordManager.getMeetingRecord(0, 0, -1, new MeetingRecordManager.OnGetMeetingRecordResult() {

                    @Override
                    public void onSuccess(Vector<MeetingRecord> meetingRecords) {
                        Set<MeetingInfo> meetings = new HashSet<MeetingInfo>();
                        for (MeetingRecord meetingRecord : meetingRecords) {
                            MeetingInfo meetingInfo = MeetingHelper2.convertRecord(meetingRecord);
                            meetings.add(meetingInfo);
                        }
                        Pair<String, Set<MeetingInfo>> pair =  new Pair<String, Set<MeetingInfo>>("", meetings);
                        callback.onSuccess(pair);
                    }

                    @Override
                    public void onFailure(int nErrCode, String szErrMsg) {
                        callback.onError(""+nErrCode, szErrMsg);

                    }
                });
            }
        });
    }

    /**
     * Also used by getAllOpeningMeetingIncrement, which relies on the reply being a Pair whose
     * second element is the set of MeetingInfo.
     */
    @Override
    public void getAllOpeningMeeting(String nextTag, final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                MeetingRecordManager.getMeetingRecord(1, 0, -1, new MeetingRecordManager.OnGetMeetingRecordResult() {

                    @Override
                    public void onSuccess(Vector<MeetingRecord> meetingRecords) {
                        Set<MeetingInfo> meetings = new HashSet<MeetingInfo>();
                        for (MeetingRecord meetingRecord : meetingRecords) {
                            MeetingInfo meetingInfo = MeetingHelper2.convertRecord(meetingRecord);
                            meetings.add(meetingInfo);
                        }
                        Pair<String, Set<MeetingInfo>> pair =  new Pair<String, Set<MeetingInfo>>("", meetings);
                        callback.onSuccess(pair);
                    }

                    @Override
                    public void onFailure(int nErrCode, String szErrMsg) {
                        callback.onError(""+nErrCode, szErrMsg);

                    }
                });
            }
        });
    }
    /**
     * Diffs the open meetings the server reports against the ids the caller already knows.
     * Example: if known = {A, B} and the server returns {B, C}, then C is tagged add, B keeps
     * whatever tag convertRecord gave it, and a bare MeetingInfo for A tagged delete is appended.
     * The caller gets {B, C(add), A(delete)} as a set, not a Pair.
     */
    @Override
    public void getAllOpeningMeetingIncrement(final Set<String> meetingIds, final ResultCallback callback) {
        getAllOpeningMeeting("", new ResultCallback(){

            //变成Increment形式
            @Override
            public void onSuccess(Object data) {
                Pair<String, Set<MeetingInfo>> pair = (Pair<String, Set<MeetingInfo>>) data;
                Set<MeetingInfo> infos = pair.second;
                Map<String, MeetingInfo> map = new HashMap<String, MeetingInfo>();

                for(MeetingInfo info : infos){
                    String idMeeting = info.getIdMeeting();
                    if(!meetingIds.contains(idMeeting)){
                        //结果系里原来没有，必然是新增加的。
                        info.setIncrementTag(MeetingSets.IncrementTag.add);
                    }

                    // The map serves only the delete pass. The returned set is pair.second, which
                    // is changed in place.
                    map.put(idMeeting, info);
                }

                //看之前的meetingIds中，是否已经删除了
                for(String meetingId : meetingIds){
                    if(!map.containsKey(meetingId)){
                        // The stub carries only the meeting id and the delete tag.
                        MeetingInfo tmp = new MeetingInfo();
                        tmp.setIdMeeting(meetingId);
                        tmp.setIncrementTag(MeetingSets.IncrementTag.delete);
                        pair.second.add(tmp);
                    }
                }
                callback.onSuccess(pair.second);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }
    /**
     * Looks for an open meeting record whose relevance is 0, then confirms it through
     * getMeetingInfo. The callback gets onSuccess(null) if no such record shows up within about 5
     * seconds and the record request has not already reported an error.
     */
    @Override
    public void sessionDection(final MeetingInfoCallback callback) {
        //耗时操作放到后台线程中去
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Shared between this thread and the core's callbacks, and also the monitor for
                // wait and notify.
                final List<MeetingInfo> infos = new ArrayList<MeetingInfo>();
                // Keeps the caller from being answered twice: it is set when onFailure reports,
                // and checked before the timeout path reports null.
                final boolean[] reported = {false};

                MeetingRecordManager.getMeetingRecord(1, 0, -1, new MeetingRecordManager.OnGetMeetingRecordResult() {

                    @Override
                    public void onSuccess(Vector<MeetingRecord> meetingRecords) {

                        MeetingConfig.getInstance().getSessionConfig().getRole().getValue();
                        // Only the first record with relevance 0 is taken, and the break ends the
                        // loop after it.
                        for (MeetingRecord meetingRecord : meetingRecords) {
                            if(meetingRecord.relevance != 0)
                                continue;

                            // The waiter checks the size under this same lock before it waits, so
                            // a record added before the wait begins is still seen.
                            synchronized(infos){
                                infos.add(MeetingHelper2.convertRecord(meetingRecord));
                                infos.notify();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int nErrCode, String szErrMsg) {
                        synchronized(infos){
                            if(!reported[0]){
                                reported[0] = true;
                                callback.onError(""+nErrCode, szErrMsg);
                            }
                            // Notifies even after an error so the waiter stops early. It then
                            // finds infos empty and reported set, so nothing further is sent.
                            infos.notify();
                        }
                    }
                });

                synchronized(infos){
                    // Waits only if nothing has arrived yet, and does so once for up to 5000 ms,
                    // ignoring interrupts.
                    if(infos.size() == 0){
                        try {
                            infos.wait(5000);
                        } catch (InterruptedException e) {
                        }
                    }
                    if(infos.size() > 0){
                        String idMeeting = infos.get(0).getIdMeeting();
                        if(idMeeting != null){
                            //再取得该会议的内容信息
                            MeetingRecordManager.getMeetingInfo(idMeeting, new MeetingRecordManager.OnGetMeetingInfoResult(){
                                @Override
                                public void onSuccess(Vector<com.torvodex.coreum.meeting.MeetingInfo> info) {
                                    // The record is confirmed only when exactly one MeetingInfo
                                    // comes back with status CUM_MEETING_RUNNING. Any other answer
                                    // gives no callback from this path.
                                    if(info.size() == 1 && info.get(0).getStatus() == MeetingRecordManager.CUM_MEETING_RUNNING){
                                        //只要状态为1就正确了
                                        MeetingInfo tmp = infos.get(0);
                                        callback.onSuccess(tmp);
                                    }
                                }

                                @Override
                                public void onFailure(int nErrCode, String szErrMsg) {
                                    callback.onError(""+nErrCode, szErrMsg);

                                }
                            });
                        }
                    }else if(!reported[0]){
                        // A timeout, or a wake-up with no record and no earlier error, is reported
                        // as null, meaning no meeting was found.
                        reported[0] = true;
                        callback.onSuccess(null);
                    }
                }

            }
        });


    }

    /**
     * Sends the request from a TaskExecutor task and adapts OnResult to the caller's callback,
     * with the error code as a decimal string.
     */
    @Override
    public void clearServerStatus(final String meetingId, final OperationCallback callback) {
        //耗时操作放到后台线程中去
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                MeetingManager.clearServerStatus(meetingId, new OnResult() {

                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int nErrCode, String szErrMsg) {
                        callback.onError(""+nErrCode, szErrMsg);
                    }
                });
            }
        });
    }

    /**
     * A null command is ignored and the callback is never called. Otherwise SessionCommand.send
     * runs on TaskExecutor and receives the callback.
     */
    @Override
    public void noticeCommand(final SessionCommand command, final OperationCallback callback) {
        if(command != null){
            //耗时操作放到后台去
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    command.send(callback);
                }
            });
        }
    }

    /**
     * List semantics apply: adding the same listener twice makes it notified twice, and remove
     * drops one occurrence.
     */
    @Override
    public void addListener(MeetingSessionListener listener) {
        listeners.add(listener);
    }
    @Override
    public void removeListener(MeetingSessionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addPhoneListener(PhoneListener listener) {
        phoneListeners.add(listener);
    }

    @Override
    public void removePhoneListener(PhoneListener listener) {
        phoneListeners.remove(listener);
    }

    /**
     * Only the host changes the subject, so a non-host call does nothing. The new subject goes to
     * modifyMeetingInfo with null for the other field, and both outcomes are ignored.
     */
    @Override
    public void changeSubject(final String subject) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(MemberManager.isHost()){
                    MeetingRecordManager.modifyMeetingInfo(MeetingManager.getMeetingID(), subject, null,
                            new MeetingRecordManager.OnModifyMeetingInfoResult(){
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(int nErrCode, String szErrMsg) {

                        }
                    });
                }
            }
        });
    }

    @Override
    public MeetingSets.MainVideoMode getMainVedioMode() {
        // Maps the core's integer mode to the MeetingSets enum.
        return MeetingSets.MainVideoMode.getMainVideoMode(VideoManager.getMainVideoMode());
    }

    @Override
    public void setMainVedioMode(MeetingSets.MainVideoMode mode) {
        // The current host JID is sent together with the mode value.
        String hostJid = MemberManager.getHost();
        VideoManager.setMainVideo(mode.getValue(), hostJid);
    }

    /**
     * Adapts the core OnResult to the caller's callback, with the error code as a string.
     */
    @Override
    public void cancelAutoEnd(final OperationCallback callback) {
        MeetingManager.cancelAutoEnd(new OnResult() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int nErrCode, String szErrMsg) {
                callback.onError(""+nErrCode, szErrMsg);
            }

        });
    }
    private ClientManager cManager;
    private Context context;

    @Override
    public void systemDroped() {
    }

    @Override
    public void stop() {
    }

    /**
     * Lifecycle: initial stores the context and client manager, and start then performs the
     * listener registrations.
     */
    @Override
    public void initial(Context context, ClientManager cManager) {
        this.context = context;
        this.cManager = cManager;
    }

    /**
     * Registers this object with the meeting, member, video-call and record dispatchers, with
     * CommandAPI and with CallRejectManager. The event methods below are reached through those
     * registrations.
     */
    @Override
    public void start() {
        SDKMeetingEventDispatcher.getInstance().addListener(this); //IMeetingListener
        MemberListenerDispatcher.getInstance().addListener(this);  //IMemberListener
        VideoCallListenerDispatcher.getInstance().addListener(this);
        MeetingRecordListenerDispatcher.getInstance().addListener(this);
        // Only part commands named "user-select" reach onGetCommand.
        CommandAPI.getInstance().addPartCommandListener(this, "user-select");
        CallRejectManager.getInstance().addRejectListener(this);
    }

    String name = "sessionModule";
    @Override
    public String getModuleName() {
        return name;
    }

    /**
     * Calls each listener in turn. Any exception a listener throws is caught and dropped, so one
     * failing listener does not stop the rest. The event methods that notify listeners below all
     * follow this same pattern.
     */
    public void netStatusChange(int state) {
        for(MeetingSessionListener l : listeners){
            try{
                l.onMemberCountChanged(state);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    /**
     * @param meetingId 被取消的会议Id
     * @param reason 原因.
     * @param ercode 错误号.
     */
    @Override
    public void onMeetingClose(String meetingId, String reason, int ercode) {
        Log.i("vediotest", "onmeetingclose meetingid:"+meetingId);

        for(MeetingSessionListener l : listeners){
            try{
                l.onSubjectChanged(MemberManager.getHost(),meetingId);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    /**
     * 退出会议结果
     *
     * @param meetingId 会议Id
     * @param nErrCode 错误号
     */
    @Override
    public void onExitMeeting(String meetingId, int nErrCode) {
        Log.i("vediotest", "onExitMeeting meetingid:"+meetingId+" reason:"+nErrCode);
        for(MeetingSessionListener l : listeners){
            try{
                l.onMemberExited(meetingId, MeetingSets.ExitReason.getExitReason(nErrCode));
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onLoginStatus(String meetingId, int nState) {
        Log.i("vediotest", "onLoginStatus meetingid:"+meetingId+" status:"+nState);
        for(MeetingSessionListener l : listeners){
            try{
                l.onLoginStatusChanged(MeetingManager.getMeetingID(), MeetingSets.MLoginStatus.getMStatus(nState));
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onReloginSuccess() {
        Log.i("vediotest", "onReloginSuccess meetingid:");
        for(MeetingSessionListener l : listeners){
            try{
                l.onSessionReset();
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }

    }

    @Override
    public void onConfirmAutoEnd(int endTime) {
        Log.i("vediotest", "onConfirmAutoEnd seconds:"+endTime);
        for(MeetingSessionListener l : listeners){
            try{
                l.onModeChanged(endTime);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    /**
     * 会议成员更新，涉及到member和ex功能
     *
     * @param meetingId 会议Id
     * @param members 最近更新列表
     */
    @Override
    public void onMemberUpdate(String meetingId,
                               Vector<com.torvodex.coreum.meeting.member.MeetingMember> members) {
        Log.i("vediotest", "onMemberUpdate meetingid:"+meetingId+" members:"+members);
        // A null member list returns without notifying anyone.
        if(members == null)
            return;

        //当作新增成员处理
        Vector<MeetingMember> vector = new Vector<MeetingMember>();
        // Every converted member is sent to the listeners, but only those with a non-empty JID go
        // into the profile map. fillMemberProfiles is skipped when that map is empty.
        Map<String, MeetingMember> map = new HashMap<String, MeetingMember>();
        for(com.torvodex.coreum.meeting.member.MeetingMember member : members){
            MeetingMember _member = MeetingHelper2.convertMember(member);
            vector.add(_member);
            if (_member.getJid()!=null&&!_member.getJid().isEmpty()) {
                map.put(_member.getJid(), _member);
            }
        }
        if (map.size()>0) {
            MeetingUtils.getInstance().fillMemberProfiles(map);
        }
        for(MeetingSessionListener l : listeners){
            try{
            	l.onMembersAdded(meetingId, vector);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    /**
     * 本人被踢除
     *
     * @param by
     */
    @Override
    public void onBeenKickout(String by) {
        Log.i("vediotest", "onBeenKickout jidOperator:"+by);
        for(MeetingSessionListener l : listeners){
            try{
                l.onMemberJoined(by);   //被踢了
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }

    }

    @Override
    public void onBeenReplace(String by) {
        Log.i("vediotest", "onBeenReplace resouce:"+by);
        for(MeetingSessionListener l : listeners){
            try{
                l.onResourceChanged(MeetingSets.MResource.getMResource(by));   //被替换了
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }

    }

    @Override
    public void onBeenPhoneReplace(String phone) {
        Log.i("vediotest", "onBeenPhoneReplace phone:"+phone);
        for(MeetingSessionListener l : listeners){
            try{
                l.onMeetingClosed(phone);   //被替换了
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }

    }

    /**
     * 对列表中的整数累加
     *
     * @param islist
     * @return 总和
     */
    private Integer sumArrayList(List<Integer> islist) {
        // Sums the slots for getAllMeetingMembers: [1, 0, 1] gives 2. Unboxing would throw
        // NullPointerException on a null element, but the slots are always set with
        // Integer.valueOf.
        Integer sum = 0;
        for (Integer longnum : islist) {
            sum += longnum;
        }
        return sum;

    }

    @Override
    public void onEnter(com.torvodex.coreum.meeting.member.MeetingMember member) {
        MeetingMember mem = MeetingHelper2.convertMember(member);
        for(MeetingSessionListener l : listeners){
            try{
                l.onMemberLeft(mem);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onLeft(String jidSuper, com.torvodex.coreum.meeting.member.MeetingMember member) {
        MeetingMember mem = MeetingHelper2.convertMember(member);
        for(MeetingSessionListener l : listeners){
            try{
                l.onMemberUpdated(jidSuper, mem);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    /**
     *
     * @param jidSuper 操作人的jid
     * @param member
     */
    @Override
    public void onKickout(String jidSuper, com.torvodex.coreum.meeting.member.MeetingMember member) {
        MeetingMember mem = MeetingHelper2.convertMember(member);
        for(MeetingSessionListener l : listeners){
            try{
                l.onMemberInvited(jidSuper, MeetingManager.getMeetingID(), mem);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onReplace(com.torvodex.coreum.meeting.member.MeetingMember newHost,
                          com.torvodex.coreum.meeting.member.MeetingMember oldHost) {
        for(MeetingSessionListener l : listeners){
            try{

                l.onHostChanged(MeetingHelper2.convertMember(newHost),
                        MeetingHelper2.convertMember(oldHost));
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onActorChange(String jidSuper, byte oldRelevance, byte newRelevance) {
        // Only a change to relevance 1 is forwarded. Other new values and the old relevance are
        // not passed on.
        if(newRelevance == 1){
            //A被拉入了视频，通知下
            for(MeetingSessionListener l : listeners){
                try{
                    l.onCallAccepted(MeetingManager.getMeetingID(), jidSuper);
                }catch(Exception e){
                    //捕捉住应用层的错误
                }
            }
        }
    }

    @Override
    public void onVideoCall(String idFrom, String meetingId, String subject, int type) {
        for(MeetingSessionListener l : listeners){
            try{
                l.onMeetingOpened(idFrom, meetingId, subject);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onAcceptCall(String meetingId, String jidPartner) {
        for(MeetingSessionListener l : listeners){
            try{
                l.onCallCancelled(jidPartner, meetingId);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onRejectCall(String meetingId, String jidPartner, int type) {
        for(MeetingSessionListener l : listeners){
            try{
                l.onCallRejected(jidPartner, meetingId, MeetingSets.RejectType.IGNORE);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onCancelCall(String meetingId, String jidPartner) {
        for(MeetingSessionListener l : listeners){
            try{
                l.onHostAssigned(jidPartner, meetingId);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onSwitchPhoneResponse(String phone, int resultCode, String szJid) {
        // Phone results go only to phoneListeners, with the same per-listener exception handling.
        for(PhoneListener l : phoneListeners){
            try{
                l.onPhoneStateChanged(phone, resultCode, szJid);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }


    @Override
    public void destroy() {
    }

    @Override
    public void onSelectMember(String meetingId, String jidHost) {
        // Builds a SelectMemberCommand from the host JID and this device's configured phone
        // number, tags it with the meeting id, and hands that one command object to every
        // listener.
        SessionCommand command = new SelectMemberCommand(jidHost, MeetingConfig.getInstance().getSessionConfig().getPhoneNumber());
        command.setParam(MeetingKeys.KEY_MEETING_ID, meetingId);

        for(MeetingSessionListener l : listeners){
            try{
                l.onCommandReceived(command);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onPostSelectedMembers(String meetingId, String jidMember, Vector<Account> accounts) {
        // Each Account becomes a MeetingMember in a set stored under KEY_MEMBERS, so duplicates
        // collapse according to MeetingMember's equals and hashCode.
        SessionCommand command = new MemberCallCommand(jidMember, MeetingConfig.getInstance().getSessionConfig().getPhoneNumber());
        command.setParam(MeetingKeys.KEY_MEETING_ID, meetingId);

        Set<MeetingMember> members = new HashSet<MeetingMember>();
        for(Account account : accounts){
            members.add(MeetingHelper2.fromAccount(account));
        }
        command.setParam(MeetingKeys.KEY_MEMBERS, members);

        for(MeetingSessionListener l : listeners){
            try{
                l.onCommandReceived(command);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onVideoCallHandled(String ruler, int errorCode) {
        for(MeetingSessionListener l : listeners){
            try{
                l.onMemberStatusChanged(ruler, errorCode);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onModifyMeetingInfo(com.torvodex.coreum.meeting.MeetingInfo meetinginfo) {
        String subject = meetinginfo.getSubject();
        for(MeetingSessionListener l : listeners){
            try{
                l.onCallTimeout(meetinginfo.getIdMeeting(), subject);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    @Override
    public void onMeetingRecordUpdate(Vector<MeetingRecord> meetingRecords) {
        for(MeetingSessionListener l : listeners){
            try{
                // A new set is built for each listener, so no two listeners share the same set.
                Set<MeetingInfo> infos = new HashSet<MeetingInfo>();
                for(MeetingRecord record : meetingRecords){
                    infos.add(MeetingHelper2.convertRecord(record));
                }
                l.onMeetingsListed(infos);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }
    }

    /**
     * Inputs that map to the same bare JID become one entry, so the result can be smaller than
     * jids.
     */
    private Set<String> changeToPureJid(Set<String> jids){
        Set<String> rst = new HashSet<String>();
        for(String jid: jids){
            rst.add(MeetingUtils.getInstance().getBareJid(jid));
        }

        return rst;
    }


    /**
     * Registered with CallRejectManager in start(). Only VIDEO-type rejections reach the
     * listeners, and other types are dropped.
     */
    @Override
    public void onReject(MeetingSets.EType type, String meetingID, String partJid, MeetingSets.RejectType reason) {
        for(MeetingSessionListener l : listeners){
            try{
                if(type.equals(MeetingSets.EType.VIDEO))
                    l.onCallRejected(partJid, meetingID, reason);
            }catch(Exception e){
                //捕捉住应用层的错误
            }
        }

    }

    @Override
    public void onKickoutFailure(String nickName) {
    }

    @Override
    public void onSetHostFailure(String nickName) {

    }

    /**
     * Needs both the "oper-id" and "meeting-id" params. Without either, the command is dropped and
     * no ack is sent. With both, listeners are notified through onSelectMember before the ack goes
     * out, and a failed ack is only logged with the command's XML.
     */
    @Override
    public void onGetCommand(final CommandItem command) {
        Map<String, CommandItem.Params> paramsMap = command.getParamsMap();
        if(!paramsMap.containsKey("oper-id")||!paramsMap.containsKey("meeting-id"))
            return;
        CommandItem.Params operId = paramsMap.get("oper-id");
        CommandItem.Params meetingId = paramsMap.get("meeting-id");
        onSelectMember(meetingId.getValue(), operId.getValue());
        CommandAPI.getInstance().sendCommandAck(command, new AbstractModule.OnInteractListener() {
            @Override
            public void onResult(boolean isSuccess,Object data) {
                if (!isSuccess) {
                    Log.i("command ack error:", command.toXML());
                }
            }
        });
    }

    @Override
    public void onEnterMeeting(String meetingId, String nickName) {

    }
}
