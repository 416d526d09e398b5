/*
 * Lists a meeting's members in two lists, connected and not yet connected, and lets the host or
 * the member concerned act on them. Session callbacks hand over member sets, and these are posted
 * to mBaseHandler, so every list change runs in handleBaseMessage. Audio and video queries then
 * post one message per member, and each message patches the matching row. The adapters are built
 * over the _show vectors, which most handler cases refill from the master vectors before
 * notifying. Recall times are kept in connectingJids as jid to millisecond string, restored from
 * preferences and saved again in onDestroy, and they drive a one-minute "connecting" state that
 * rechecks itself through a delayed message.
 */
package com.alverio.torvodex.view.activity.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.meeting.MemberState;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.view.adapter.ConnVideoNumAdapter;
import com.torvodex.coreum.meeting.DocumentDemo.Page;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.board.Board;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.OperationCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 功能描述：人员管理
 */
public class MeetingMberManageActivity extends MeetingActivity implements View.OnClickListener {

    /**
     * Top bar; initStatusBarShow gives it a top margin equal to the status bar height.
     */
    private RelativeLayout rl_top_funtion;
    private TextView tv_subject;
    private RelativeLayout rl_recall_all;
    private TextView tv_connected_member;
    private TextView tv_unconnected_member;
    private ListView list_unconnected_member;
    private ListView list_connected_member;
    private RelativeLayout rl_back;
    /**
     * Adapter over inMeetingMembers_show with TYPE_CONN; unConnAdapter below reads
     * uninMeetingMembers_show with TYPE_UNCONN.
     */
    private ConnVideoNumAdapter connAdapter;
    private ConnVideoNumAdapter unConnAdapter;

    /**
     * Message codes dispatched in handleBaseMessage; callbacks from the meeting modules post these
     * instead of touching the lists themselves.
     */
    private static final int GETALL_IN_MEETINGMEMBERS_SUCCESS = 3;
    private static final int GETALL_UNIN_MEETINGMEMBERS_SUCCESS = 4;
    /**
     * Posted once per jid by the audio query and by onAudioStatus for non-phone members; the
     * bundle carries "jid" and "audio_status".
     */
    private static final int GET_AUDIO_STATUS_SUCCESS = 5;
    /**
     * Phone counterpart of the code above; the bundle carries "phone" instead of "jid".
     */
    private static final int GET_PHONE_AUDIO_STATUS_SUCCESS = 6;
    /**
     * Posted by the video query and by onOpenMemberVideo and onCloseMemberVideo; the bundle
     * carries "jid" and "video_status".
     */
    private static final int GET_VIDEO_STATUS_SUCCESS = 7;
    private static final int GET_MAIN_CAMERA_SUCCESS = 8;
    /**
     * Recomputes the connecting flags of the unconnected rows and, while any entry is under a
     * minute old, reposts itself with a delay.
     */
    private static final int GET_CONNECTING_JIDS_SHOW = 9;


    /**
     * Row type handed to ConnVideoNumAdapter, one adapter per list.
     */
    public static final int TYPE_CONN = 1;  //已接入
    public static final int TYPE_UNCONN = 2;//未接入

    /**
     * Action keys; each one is the second element of a typeData row, comes back from the operate
     * dialog through onType and is matched in its switch.
     */
    public static final String MEETING_RECALL = "meeting_recall";//重拨
    public static final String MEETING_TRANSFER_HOST = "meeting_transfer_host";//移交主持人
    public static final String MEETING_SHIFT_OUT = "meeting_shift_out";//移出操作
    public static final String MEETING_SET_MAINVIDEO = "meeting_set_mainvideo";//设为主讲人

    static int index;

    /**
     * Each value is System.currentTimeMillis() written as a decimal string when a meetingCall
     * succeeds; an entry older than 60000 ms shows its row as ready for recall again.
     */
    private Map<String, String> connectingJids = new HashMap<String, String>();  //jid  ：系统时间
    /**
     * Master list of connected members; the host is inserted at index 0.
     */
    private Vector<MemberState> inMeetingMembers = new Vector<MemberState>();   //会议成员
    /**
     * Copy that connAdapter reads; it is refilled from inMeetingMembers after each change and read
     * by position in the item click handler.
     */
    private Vector<MemberState> inMeetingMembers_show = new Vector<MemberState>();   //会议成员,刷新界面用的

    /**
     * Master list of members not yet connected; rows carry the connecting flag.
     */
    private Vector<MemberState> uninMeetingMembers = new Vector<MemberState>();   //未动成员
    /**
     * Copy that unConnAdapter reads; GET_CONNECTING_JIDS_SHOW sets connecting flags on these rows
     * directly, and recall-all builds its call lists from it.
     */
    private Vector<MemberState> uninMeetingMembers_show = new Vector<MemberState>();   //未动成员  刷新界面用的


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membermanage);
        MainApplication.addActivity(this);
        mContext = this;
        // initIntent runs before initData because initData shows the subject read from the intent.
        initIntent();
        initMeetingModlue(this);
        // initView runs before initData so that the adapters and count labels exist when the
        // member-list messages arrive.
        initView();
        initData();
        addListener();
    }

    /**
     * Called each time the unconnected list arrives; the saved map is read on
     * ThreadPools.backgroundExecutor, and the flag pass is handed back to the handler by message.
     */
    private void initConecting() {
        BackgroundTask backgroundTask = new BackgroundTask() {
            @Override
            public void run() {
                // Merges the map kept in preferences under "star_meeting_member_contecting" into
                // the field. Calls recorded in memory before this point win over saved entries.
                // A missing map counts as an empty one so later loops need no null check.
                Map<String, String> saved = PrefsUtil.getStringMap(mContext, "star_meeting_member_contecting", "setting_info");  //先从本地文件获取 正在接入的 jids 成员号码
                Map<String, String> merged = new HashMap<String, String>();
                if (saved != null) {
                    merged.putAll(saved);
                }
                if (connectingJids != null) {
                    merged.putAll(connectingJids);
                }
                // The merged map is a new object swapped in as a whole; the earlier map object is
                // left unmodified.
                connectingJids = merged;
                // The flags are recomputed on the handler rather than on this worker thread,
                // because that pass notifies unConnAdapter.
                mBaseHandler.sendEmptyMessage(GET_CONNECTING_JIDS_SHOW);
            }
        };
        ThreadPools.backgroundExecutor.execute(backgroundTask);

    }

    /**
     * Colours the status bar grey and sets the top bar to 48 dp high, its top margin equal to the
     * status bar height; a height of 72 px gives a 72 px margin.
     */
    private void initStatusBarShow(){
        //设置状态栏颜色，并让顶部栏让出状态栏高度
        ActivityHelper.setStatusBarColor(MeetingMberManageActivity.this, getResources().getColor(R.color.grey));
        int height = CommonUtils.getStatusBarHeight(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(48.0F));
        params.setMargins(0, height, 0, 0);
        logger.info("meetinglog initStatusBarShow height == " + height);
        rl_top_funtion.setLayoutParams(params);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            //获取当前会议连接中的成员
            case GETALL_IN_MEETINGMEMBERS_SUCCESS:
                // A null object returns before the refresh, so the list keeps what it showed. A
                // non-Set object skips the rebuild, but it still reaches the refresh below, which
                // copies whatever inMeetingMembers holds at that point.
                if (msg.obj == null) {
                    return;
                }
                if (msg.obj instanceof Set<?>) {
                    inMeetingMembers.clear();
                    Set<MeetingMember> memberSet = (Set<MeetingMember>) msg.obj;
                    // Phone members are queried by phone number and the others by jid, so there
                    // are two audio queries, while video status is asked only for the jids.
                    final Set<String> jids = new HashSet<>();
                    final Set<String> phones = new HashSet<>();
                    for (MeetingMember meetingMember : memberSet) {
                        MemberState mState = new MemberState();
                        if (MeetingSets.EType.PHONE.equals(meetingMember.getType())) {
                            phones.add(meetingMember.getPhone());
                        } else {
                            jids.add(meetingMember.getJid());
                        }
                        mState.setMember(meetingMember);
                        // Audio and video start as off and are set later by the per-member status
                        // messages, so a failed query leaves the row showing both closed.
                        mState.setAudioOpen(false);  //默认声音是关闭的
                        mState.setVideoOpen(false);   //默认摄像头是关闭的
                        mState.setJoinTime(meetingMember.startTime);  //获取进入的时间
                        // A host goes to index 0 so that it heads the list; for members A, then
                        // host B, the result is [B, A]. If two rows were hosts, the later one
                        // would end up first.
                        if (MeetingSets.Role.HOST.equals(meetingMember.getRole())) {
                            inMeetingMembers.add(0, mState);
                        } else {
                            inMeetingMembers.add(mState);
                        }
                    }
                    //获取声音状态
                    audioModule.getAudioStatus(jids, new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            logger.info("meetinglog   getAudioStatus result ==  " + o);
                            Map<String, MeetingSets.MicStatus> allOpenedMicStatus = (Map<String, MeetingSets.MicStatus>) o;
                            for (String jid : jids) {
                                // The map is looked up only for the jids that were asked for;
                                // other keys in the result are ignored.
                                MeetingSets.MicStatus status = allOpenedMicStatus.get(jid);
                                boolean isOpen = false;
                                if (status != null && status.equals(MeetingSets.MicStatus.AUDIO_STATUS_OPEN)) {
                                    isOpen = true;
                                }
                                // One message per member means one copy and adapter refresh per
                                // member; each message finds its row by jid when it is handled.
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("jid",jid);
                                bundle.putBoolean("audio_status",isOpen);
                                msg.obj = bundle;
                                msg.what = GET_AUDIO_STATUS_SUCCESS;
                                mBaseHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onError(String s, String s1) {

                        }
                    });
                    //获取电话声音状态
                    audioModule.getAudioStatus(phones, new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            logger.info("meetinglog   getAudioStatus result ==  " + o);
                            Map<String, MeetingSets.MicStatus> allOpenedMicStatus = (Map<String, MeetingSets.MicStatus>) o;
                            for (String phone : phones) {
                                MeetingSets.MicStatus status = allOpenedMicStatus.get(phone);
                                boolean isOpen = false;
                                if (status != null && status.equals(MeetingSets.MicStatus.AUDIO_STATUS_OPEN)) {
                                    isOpen = true;
                                }
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("phone",phone);
                                bundle.putBoolean("audio_status",isOpen);
                                msg.obj = bundle;
                                msg.what = GET_PHONE_AUDIO_STATUS_SUCCESS;
                                mBaseHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onError(String s, String s1) {

                        }
                    });
                    //获取视频状态
                    videoModule.getVideoStatus(jids, new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            Map<String, MeetingSets.VideoStatus> allOpenedCamera = (Map<String, MeetingSets.VideoStatus>) o;
                            logger.info("meetinglogvideo  videoModule.getAllOpenedCamera  result ==  " + o + ")(jids == " + String.valueOf(jids));
                            for (String jid : jids) {
                                MeetingSets.VideoStatus videoStatus = allOpenedCamera.get(jid);
                                // The constant is on the left of equals, so a jid absent from the
                                // map yields false.
                                boolean isOpen = MeetingSets.VideoStatus.VIDEO_STATUS_OPEN.equals(videoStatus);
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("jid",jid);
                                bundle.putBoolean("video_status",isOpen);
                                msg.obj = bundle;
                                msg.what = GET_VIDEO_STATUS_SUCCESS;
                                mBaseHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onError(String s, String s1) {

                        }
                    });

                    //设置主讲人
                    for (MemberState memberState : inMeetingMembers) {
                        if (mdm.getMainCameraId() != null && MeetingHelper2.isSameJid(mdm.getMainCameraId().getJidMember(), memberState.getMember().getJid())) {
                            memberState.setMainSpeaker(true);
                            break;
                        }
                    }
                }
                // The refresh also runs when msg.obj was not a Set.
                inMeetingMembers_show.clear();
                inMeetingMembers_show.addAll(inMeetingMembers);
                connAdapter.notifyDataSetChanged();
                // The label counts the master vector; three connected members give "已接入(3)".
                tv_connected_member.setText("已接入(" + inMeetingMembers.size() + ")");
                break;
            //获取当前未接入会议的成员
            case GETALL_UNIN_MEETINGMEMBERS_SUCCESS:
                // Started before the null check so that saved recall times load even when no set
                // arrives. Its message can be handled only after this case returns, so the rows
                // built below are already in place for it.
                initConecting();
                if (msg.obj == null) {
                    return;
                }
                if (msg.obj instanceof Set<?>) {
                    uninMeetingMembers.clear();
                    Set<MeetingMember> memberSet = (Set<MeetingMember>) msg.obj;
                    for (MeetingMember meetingMember : memberSet) {
                        MemberState mState = new MemberState();
                        mState.setMember(meetingMember);
                        mState.setJoinTime(meetingMember.startTime);  //获取进入的时间
                        uninMeetingMembers.add(mState);

                    }
                }

                // A first pass over the in-memory times. An unparsable value leaves die at 0,
                // which makes the entry look expired. Example: with now at 1,000,000 and a stored
                // 970,000, the difference of 30,000 is not over 60000, so the row shows
                // connecting; a stored 900,000 gives 100,000 and the row shows recall.
                if(connectingJids!=null){
                    for (String key : connectingJids.keySet()) {
                        for (MemberState item : uninMeetingMembers) {
                            // isSameJid decides the match here, and each key stops at its first
                            // matching row.
                            if (MeetingHelper2.isSameJid(key, item.getMember().getJid())) {
                                long die = 0;
                                try {
                                    die = Long.parseLong(connectingJids.get(key));
                                } catch (NumberFormatException e) {
                                }
                                if (System.currentTimeMillis() - die > 60000) {
                                    item.setConnecting(false);  //超过1分钟显示 重拨
                                } else {
                                    item.setConnecting(true);   //正在接入中 ...
                                }
                                break;
                            }
                        }
                    }
                }

                // New rows keep the connecting flags set above until GET_CONNECTING_JIDS_SHOW runs
                // again on the copies.
                uninMeetingMembers_show.clear();
                uninMeetingMembers_show.addAll(uninMeetingMembers);
                unConnAdapter.notifyDataSetChanged();
                tv_unconnected_member.setText("未接入(" + uninMeetingMembers.size() + ")");
                break;

            //获取声音状态成功
            case GET_AUDIO_STATUS_SUCCESS:
                // A missing bundle leaves the rows untouched and skips the refresh.
                if (msg.obj == null) {
                    return;
                }
                Bundle audioData1 = (Bundle) msg.obj;
                String jid = audioData1.getString("jid");
                boolean isOpen1 = audioData1.getBoolean("audio_status");
                // Only the first row with a matching jid is changed; if no row matches, the list
                // is still recopied and notified unchanged.
                for (MemberState memberState : inMeetingMembers) {
                    if (MeetingHelper2.isSameJid(jid, memberState.getMember().getJid())) {
                        memberState.setAudioOpen(isOpen1);
                        break;
                    }
                }
                inMeetingMembers_show.clear();
                inMeetingMembers_show.addAll(inMeetingMembers);
                connAdapter.notifyDataSetChanged();
                break;

            //获取电话接入声音状态成功
            case GET_PHONE_AUDIO_STATUS_SUCCESS:
                if (msg.obj == null) {
                    return;
                }
                Bundle audioData2 = (Bundle) msg.obj;
                String phone = audioData2.getString("phone");
                boolean isOpen2 = audioData2.getBoolean("audio_status");
                for (MemberState memberState : inMeetingMembers) {
                    // "" + phone turns a null phone into the text "null", so it never matches a
                    // row through a null and equals cannot throw on it.
                    if (("" + phone).equals(memberState.getMember().getPhone())) {
                        memberState.setAudioOpen(isOpen2);  //设置声音的开关状态
                        break;
                    }
                }
                inMeetingMembers_show.clear();
                inMeetingMembers_show.addAll(inMeetingMembers);
                connAdapter.notifyDataSetChanged();
                break;

            //获取会议中正在开启摄像头的成员
            case GET_VIDEO_STATUS_SUCCESS:
                if (msg.obj == null) {
                    return;
                }
                Bundle audioData3 = (Bundle) msg.obj;
                String jid3 = audioData3.getString("jid");
                boolean isOpen3 = audioData3.getBoolean("video_status");
                // Matching uses isSameJid, like the audio case, so the open and close callbacks
                // update the same row that the query result set.
                for (MemberState memberState : inMeetingMembers) {
                    if (MeetingHelper2.isSameJid(jid3, memberState.getMember().getJid())) {
                        memberState.setVideoOpen(isOpen3);
                        break;
                    }
                }

                inMeetingMembers_show.clear();
                inMeetingMembers_show.addAll(inMeetingMembers);
                connAdapter.notifyDataSetChanged();
                break;

            case GET_MAIN_CAMERA_SUCCESS:   //设置主讲人
                // Without a main camera id the current speaker flags are left as they are.
                if (mdm.getMainCameraId() == null) {
                    return;
                }
                logger.info("meetinglog  inMeetingMembers == " + inMeetingMembers + ")( mainjid==" + mdm.getMainCameraId().getJidMember());
                // Every flag is cleared before matching. Unlike the pass after the member list
                // arrives, this loop has no break, so each row whose jid matches becomes a main
                // speaker.
                for (MemberState memberState : inMeetingMembers) {
                    memberState.setMainSpeaker(false);
                    if (MeetingHelper2.isSameJid(mdm.getMainCameraId().getJidMember(), memberState.getMember().getJid())) {
                        memberState.setMainSpeaker(true);
                    }
                }
                inMeetingMembers_show.clear();
                inMeetingMembers_show.addAll(inMeetingMembers);
                connAdapter.notifyDataSetChanged();
                break;

            case GET_CONNECTING_JIDS_SHOW:
                // Collects, for each entry still within its minute, the milliseconds left before
                // it expires.
                Vector<Long> sencondlist = new Vector<Long>();
                boolean hasConnetingFalse = false;  //是否有正在接入的选项
                // Locks on the activity, the same lock onRejectMeetingCall takes while it removes
                // entries.
                synchronized (MeetingMberManageActivity.this){
                    // With no recall entries at all, every row is set back to not connecting.
                    if (connectingJids == null || connectingJids.size() <= 0 || uninMeetingMembers_show == null) {
                        if (uninMeetingMembers_show != null) {
                            for (MemberState item : uninMeetingMembers_show) {
                                item.setConnecting(false);
                            }
                        }
                    } else {
                        for (MemberState item : uninMeetingMembers_show) {
                            boolean isFoundIt = false;
                            for (String key : connectingJids.keySet()) {
                                // Exact string equality here, not isSameJid, so a key matches only
                                // a row whose jid is spelled identically.
                                if (("" + key).equals(item.getMember().getJid())) {
                                    isFoundIt = true;
                                    logger.info("meetinglog  (System.currentTimeMillis() - connectingJids.get(jid) == " + (System.currentTimeMillis() - Long.parseLong(connectingJids.get(key))));
                                    // Example: with now at 1,050,000 and a stored 1,000,000,
                                    // elapsed is 50,000. That is not over 60000, so the row shows
                                    // connecting and 10,000 is added as time left.
                                    if ((System.currentTimeMillis() - Long.parseLong(connectingJids.get(key))) > 60000) {  //超过一分钟 显示重拨
                                        item.setConnecting(false);
                                    } else {
                                        item.setConnecting(true);
                                        hasConnetingFalse = true;
                                        sencondlist.add(60000 - (System.currentTimeMillis() - Long.parseLong(connectingJids.get(key))));
                                    }
                                    break;
                                }
                            }
                            // A row with no recall entry is shown as not connecting.
                            if (!isFoundIt) {
                                item.setConnecting(false);
                            }
                        }
                    }

                    for (MemberState item : uninMeetingMembers_show) {
                        logger.info("meetinglog  展示是否连接中   name==" + item.getMember().getName() + ")(item.isConnecting() == " + item.isConnecting());
                    }
                    // Notified inside the lock because the flags were written straight onto the
                    // rows the adapter reads.
                    unConnAdapter.notifyDataSetChanged();
                }

                // Only when some row is still connecting is a recheck scheduled, with the delay
                // taken from MeetingHelper2.getEarliest over the remaining times.
                if (hasConnetingFalse && sencondlist != null && sencondlist.size() > 0) {
                    Long time = MeetingHelper2.getEarliest(sencondlist);
                    logger.info("meetinglog 剩余时间time == " + time);
                    // Queued GET_CONNECTING_JIDS_SHOW messages are dropped first. The runnable
                    // then sends a fresh one after the delay, so a row flips to recall when its
                    // minute ends without a further server event.
                    mBaseHandler.removeMessages(GET_CONNECTING_JIDS_SHOW);
                    mBaseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBaseHandler.sendEmptyMessage(GET_CONNECTING_JIDS_SHOW);
                        }
                    }, time);
                }
                break;
        }
    }

    /**
     * Reloads both lists. The masters are cleared at once, but the _show copies keep their old
     * rows until the result messages arrive. It runs at creation and again after enter, quit,
     * kick, host and member-update callbacks.
     */
    private void initData() {
        // The subject is passed through CommonUtils.unwrapCData before it is shown.
        tv_subject.setText(CommonUtils.unwrapCData(subject));
        inMeetingMembers.clear();
        uninMeetingMembers.clear();
        // Recall-all is visible only to the host; this runs again on every reload, so a host
        // change also changes the button.
        if (sessionModule.isHost()) {
            rl_recall_all.setVisibility(View.VISIBLE);
        } else {
            rl_recall_all.setVisibility(View.GONE);

        }
        //获取当前会议连接中的成员
        sessionModule.getAllInMeetingMembers(new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                logger.info("meetinglog  getAllInMeetingMembers result == " + o);
                Message msg = new Message();
                msg.what = GETALL_IN_MEETINGMEMBERS_SUCCESS;
                msg.obj = o;
                mBaseHandler.sendMessage(msg);
            }

            @Override
            public void onError(String s, String s1) {
                logger.info("meetinglog  getAllInMeetingMembers  onError desp == " + s1 + ")(code == " + s);
                mToast.show(s1);
            }
        });
        //获取当前未接入会议的成员
        sessionModule.getAlliUninMeetingMembers(new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                logger.info("meetinglog  getAlliUninMeetingMembers  onSuccess result == " + o);
                Message msg = new Message();
                msg.what = GETALL_UNIN_MEETINGMEMBERS_SUCCESS;
                msg.obj = o;
                mBaseHandler.sendMessage(msg);
            }

            @Override
            public void onError(String s, String s1) {
                logger.info("meetinglog  getAlliUninMeetingMembers  onError desp == " + s1 + ")(code == " + s);
                mToast.show(s1);
            }
        });

    }

    /**
     * Fills the inherited subject and meetingId fields; meetingId filters the reject events in
     * onRejectMeetingCall.
     */
    private void initIntent() {
        Intent intent = getIntent();
        subject = intent.getStringExtra("subject");
        meetingId = intent.getStringExtra("meetingId");
    }

    private void initView() {
        rl_top_funtion = (RelativeLayout) findViewById(R.id.rl_top_funtion);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        rl_recall_all = (RelativeLayout) findViewById(R.id.rl_recall_all);
        rl_recall_all.setOnClickListener(this);
        tv_connected_member = (TextView) findViewById(R.id.tv_connected_member);
        tv_unconnected_member = (TextView) findViewById(R.id.tv_unconnected_member);

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        list_unconnected_member = (ListView) findViewById(R.id.list_unconnected_member);
        list_connected_member = (ListView) findViewById(R.id.list_connected_member);
        // This activity is the click listener for both adapters; onClick expects the mic and
        // camera views to carry their MemberState as the view tag.
        connAdapter = new ConnVideoNumAdapter(mContext, inMeetingMembers_show, this, TYPE_CONN);
        unConnAdapter = new ConnVideoNumAdapter(mContext, uninMeetingMembers_show, this, TYPE_UNCONN);
        list_connected_member.setAdapter(connAdapter);
        // Only the host gets a menu, and a double tap is ignored. Each typeData row pairs a label
        // string with an action key.
        list_connected_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!sessionModule.isHost()) {
                    return;
                }
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                // position indexes inMeetingMembers_show, the same vector the adapter shows.
                final MemberState mmbit = inMeetingMembers_show.get(position);
                boolean isPhone = MeetingSets.EType.PHONE.equals(mmbit.getMember().getType());
                String[][] typeData = new String[0][];
                // For a host who is not the main speaker, only "set as main video" is offered, and
                // only while that host's camera is open. For a main speaker who is not the host,
                // "transfer host" and "remove" are offered. A host who is also the main speaker
                // gets no menu.
                if (mmbit.isMainSpeaker() || MeetingSets.Role.HOST.equals(mmbit.getMember().getRole())) {  //主讲人或主持人
                    //主持人：摄像头开着时可设为主讲人
                    if (!mmbit.isMainSpeaker() && MeetingSets.Role.HOST.equals(mmbit.getMember().getRole())) {

                        //如果是视频会议而且摄像头是开着的
                        if(mmbit.isVideoOpen()){
                            typeData = new String[1][2];
                            typeData[0] = new String[]{getResources().getString(R.string.meeting_set_mainvideo), MEETING_SET_MAINVIDEO};
                        }
                    }else if(mmbit.isMainSpeaker() && !MeetingSets.Role.HOST.equals(mmbit.getMember().getRole())) {  //主讲人 显示移交主持人和移出操作
                        int radio = 2;
                        typeData = new String[radio][2];
                        typeData[0] = new String[]{getResources().getString(R.string.meeting_transfer_host), MEETING_TRANSFER_HOST};
                        typeData[1] = new String[]{getResources().getString(R.string.meeting_shift_out), MEETING_SHIFT_OUT};
                    }
                } else {
                    // For other members a phone member gets only "remove", whatever its video
                    // state. A non-phone member gets "transfer host" and "remove", plus "set as
                    // main video" in the middle when its camera is open.
                    if (isPhone && mmbit.isVideoOpen()) {
                        int radio = 1;
                        typeData = new String[radio][2];
                        typeData[0] = new String[]{getResources().getString(R.string.meeting_shift_out), MEETING_SHIFT_OUT};
                    } else if (isPhone && !mmbit.isVideoOpen()) {
                        int radio = 1;
                        typeData = new String[radio][2];
                        typeData[0] = new String[]{getResources().getString(R.string.meeting_shift_out), MEETING_SHIFT_OUT};
                    } else if (!isPhone && !mmbit.isVideoOpen()) {
                        int radio = 2;
                        typeData = new String[radio][2];
                        typeData[0] = new String[]{getResources().getString(R.string.meeting_transfer_host), MEETING_TRANSFER_HOST};
                        typeData[1] = new String[]{getResources().getString(R.string.meeting_shift_out), MEETING_SHIFT_OUT};
                    } else if (!isPhone && mmbit.isVideoOpen()) {
                        int radio = 3;
                        typeData = new String[radio][2];
                        typeData[0] = new String[]{getResources().getString(R.string.meeting_transfer_host), MEETING_TRANSFER_HOST};
                        typeData[1] = new String[]{getResources().getString(R.string.meeting_set_mainvideo), MEETING_SET_MAINVIDEO};
                        typeData[2] = new String[]{getResources().getString(R.string.meeting_shift_out), MEETING_SHIFT_OUT};
                    }
                }

                // An empty menu ends the click without opening a dialog.
                if (typeData.length == 0) {
                    return;
                }

                DialogUtil.showMeetingOperateDialog(mContext, new DialogUtil.TypeCallback() {
                    @Override
                    public void onType(String type) {
                        switch (type) {
                            case MEETING_TRANSFER_HOST:
                                // The main video mode is set to VMANAGER_LOCK before the host is
                                // handed over; the result of setHost is only logged.
                                sessionModule.setMainVedioMode(MeetingSets.MainVideoMode.VMANAGER_LOCK);
                                sessionModule.setHost(mmbit.getMember().getJid(), new OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        logger.info("meetinglog  setHost  onSuccess  jid== " + mmbit.getMember().getJid());
                                    }

                                    @Override
                                    public void onError(String s, String s1) {
                                        logger.info("meetinglog  setHost  onError  jid== " + mmbit.getMember().getJid());
                                    }
                                });
                                break;

                            case MEETING_SET_MAINVIDEO:
                                sessionModule.setMainVedioMode(MeetingSets.MainVideoMode.VMANAGER_LOCK);
                                // The member's default camera, as returned by getDefaultCamera for
                                // its jid, becomes the main video; the new speaker flag arrives
                                // later through onMainVideoChange.
                                videoModule.setMainVideo(videoModule.getDefaultCamera(mmbit.getMember().getJid()));
                                break;

                            case MEETING_SHIFT_OUT:
                                // kickOut's result is only logged, and the lists are not changed
                                // here.
                                sessionModule.kickOut(mmbit.getMember().getJid(), new OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        logger.info("meetinglog  kickOut  onSuccess  jid== " + mmbit.getMember().getJid());
                                    }

                                    @Override
                                    public void onError(String s, String s1) {
                                        logger.info("meetinglog  kickOut  onError  jid== " + mmbit.getMember().getJid());
                                    }
                                });
                                break;

                        }
                    }

                    @Override
                    public void cancel() {
                    }
                }, typeData);


            }
        });
        list_unconnected_member.setAdapter(unConnAdapter);
        list_unconnected_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!sessionModule.isHost()) {
                    return;
                }
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                // Unconnected rows always get the same two actions: recall and remove.
                final MemberState mmbit = uninMeetingMembers_show.get(position);
                int radio = 2;
                String[][] typeData = new String[radio][2];
                typeData[0] = new String[]{getResources().getString(R.string.meeting_recall), MEETING_RECALL};
                typeData[1] = new String[]{getResources().getString(R.string.meeting_shift_out), MEETING_SHIFT_OUT};

                DialogUtil.showMeetingOperateDialog(mContext, new DialogUtil.TypeCallback() {
                    @Override
                    public void onType(String type) {
                        switch (type) {
                            case MEETING_RECALL:
                                List<MemberState> selected = new ArrayList<MemberState>();
                                selected.add(mmbit);
                                // A phone member is called as PHONE and every other member as
                                // VIDEO, and each call carries a single contact.
                                final MeetingSets.EType eTtpe;
                                if (MeetingSets.EType.PHONE.equals(mmbit.getMember().getType())) {
                                    eTtpe = MeetingSets.EType.PHONE;
                                    logger.info("meetinglog  准备邀请其进行电话参会 eTtpe ==  " + eTtpe);
                                } else {
                                    eTtpe = MeetingSets.EType.VIDEO;
                                }
                                sessionModule.meetingCall(MeetingHelper2.buildContactMap(eTtpe, selected), new OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        logger.info("meetinglog meetingCall onSuccess eTtpe == " + String.valueOf(eTtpe));
                                        // The time is stored under the member's jid, for phone
                                        // members too. The recheck then shows the row as
                                        // connecting for 60000 ms, unless a reject removes the
                                        // entry sooner.
                                        connectingJids.put(mmbit.getMember().getJid(), "" + System.currentTimeMillis());
                                        mBaseHandler.sendEmptyMessage(GET_CONNECTING_JIDS_SHOW);
                                    }

                                    @Override
                                    public void onError(String s, String s1) {

                                    }
                                });
                                break;

                            case MEETING_SHIFT_OUT:
                                sessionModule.kickOut(mmbit.getMember().getJid(), new OperationCallback() {
                                    @Override
                                    public void onSuccess() {
                                        logger.info("meetinglog 移出成功  kickOut  onSuccess  jid== " + mmbit.getMember().getJid());
                                    }

                                    @Override
                                    public void onError(String s, String s1) {
                                        logger.info("meetinglog  kickOut  onError  jid== " + mmbit.getMember().getJid());
                                    }
                                });
                                break;

                        }
                    }

                    @Override
                    public void cancel() {
                    }
                }, typeData);

            }
        });
    }

    @Override
    protected void onDestroy() {
        MainApplication.removeActivity(this);
        // The activity is taken out of the application's list and unregistered as a listener
        // before the superclass teardown.
        removeListener(this);
        Map<String, String> temp = new HashMap<String, String>();
        for (String key : connectingJids.keySet()) {
            if ((System.currentTimeMillis() - Long.parseLong(connectingJids.get(key))) < 60000) {//60秒内的记录
                temp.put(key, connectingJids.get(key));
            }
            if (temp != null && temp.size() > 0) {
                PrefsUtil.saveStringMap(mContext, "star_meeting_member_contecting", temp, "setting_info");
            }
        }
        super.onDestroy();
    }




    /**
     * 功能描述：控件监听事件
     */
    @Override
    public void onClick(View v) {
        // A double tap is ignored for every view routed here.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        // Set by the adapter on the mic and camera views; both of those cases check that it is a
        // MemberState before using it.
        Object object = v.getTag();//普通标签tag
        switch (v.getId()) {
            case R.id.rl_back:
                CommonUtils.overrideSlideLeft(this);
                finish();
                break;

            case R.id.rl_recall_all:
                // A member who is no longer host hides the button and gets no dialog.
                if (!sessionModule.isHost()) {
                    rl_recall_all.setVisibility(View.GONE);
                    return;
                }
                DialogUtil.showStandardDialog2Replacing("确定重拨所有人？", "确定",
                        this, new DialogUtil.ButtonCallback() {
                            @Override
                            public void sure() {
                                // The rows are split by type because each meetingCall takes a
                                // contact map built for a single EType. They come from
                                // uninMeetingMembers_show as it stands when the dialog is
                                // confirmed.
                                final Vector<MemberState> phones = new Vector<MemberState>();
                                final Vector<MemberState> videos = new Vector<MemberState>();
                                for (final MemberState m : uninMeetingMembers_show) {
                                    if (MeetingSets.EType.PHONE.equals(m.getMember().getType())) {
                                        phones.add(m);
                                    } else {
                                        videos.add(m);
                                    }
                                }
                                // Each group is called only when it is non-empty, and a success
                                // stamps all of its members with the same time before the flags
                                // are rechecked.
                                if (phones != null && phones.size() > 0) {
                                    sessionModule.meetingCall(MeetingHelper2.buildContactMap(MeetingSets.EType.PHONE, phones), new OperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            logger.info("meetinglog meetingCall onSuccess");
                                            for (MemberState item : phones) {
                                                connectingJids.put(item.getMember().getJid(), "" + System.currentTimeMillis());
                                            }

                                            mBaseHandler.sendEmptyMessage(GET_CONNECTING_JIDS_SHOW);
                                        }

                                        @Override
                                        public void onError(String s, String s1) {

                                        }
                                    });
                                }
                                if (videos != null && videos.size() > 0) {
                                    sessionModule.meetingCall(MeetingHelper2.buildContactMap(MeetingSets.EType.VIDEO, videos), new OperationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            logger.info("meetinglog meetingCall onSuccess");
                                            for (MemberState item : videos) {
                                                connectingJids.put(item.getMember().getJid(), "" + System.currentTimeMillis());
                                            }

                                            mBaseHandler.sendEmptyMessage(GET_CONNECTING_JIDS_SHOW);
                                        }

                                        @Override
                                        public void onError(String s, String s1) {

                                        }
                                    });
                                }

                            }


                            @Override
                            public void cancel() {

                            }
                        });
                break;

            case R.id.img_member_mic:
                if (object != null && object instanceof MemberState) {
                    MemberState item = (MemberState) object;
                    // Allowed for the host, or for a member acting on their own row, where
                    // isSameJid matches the user's jid; in every other case a toast is shown and
                    // nothing is sent.
                    boolean isHost = sessionModule.isHost();
                    if (!isHost && !MeetingHelper2.isSameJid(GeneralManager.getUserJid(), item.getMember().getJid())) {
                        isHost = false;
                    } else {
                        isHost = true;
                    }
                    if (!isHost) {
                        mToast.show("无权限操作");
                        return;
                    }
                    // Phone members are switched by phone number, the others by jid. The direction
                    // comes from the row's cached audio flag, and the row itself changes only when
                    // onAudioStatus reports the new state.
                    if (MeetingSets.EType.PHONE.equals(item.getMember().getType())) {
                        String phone = item.getMember().getPhone();
                        if (item.isAudioOpen()) {
                            audioModule.closeMicByPhone(phone, new OperationCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(String s, String s1) {

                                }
                            });
                        } else {
                            audioModule.openMicByPhone(phone, new OperationCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(String s, String s1) {

                                }
                            });
                        }
                    } else {
                        String jid = item.getMember().getJid();
                        if (item.isAudioOpen()) {
                            audioModule.closeMic(jid, new OperationCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(String s, String s1) {

                                }
                            });
                        } else {
                            audioModule.openMic(jid, new OperationCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(String s, String s1) {

                                }
                            });
                        }
                    }
                }
                break;

            case R.id.img_member_camera:
                if (object != null && object instanceof MemberState) {
                    final MemberState item = (MemberState) object;
                    // type is 1 for the host, who acts on any member by jid, including their own
                    // row. It is 2 for a non-host on their own row, which uses the calls without a
                    // jid. It stays 0 otherwise and is refused.
                    int type = 0; //限制类型   无权限操作  主持人修改看权限  只能开自己的权限   1  主持人 2 自己的操作
                    if (sessionModule.isHost()) {
                        type = 1;
                    } else if (MeetingHelper2.isSameJid(GeneralManager.getUserJid(), item.getMember().getJid())) {
                        type = 2;
                    }

                    if (type == 0) {
                        mToast.show("无权限操作");
                        return;
                    }
                    // The direction comes from the row's cached video flag; the row is updated
                    // later by onOpenMemberVideo or onCloseMemberVideo.
                    if (item.isVideoOpen()) {
                        if (type == 1) {
                            videoModule.closeMemberVideo(item.getMember().getJid(), new OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    logger.info("meetinglog  closeMemberVideo onSuccess jid == " + item.getMember().getJid());
                                }

                                @Override
                                public void onError(String s, String s1) {
                                    logger.info("meetinglog  closeMemberVideo onError jid == " + item.getMember().getJid());

                                }
                            });
                        } else if (type == 2) {
                            videoModule.closeVideo(new OperationCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(String s, String s1) {

                                }
                            });
                        }
                    } else {
                        if (type == 1) {
                            videoModule.openMemberVideo(item.getMember().getJid(), new OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    logger.info("meetinglog  openMemberVideo onSuccess jid == " + item.getMember().getJid());
                                }

                                @Override
                                public void onError(String s, String s1) {
                                    logger.info("meetinglog  openMemberVideo onError jid == " + item.getMember().getJid());
                                }
                            });
                        } else if (type == 2) {
                            videoModule.openVideo(new OperationCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(String s, String s1) {

                                }
                            });
                        }
                    }

                }


                break;

        }

    }

    @Override
    public void onOpenMemberVideo(String jidMember) {
        logger.info("meetinglog   onOpenMemberVideo jidMember ==  " + jidMember);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("jid",jidMember);
        bundle.putBoolean("video_status",true);
        msg.obj = bundle;
        msg.what = GET_VIDEO_STATUS_SUCCESS;
        mBaseHandler.sendMessage(msg);
    }

    @Override
    public void onCloseMemberVideo(String jidMember) {
        logger.info("meetinglog   onCloseMemberVideo jidMember ==  " + jidMember);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("jid",jidMember);
        bundle.putBoolean("video_status",false);
        msg.obj = bundle;
        msg.what = GET_VIDEO_STATUS_SUCCESS;
        mBaseHandler.sendMessage(msg);
    }

    @Override
    public void onAudioStatus(MeetingMember meetingMember, MeetingSets.MicStatus oldStatus, MeetingSets.MicStatus newStatus) {
        if (meetingMember == null) {
            return;
        }
        final String jid = meetingMember.getJid();
        final String phone = meetingMember.getPhone();
        boolean isOpen = newStatus.equals(MeetingSets.MicStatus.AUDIO_STATUS_OPEN);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        if (MeetingSets.EType.PHONE.equals(meetingMember.getType())) {
            bundle.putString("phone",phone);
            bundle.putBoolean("audio_status",isOpen);
            msg.obj = bundle;
            msg.what = GET_PHONE_AUDIO_STATUS_SUCCESS;
        } else {
            bundle.putString("jid",jid);
            bundle.putBoolean("audio_status",isOpen);
            msg.obj = bundle;
            msg.what = GET_AUDIO_STATUS_SUCCESS;
        }
        mBaseHandler.sendMessage(msg);
    }

    @Override
    public void onQuitMeeting(String meetingId, MeetingMember meetingMember) {
        super.onQuitMeeting(meetingId, meetingMember);
        //离开会议
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
                          }

        );
    }

    @Override
    public void onKickOut(String meetingId, String manager, MeetingMember meetingMember) {
        super.onKickOut(meetingId, manager, meetingMember);
        mBaseHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  initData();
                              }
                          }

        );
    }

    @Override
    public void onEnterMeeting(MeetingMember meetingMember) {
        super.onEnterMeeting(meetingMember);
        mBaseHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  initData();
                              }
                          }

        );
    }

    @Override
    public void onSetHost(String meetingId, final String hostJid) {
        logger.info("meetinglog  onSetHost meetingId == " + meetingId + ")(hostJid ==" + hostJid + ")(thread== " + Thread.currentThread().getId());
        super.onSetHost(meetingId, hostJid);
        mBaseHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  initData();
                              }
                          }

        );
    }

    @Override
    public void onMeetingSubjectChange(String meetingId, final String subject) {
        super.onMeetingSubjectChange(meetingId, subject);
        mBaseHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  // Here the subject is shown as received, without the unwrapCData
                                  // step that initData applies.
                                  tv_subject.setText(subject);
                              }
                          }

        );
    }


    @Override
    public void onMainVideoChange(UserCameraID oldMainVideo2, UserCameraID newMaiVideo2) {
        super.onMainVideoChange(oldMainVideo2, newMaiVideo2);
        // The new id is stored before the message is sent, so the main-camera case reads the
        // updated value.
        setMainCameraID(newMaiVideo2);
        logger.info("meetinglog  onMainVideoChange inMeetingMembers == " + inMeetingMembers + ")( mainjid==" + newMaiVideo2);
        mBaseHandler.sendEmptyMessage(GET_MAIN_CAMERA_SUCCESS);
    }

    @Override
    public void onMemberUpdate(String meetingId, final Vector<MeetingMember> meetingMembers) {
        super.onMemberUpdate(meetingId, meetingMembers);
        // Logs the name of the first member in the update, then reloads both lists on the handler.
        logger.info("meetinglog 移出成员  onMemberUpdate    jid== " + meetingMembers.get(0).getName());
        mBaseHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  initData();
                              }
                          }

        );

    }

    @Override
    public void onRejectMeetingCall(String jid, String meetingId, MeetingSets.RejectType rejectType) {
        // Only rejects for this meeting matter. A jid with a resource part is cut at the first
        // "/", so "a@b/res" removes the key "a@b". The recheck then shows that row as ready for
        // recall at once.
        synchronized (MeetingMberManageActivity.this) {
            super.onRejectMeetingCall(jid, meetingId, rejectType);
            if (TextUtils.equals(meetingId, this.meetingId)) {
                synchronized (MeetingMberManageActivity.this) {
                    if (jid.contains("/")) {  //有资源描述符的jid
                        String[] j = jid.split("/");
                        connectingJids.remove(j[0]);
                    } else {
                        connectingJids.remove(jid);
                    }
                }

                mBaseHandler.sendEmptyMessage(GET_CONNECTING_JIDS_SHOW);
            }
        }
    }

    /**
     * True until the first page is imported after a board close; it lets only that page set the
     * current page.
     */
    boolean isFirst = true;
    @Override
    public void onCloseBoard(String meetingKey) {
        // Closing the board clears it, resets the current page to -1 and re-arms isFirst.
        mdm.setBoard((Board)null);
        mdm.setCurrentPage(-1);
        isFirst = true;
    }

    @Override
    public void onImportePage(Page page, String meetingKey) {
        // Later imports do not move the current page; only onSetCurrentPage does.
        if (isFirst) {
            mdm.setCurrentPage(page.idPage);
            isFirst = false;
        }

    }

    @Override
    public void onSetCurrentPage(int pagenum, String meetingKey) {
        mdm.setCurrentPage(pagenum);
    }

    @Override
    public void onStart(String meetingKey, String boardKey) {
        // Sharing and board are flagged active together and cleared together in onStop.
        mdm.sharingActive = true;
        mdm.boardActive = true;
    }

    @Override
    public void onStop(String shareKey) {
        mdm.sharingActive = false;
        mdm.boardActive = false;
    }

    @Override
    public void onMediaStart(String shareKey) {
        // The media flag is kept apart from the sharing flags; onMediaStop clears it whatever
        // reason it is given.
        mdm.mediaActive = true;
    }

    @Override
    public void onMediaStop(String shareKey, int reason) {
        mdm.mediaActive = false;
    }
}
