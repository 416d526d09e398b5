/*
 * Runs the audio-only meeting screen: it joins or resumes a call, shows who is in it, and offers
 * buttons for the microphone, inviting people, moving to phone or video, a floating window and
 * hanging up. onCreate reads the launch extras. It then either starts at once (enterStatus 1 or 2)
 * or first checks the microphone permission on a background thread; that result returns through
 * handleBaseMessage and may pass through the system permission dialog and onActivityResult before
 * initCreateMeeting runs initData. Meeting events inherited from MeetingActivity refresh the
 * member grid and the button visibility, and for the host they move the main video to a fallback
 * camera. Most callback results are posted to mBaseHandler before they touch views, and state such
 * as meetingId, isEnterMeeting, added_jids, added_mobiles and mdm comes from the base class.
 */
package com.alverio.torvodex.view.activity.meeting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.service.TopVedioService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.meeting.AudioRouteManager;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.util.meeting.MemberState;
import com.alverio.torvodex.util.meeting.VideoSubscribeManager;
import com.alverio.torvodex.util.meeting.VideoWallPage;
import com.alverio.torvodex.util.permission.PermissionManager;
import com.alverio.torvodex.util.permissioncheck.PermissionHelper;
import com.alverio.torvodex.view.activity.video.SelectActivity;
import com.alverio.torvodex.view.adapter.MembersShowAdapter;
import com.torvodex.coreum.meeting.DocumentDemo.Page;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.board.BoardManager;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.OperationCallback;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Handles its own button clicks through onClick and overrides the base class's meeting, video-wall
 * and board callbacks. Most event overrides call the base version first; the board overrides and
 * onUpdateVideoWall only update mdm.
 */
public class MeetingSpeechModeActivity extends MeetingActivity implements View.OnClickListener {

    /**
     * Shown only to the host (see initFuntionShow); opens the contact picker for inviting members.
     */
    private RelativeLayout rl_add_members;

    private RelativeLayout rl_close_meeting;

    private RelativeLayout rl_pack_up;

    /**
     * Shown only to the host, and only while the meeting has at least three members.
     */
    private RelativeLayout rl_mic_mode;

    /**
     * Shown only to non-hosts; onClick also ignores it for the host.
     */
    private RelativeLayout rl_phone_to;

    private RelativeLayout rl_video_mode;

    private RelativeLayout rl_mic;

    private GridView gd_meeting_members;

    private ImageView img_mic;

    private TextView tv_meeting_time, tv_meeting_name, tv_meeting_members;

    private PersonInfoDaoImp personInfoDaoImp;

    /**
     * The same Vector is passed to each new MembersShowAdapter. initInMeetingMembers clears and
     * refills it in place on the handler, with at most five entries.
     */
    private Vector<MemberState> inMeetingMembers = new Vector<>();

    /**
     * Width of one member cell: 166.66dp of fixed margins is taken off the screen width and the
     * rest is split into five. For example, with screenWidth 1080 and 166.66dp converting to 500
     * px, width is (1080 - 500) / 5 = 116.
     */
    private int width = (MainApplication.screenWidth - DensityUtil.dpToPx(166.66f)) / 5;

    /**
     * The cell height adds 18.33dp to the width for the label under the avatar. With the example
     * width of 116 and 18.33dp as 55 px, height is 171.
     */
    private int height = width + DensityUtil.dpToPx(18.33f);

    /**
     * Rebuilt on every member refresh, because its width depends on how many members are shown.
     */
    private LinearLayout.LayoutParams params;

    /**
     * Message what-code for the microphone check result that checkMicrophone sends and
     * handleBaseMessage reads.
     */
    private static final int CHECK_MICROPHONE_GET_RESULT = 10;

    /**
     * Lets onImportePage record only the first imported page after a board opens. onCloseBoard
     * sets it back to true.
     */
    boolean isFirst = true;

    /**
     * Background logger of audio device names. initData replaces it, and both initData and
     * onDestroy interrupt the previous one.
     */
    private Thread audioDeviceLogThread;

    /**
     * Extends the base handler with two cases: message 1000 starts a per-second call-duration
     * display, and CHECK_MICROPHONE_GET_RESULT moves the start-up on once the background
     * permission check is done.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case 1000:
                // A null payload leaves the timer unstarted; any non-Long payload starts counting
                // from the current time.
                if (msg.obj == null) {
                    return;
                }
                // A one-element array, so the anonymous task can keep adding to a captured final
                // variable. Example: a payload of 0 shows formatTime(0), then formatTime(1000) a
                // second later, and so on.
                final Long[] date = {null};
                if (msg.obj instanceof Long) {
                    date[0] = (Long) msg.obj;
                } else {
                    date[0] = System.currentTimeMillis();
                }
                BackgroundTask task = new BackgroundTask() {
                    @Override
                    public void run() {
                        // Counts by adding 1000 ms after each sleep instead of reading the clock
                        // again. The loop ends only once mBaseHandler reads null; an interrupt is
                        // only printed and counting goes on.
                        while (true) {
                            final String str_date = MeetingHelper2.formatTime(date[0]);
                            if (mBaseHandler == null) {
                                return;
                            }
                            // formatTime runs on the pool thread, and only the setText is posted,
                            // so the TextView is changed through mBaseHandler.
                            mBaseHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (tv_meeting_time != null) {
                                                tv_meeting_time.setText("通话时长: " + str_date);
                                            }
                                        }
                                    });
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            date[0] += 1000;
                        }
                    }
                };
                ThreadPools.executor.execute(task);
                break;
            case CHECK_MICROPHONE_GET_RESULT:
                if (msg.obj == null) {
                    return;
                }
                // The payload is the Boolean that checkMicrophone stores from
                // PermissionHelper.checkPermission.
                boolean type_microphone = (boolean) msg.obj;
                logger.info("meetinglog 麥克風權限 type_microphone ==  " + type_microphone);
                // When the permission is missing, the system is asked here; onRequestPermissionsResult
                // goes on.
                if (!type_microphone) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1000002);
                } else {
                    initCreateMeeting();
                }
                break;

        }
    }

    /**
     * Order matters: the layout and initView must run before initCreateMeeting, because initData
     * reads tv_meeting_name and the other views. initIntent must run before the enterStatus test
     * below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_speech_mode);
        MainApplication.addActivity(this);
        ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.white));
        initMeetingModlue(this);
        initIntent();
        initView();
        // 1 and 2 are the values initData treats as already in the meeting, so the microphone
        // check is skipped. Any other value, including the default 0, checks permission first and
        // joins only after that.
        if (1 == enterStatus || 2 == enterStatus) {
            initCreateMeeting();
        } else {
            checkMicrophone();
        }
        AudioRouteManager.getInstance().routeAudio(MeetingHelper2.getAudioRouteType(mContext), mContext);
    }

    /**
     * Queues the join on mBaseHandler, so it can be called from a callback or a permission result.
     * Listeners are added only after initData has started the join or member queries, and
     * MeetingHelper2.prepare runs last.
     */
    private void initCreateMeeting() {
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                initData();
                addListener();
                MeetingHelper2.prepare();

            }
        });
    }

    /**
     * The permission check runs on the shared pool. Its Boolean result comes back as a
     * CHECK_MICROPHONE_GET_RESULT message, so the UI decision is made in handleBaseMessage.
     */
    private void checkMicrophone() {
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void run() {
                boolean result = PermissionHelper.getInstance().checkPermission(MeetingSpeechModeActivity.this, android.Manifest.permission.RECORD_AUDIO);
                Message msg = new Message();
                msg.what = CHECK_MICROPHONE_GET_RESULT;
                msg.obj = result;
                mBaseHandler.sendMessage(msg);
                super.run();
            }
        };
        ThreadPools.executor.execute(task);
    }

    /**
     * Sets the buttons from the role and the total member count. The host gets "add members", plus
     * "mic mode" only from three members up, and never "phone". A non-host gets only "phone".
     * Example: a host in a two-person meeting sees no mic-mode button.
     */
    private void initFuntionShow(final int size) {
        if (sessionModule.isHost()) {
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    rl_add_members.setVisibility(View.VISIBLE);
                    if (size >= 3) {
                        rl_mic_mode.setVisibility(View.VISIBLE);
                    } else {
                        rl_mic_mode.setVisibility(View.GONE);
                    }
                    rl_phone_to.setVisibility(View.GONE);
                }
            });
        } else {
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    rl_add_members.setVisibility(View.GONE);
                    rl_mic_mode.setVisibility(View.GONE);
                    rl_phone_to.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Reads the launch extras into base-class fields. enterStatus defaults to 0 when absent, which
     * sends initData down the path that accepts an incoming call.
     */
    private void initIntent() {
        meetingId = getIntent().getStringExtra("meetingId");
        subject = getIntent().getStringExtra("subject");
        enterStatus = getIntent().getIntExtra("enterStatus", 0);
        operatorJid = getIntent().getStringExtra("operatorJid");
        logger.info("meetinglog  subject" + subject + ")(meetingId == " + meetingId + ")(enterStatus == " + enterStatus + ")(operatorJid == " + operatorJid);
    }

    /**
     * Asks the audio module for this user's microphone status only and sets the mic icon from the
     * answer. An error leaves the icon unchanged.
     */
    public void initMicStatus() {
        Set<String> jids = new HashSet<>();
        String ownJid = GeneralManager.getUserFullJid();
        jids.add(ownJid);
        audioModule.getAudioStatus(jids, new ResultCallback<Map<String, MeetingSets.MicStatus>>() {
            @Override
            public void onSuccess(Map<String, MeetingSets.MicStatus> statusMap) {
                MeetingSets.MicStatus status = null;
                Iterator<String> iterator = statusMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String jidm = iterator.next();
                    // The query uses the full JID, but keys are matched against the plain user JID
                    // with isSameJid, so a key that differs only in its resource part still
                    // matches.
                    if (MeetingHelper2.isSameJid(jidm, GeneralManager.getUserJid())) {
                        status = statusMap.get(jidm);
                        break;
                    }
                }
                // No matching entry is shown the same way as a closed microphone.
                if (status != null) {
                    if (MeetingSets.MicStatus.AUDIO_STATUS_OPEN.equals(status)) {
                        img_mic.setBackgroundResource(R.drawable.bg_meeting_speech_mic_open);
                    } else {
                        img_mic.setBackgroundResource(R.drawable.bg_meeting_speech_mic_close);
                    }
                } else {
                    img_mic.setBackgroundResource(R.drawable.bg_meeting_speech_mic_close);
                }

            }

            @Override
            public void onError(String code, String desp) {

            }
        });
    }

    /**
     * Starts the meeting for this screen. For enterStatus 1 or 2 the user is already in, so it
     * only loads members, reports the enter time and reads the mic state. Otherwise it accepts the
     * call, enters as an audio MEMBER and opens the mic, and each step runs only in the previous
     * one's success callback.
     */
    public void initData() {
        // Loaded only once. If either exception is thrown, the field stays null and the error is
        // only printed.
        if (personInfoDaoImp == null) {
            try {
                personInfoDaoImp = PersonInfoDaoImp.getInstance(mContext);
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
        tv_meeting_name.setText(CommonUtils.unwrapCData(subject));
        // Branches 1 and 2 do the same work.
        if (1 == enterStatus) {
            isEnterMeeting = true;
            initInMeetingMembers();
            initAllMeetingMembers();
            MeetingHelper2.reportEnterTime(this, this, mBaseHandler);
            initMicStatus();
        } else if (2 == enterStatus) {
            isEnterMeeting = true;
            initInMeetingMembers();
            initAllMeetingMembers();
            MeetingHelper2.reportEnterTime(this, this, mBaseHandler);
            initMicStatus();
        } else {
            // The invited user is never host at this point, so the buttons are set directly before
            // the member queries run.
            rl_add_members.setVisibility(View.GONE);
            rl_mic_mode.setVisibility(View.GONE);
            rl_phone_to.setVisibility(View.VISIBLE);
            sessionModule.acceptMeetingCall(meetingId, operatorJid, new OperationCallback() {
                @Override
                public void onSuccess() {
                    logger.info("meetinglog  acceptMeetingCall  被邀请进入会议 参与方");
                    sessionModule.enterMeeting(meetingId, MeetingSets.Role.MEMBER, MeetingSets.EType.AUDIO, new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // isEnterMeeting becomes true only here on the invited path. Until
                            // then showError blocks every button except close.
                            isEnterMeeting = true;
                            logger.info("meetinglog  enterMeeting  被邀请进入会议 参与方");
                            MeetingHelper2.reportEnterTime(mContext, MeetingSpeechModeActivity.this, mBaseHandler);
                            initInMeetingMembers();
                            initAllMeetingMembers();
                            // The mic is opened only after entering succeeds. Its result is
                            // ignored, and the icon follows onAudioStatus.
                            audioModule.openMic(GeneralManager.getUserJid(), new OperationCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(String code, String desp) {

                                }
                            });
                        }

                        @Override
                        public void onError(String code, String desp) {
                            logger.info("meetinglog   enterMeeting 被邀请进入会议 失败 code== " + code + ")(desp ==  " + desp);
                        }
                    });
                }

                @Override
                public void onError(String code, String desp) {
                    logger.info("mmetinglog acceptMeetingCall  code == " + code + ")(desp == " + desp);
                }
            });
        }
        // Every initData call starts a new thread, replacing the previous one, that logs the audio
        // device names every five seconds. It stops when interrupted, at the latest in onDestroy.
        if (audioDeviceLogThread != null) {
            audioDeviceLogThread.interrupt();
        }
        audioDeviceLogThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(5000);
                        if (audioModule != null) {
                            Pair audioDevicePair = audioModule.getAllDeviceName();
                            if (audioDevicePair != null) {
                                logger.info("meetinglog onAudioDeviceChange  getAllDeviceName  first ==" + audioDevicePair.first + ")(second == " + audioDevicePair.second);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        audioDeviceLogThread.start();
    }


    /**
     * Rebuilds the member grid from the members now in the meeting. The query returns on a
     * callback; layout and adapter changes are posted to mBaseHandler.
     */
    private void initInMeetingMembers() {
        sessionModule.getAllInMeetingMembers(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Set<MeetingMember> members = (Set<MeetingMember>) object;
                // The full count is kept before trimming, so the text can show more people than
                // the grid. Example: with 8 present, the grid shows 5 and the text reads 8.
                final int cout = members.size();
                final Vector<MemberState> inMeetingMembers_temp = new Vector<>();
                for (MeetingMember member : members) {
                    MemberState state = new MemberState();
                    state.setMember(member);
                    state.setLabel(member.getAlias());
                    // Duplicates are dropped as MemberState equality decides.
                    if (!inMeetingMembers_temp.contains(state)) {
                        inMeetingMembers_temp.add(state);
                    }
                    // The grid shows at most five members; later ones in the set's iteration order
                    // are left out.
                    if (inMeetingMembers_temp.size() == 5) {
                        break;
                    }
                }
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gd_meeting_members.setVisibility(View.VISIBLE);
                        if (inMeetingMembers_temp.size() > 5) {
                            gd_meeting_members.setNumColumns(5);
                        } else {
                            gd_meeting_members.setNumColumns(inMeetingMembers_temp.size());
                        }
                        // Gaps of 20dp go between cells only. Example: 3 members with 20dp as 60
                        // px gives spacing 120, and a grid width of 116 × 3 + 120 = 468.
                        int spacing = (inMeetingMembers_temp.size() - 1) * DensityUtil.dpToPx(20);
                        params = new LinearLayout.LayoutParams(width * inMeetingMembers_temp.size() + spacing, height);
                        params.setMargins(0, DensityUtil.dpToPx(37f), 0, 0);
                        gd_meeting_members.setLayoutParams(params);
                        gd_meeting_members.setColumnWidth(width);
                        inMeetingMembers.clear();
                        inMeetingMembers.addAll(inMeetingMembers_temp);
                        gd_meeting_members.setAdapter(new MembersShowAdapter(mContext, inMeetingMembers, ImageLoader.getInstance()));
                        tv_meeting_members.setText("共有" + cout + "个人在会议中");
                    }
                });

            }

            @Override
            public void onError(String s, String s1) {

            }
        });
    }


    /**
     * Fetches the full member list only to pass its size to initFuntionShow. With a blank
     * meetingId nothing is queried and the buttons keep their state.
     */
    public void initAllMeetingMembers() {
        if (CommonUtils.isBlank(meetingId)) {
            return;
        }
        sessionModule.getAllMeetingMembers(new ResultCallback<Set<MeetingMember>>() {
            @Override
            public void onSuccess(Set<MeetingMember> members) {
                int size = members.size();
                initFuntionShow(size);
            }

            @Override
            public void onError(String s, String s1) {
            }
        });
    }

    /**
     * Listeners are removed and the log thread interrupted before super.onDestroy, so meeting
     * events stop reaching this screen while it is being torn down.
     */
    @Override
    protected void onDestroy() {
        removeListener(this);
        if (audioDeviceLogThread != null) {
            audioDeviceLogThread.interrupt();
        }
        MainApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * All seven buttons share this activity as their click listener, so every tap goes through
     * onClick.
     */
    private void initView() {
        rl_add_members = findViewById(R.id.rl_add_members);
        rl_close_meeting = findViewById(R.id.rl_close_meeting);
        rl_pack_up = findViewById(R.id.rl_pack_up);
        rl_mic_mode = findViewById(R.id.rl_mic_mode);
        rl_phone_to = findViewById(R.id.rl_phone_to);
        rl_video_mode = findViewById(R.id.rl_video_mode);
        rl_mic = findViewById(R.id.rl_mic);
        rl_add_members.setOnClickListener(this);
        rl_close_meeting.setOnClickListener(this);
        rl_pack_up.setOnClickListener(this);
        rl_mic_mode.setOnClickListener(this);
        rl_phone_to.setOnClickListener(this);
        rl_video_mode.setOnClickListener(this);
        rl_mic.setOnClickListener(this);
        gd_meeting_members = findViewById(R.id.gd_meeting_members);
        gd_meeting_members.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tv_meeting_time = findViewById(R.id.tv_meeting_time);
        tv_meeting_name = findViewById(R.id.tv_meeting_name);
        tv_meeting_members = findViewById(R.id.tv_meeting_members);
        img_mic = findViewById(R.id.img_mic);
    }

    /**
     * Adds the slide-left transition after the base class handles the left nav button.
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    /**
     * Back (first press only, not key repeats) opens the hang-up dialog. super.onKeyDown is not
     * called and false is returned, so leaving happens through that dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            closeMeeting();
        }
        return false;
    }

    /**
     * Guard used by every button except close. While the join hasn't finished, it shows the
     * "joining" toast and returns true, so the caller stops.
     */
    private boolean showError() {
        if (!isEnterMeeting) {
            ToastUtil.getInstance(MainApplication.getAppContext()).showToast(mContext.getResources().getString(R.string.meeting_joining));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_members:
                // Collects who is already invited, so the picker and onActivityResult can leave
                // them out.
                if (showError()) return;
                if (CommonUtils.isBlank(meetingId)) {
                    return;
                }
                sessionModule.getAllMeetingMembers(new ResultCallback<Set<MeetingMember>>() {
                    @Override
                    public void onSuccess(Set<MeetingMember> members) {
                        // These base-class lists are rebuilt from scratch on each tap.
                        // onActivityResult later filters new choices against them.
                        added_mobiles.clear();
                        added_jids.clear();
                        for (MeetingMember member : members) {
                            // Phone members are tracked by mobile number. All others are tracked
                            // by account, leaving out this user.
                            if (MeetingSets.EType.PHONE.equals(member.getType())) {
                                added_mobiles.add(member.getMobile());
                            } else {
                                if (MeetingHelper2.isSameJid(GeneralManager.getUserJid(), member.getAccount())) {
                                    continue;
                                }
                                added_jids.add(member.getAccount());
                            }
                        }
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(MeetingSpeechModeActivity.this.mContext, SelectActivity.class);
                                intent.putExtra("addType", 1);
                                intent.putExtra("meetingId", meetingId);
                                intent.putExtra("jids", added_jids);
                                intent.putExtra("mobiles", added_mobiles);
                                // Request code 10001 sends the picker's result to the matching
                                // case in onActivityResult.
                                startActivityForResult(intent, 10001);
                                CommonUtils.getStatusBarHeight(MeetingSpeechModeActivity.this.mContext);
                            }
                        });

                    }

                    @Override
                    public void onError(String s, String s1) {
                    }
                });
                break;
            case R.id.rl_close_meeting:
                // Set before the dialog is shown; minCameraChange checks it to stop resubscribing
                // video while the meeting is closing.
                isCloseMeeting = true;
                closeMeeting();
                break;
            case R.id.rl_pack_up:
                if (showError()) return;
                goToTopShow();
                break;
            case R.id.rl_mic_mode:
                if (showError()) return;
                DialogUtil.showMicModeDialog(mContext, this, new DialogUtil.CancelCallback() {
                    @Override
                    public void cancel() {

                    }
                });
                break;
            case R.id.rl_phone_to:
                if (showError()) return;
                // Only non-hosts may move to a phone.
                if (sessionModule.isHost()) {
                    return;
                }
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                // The dialog shows GeneralManager.getPHONE() unless getUserInfos2 returns a
                // UserInfo for this user. In that case the first one's phone number is used.
                String phoneNumber = GeneralManager.getPHONE();
                Set<String> ownjids = new HashSet<>();
                Set<UserInfo> userInfos;
                ownjids.add(GeneralManager.getUserJid());
                userInfos = MeetingUtils.getInstance().getUserInfos2(ownjids);
                if (userInfos != null && userInfos.size() > 0) {
                    for (UserInfo userInfo : userInfos) {
                        phoneNumber = userInfo.getPhoneNum();
                        break;
                    }
                }
                DialogUtil.showStandardDialog2Replacing("确定转到电话“" + phoneNumber + "”参会？", "确定", this, new DialogUtil.ButtonCallback() {
                    @Override
                    public void sure() {
                        Intent intentToPhoneCalling = new Intent();
                        intentToPhoneCalling.setClass(MeetingSpeechModeActivity.this.mContext, MeetingPhoneCallingActivity.class);
                        intentToPhoneCalling.putExtra("meetingId", meetingId);
                        startActivity(intentToPhoneCalling);
                        CommonUtils.overrideSlideLeft(MeetingSpeechModeActivity.this.mContext);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            case R.id.rl_video_mode:
                if (showError()) return;
                Intent intentVideo = new Intent();
                intentVideo.setClass(mContext, MeetingVideoModeActivity.class);
                intentVideo.putExtra("meetingId", meetingId);
                intentVideo.putExtra("subject", subject);
                // Passes enterStatus 2, the value this class treats as already in the meeting,
                // then finishes this screen so only the video screen stays.
                intentVideo.putExtra("enterStatus", 2);
                startActivity(intentVideo);
                finish();
                break;
            case R.id.rl_mic:
                if (showError()) return;
                // Chooses open or close from the module's current state. The icon is changed later
                // by onAudioStatus, not here.
                if (audioModule.isOpenedMic()) {
                    audioModule.closeMic(GeneralManager.getUserJid(), new OperationCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String code, String desp) {

                        }
                    });
                } else {
                    audioModule.openMic(GeneralManager.getUserJid(), new OperationCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(String code, String desp) {

                        }
                    });
                }
                break;
        }
    }

    /**
     * Asks for confirmation, then ends the meeting for everyone if this user is host, or just
     * leaves it otherwise. Video subscriptions are released on success and on error alike.
     */
    private void closeMeeting() {
        DialogUtil.showStandardDialog2Replacing("确定要结束视频呼叫？", "确定", this, new DialogUtil.ButtonCallback() {
            @Override
            public void sure() {
                // When MainApplication.screenFlag is 0, confirming does nothing and the screen
                // stays open.
                if (MainApplication.screenFlag == 0) {
                    return;
                }
                //主持人
                if (sessionModule.isHost()) {
                    sessionModule.closeMeeting(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            logger.info("meetinglog closeMeeting.onSuccess() ");
                            VideoSubscribeManager.releaseInstance();
                        }

                        @Override
                        public void onError(String code, String desp) {
                            logger.info("meetinglog closeMeeting.onError() code =" + code + ")(desp == " + desp);
                            VideoSubscribeManager.releaseInstance();
                        }
                    });
                } else {
                    sessionModule.quitMeeting(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            logger.info("meetinglog quitMeeting.onSuccess() ");
                            // Only a leaving non-host removes its board from BoardManager, and
                            // only when mdm holds one.
                            if (mdm.getBoard() != null) {
                                BoardManager.getInstance().removeBoard(mdm.getBoard());
                            }
                            VideoSubscribeManager.releaseInstance();
                        }

                        @Override
                        public void onError(String code, String desp) {
                            logger.info("meetinglog quitMeeting.onError() code =" + code + ")(desp == " + desp);
                            VideoSubscribeManager.releaseInstance();
                        }
                    });
                }
                // finish runs right after the request is sent, without waiting for its callback.
                finish();
            }

            @Override
            public void cancel() {

            }
        });

    }

    /**
     * Entry point for the "pack up" button; it only delegates to requestPermission.
     */
    private void goToTopShow() {
        requestPermission();
    }

    /**
     * With overlay permission already granted, it goes straight to the floating window. Otherwise
     * it asks the user and opens the system request through PermissionManager, whose return is
     * handled by the 100011 or 100012 case in onActivityResult.
     */
    public void requestPermission() {
        if (PermissionManager.getInstance().canDrawOverlays(getApplication())) {
            starToTopVide();

        } else {
            DialogUtil.showStandardDialogReplacing("开启悬浮播放功能", mContext.getResources().getString(R.string.permission_contet), "开启", "取消", mContext, R.color.theme_green,
                    new DialogUtil.ButtonCallback() {
                        @Override
                        public void sure() {
                            PermissionManager.getInstance().requestPermission(mContext);
                            CommonUtils.overrideSlideLeft(mContext);
                        }

                        @Override
                        public void cancel() {

                        }
                    }, true);

        }
    }

    /**
     * Hands the meeting to TopVedioService with meeting_mode 2, meetingId and subject, then
     * finishes this activity. The meeting goes on in the service.
     */
    private void starToTopVide() {
        Intent intent_to_TopVedio = new Intent(this, TopVedioService.class);
        intent_to_TopVedio.putExtra("meeting_mode", 2);
        intent_to_TopVedio.putExtra("meetingId", meetingId);
        intent_to_TopVedio.putExtra("subject", subject);
        startService(intent_to_TopVedio);
        LogUtil.debug("jdoe", "tv_reduce  to  TopVedioService");
        finish();
    }

    /**
     * Tries a vendor-specific permission editor first and falls back to the standard app details
     * screen when that activity is missing. Both use request code 100011, so the return re-checks
     * the overlay permission.
     */
    public void openSetting() {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivityForResult(intent, 100011);
            logger.info("meetinglog  启动小米悬浮窗设置界面");
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 100011);
            logger.info("meetinglog  启动悬浮窗界面");
        }
    }

    /**
     * The system's answer to the microphone request (1000002): granted goes on as the return from the
     * settings page does; refused offers the settings page (去设置), whose return comes to
     * onActivityResult, or goes on without the microphone (取消).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000002) {
            // PermissionHelper shows the missing-permission dialog. Its callback reports whether
            // the user chose to go to settings.
            PermissionHelper.getInstance().requestPermission(this, android.Manifest.permission.RECORD_AUDIO, 1000002,
                    "缺少麦克风权限", getString(R.string.permission_mic_fail), new PermissionHelper.PermissionResultCallback() {
                        @Override
                        public void getResult(boolean toSettings) {
                            if (!toSettings) {
                                onActivityResult(1000002, RESULT_OK, null);
                            }
                        }
                    });
        }
    }

    /**
     * Handles the picker result (10001), the returns from the overlay settings (100011, 100012),
     * and the microphone follow-up (1000002), which onRequestPermissionsResult also calls
     * directly.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 10001:
                if (resultCode == RESULT_OK) {
                    final ArrayList<PersonInfo> persons = new ArrayList<>();
                    final ArrayList<PhoneContact> phoneContacts = new ArrayList<>();
                    // On RESULT_OK the picker is expected to return data with "selectMembers". A
                    // missing list skips the loop and sends no invite.
                    List<SelectContactBean> contacts = (List<SelectContactBean>) data.getSerializableExtra("selectMembers");
                    if (contacts != null) {
                        for (SelectContactBean selectContactBean : contacts) {
                            // Check types 3 and 5 are treated as phone contacts, keyed by mobile;
                            // every other type is a person, keyed by JID. Anyone already in
                            // added_mobiles or added_jids is skipped.
                            if (selectContactBean.getCheckType() == 3 || selectContactBean.getCheckType() == 5) {
                                if (!added_mobiles.contains(selectContactBean.getPhoneContact().getMobile())) {
                                    phoneContacts.add(selectContactBean.getPhoneContact());
                                }
                            } else {
                                if (!added_jids.contains(selectContactBean.getPersonInfo().getJid())) {
                                    persons.add(selectContactBean.getPersonInfo());
                                }
                            }
                        }
                    }
                    Map<MeetingSets.EType, Set<String>> jids = new HashMap<>();
                    if (persons != null && persons.size() > 0) {
                        // App users are invited with the VIDEO type, and phone contacts with the
                        // PHONE type.
                        jids.putAll(MeetingHelper2.buildPersonJidMap(MeetingSets.EType.VIDEO, persons));
                    }
                    if (phoneContacts != null && phoneContacts.size() > 0) {
                        jids.putAll(MeetingHelper2.buildPhoneMap(MeetingSets.EType.PHONE, phoneContacts));
                    }
                    if (jids.size() > 0) {
                        // The call is sent only when something new was chosen. On success both
                        // member views are refreshed, because the counts and host buttons depend
                        // on them.
                        sessionModule.meetingCall(jids, new OperationCallback() {
                            @Override
                            public void onSuccess() {
                                logger.info("meetinglog  添加成员  meetingCall   onSuccess   persons == " + String.valueOf(persons));
                                initInMeetingMembers();
                                initAllMeetingMembers();
                            }

                            @Override
                            public void onError(String code, String desp) {

                            }
                        });
                    }
                    // Each newly invited JID or mobile gets the current time as a string. Stored
                    // entries are added afterwards only for keys not invited now, so a key already
                    // saved gets the new timestamp. Example: key A saved earlier and invited again
                    // gets the current time.
                    Map<String, String> star_valueMap = new HashMap<>();
                    for (PersonInfo p : persons) {
                        star_valueMap.put(p.getJid(), System.currentTimeMillis() + "");
                    }
                    for (PhoneContact p : phoneContacts) {
                        star_valueMap.put(p.getMobile(), System.currentTimeMillis() + "");
                    }
                    // Existing entries are read from the "setting_info" store under the same key
                    // that is written below.
                    Map<String, String> star_map = PrefsUtil.getStringMap(mContext, "star_meeting_member_contecting", "setting_info");
                    if (star_map != null && star_map.size() > 0) {
                        for (Map.Entry<String, String> entry : star_map.entrySet()) {
                            if (!star_valueMap.containsKey(entry.getKey())) {
                                star_valueMap.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    // The merged map replaces the stored one. Nothing is written when there is
                    // neither a new nor a stored entry.
                    if (star_valueMap != null && star_valueMap.size() > 0) {
                        PrefsUtil.saveStringMap(mContext, "star_meeting_member_contecting", star_valueMap, "setting_info");
                    }
                }
                break;
            // Return from the settings screens opened with 100011. The permission is checked again
            // instead of trusting resultCode.
            case 100011:
                if (PermissionManager.getInstance().canDrawOverlays(getApplication())) {
                    starToTopVide();
                } else {
                    ToastUtil.getInstance(MainApplication.getAppContext()).showToast("开启悬浮窗失败");
                }
                break;
            case 100012:

                // Below API 23 this case does nothing; from 23 up, the overlay permission decides
                // whether the floating window starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        ToastUtil.getInstance(MainApplication.getAppContext()).showToast("权限授予失败,无法开启悬浮窗");
                    } else {
                        starToTopVide();
                    }
                }
                break;
            // Both outcomes continue with initCreateMeeting, so the meeting is joined without a
            // microphone when permission is still missing; only the toast differs.
            case 1000002:
                boolean type_microphone = PermissionHelper.getInstance().checkPermission(MeetingSpeechModeActivity.this, android.Manifest.permission.RECORD_AUDIO);
                logger.info("meetinglog 得到麦克风权限 type_microphone == " + type_microphone);
                if (type_microphone) {
                    initCreateMeeting();
                } else {
                    initCreateMeeting();
                    ToastUtil.getInstance(MainApplication.getAppContext()).showToast("权限授予失败,无法使用麦克风功能");
                }
                break;
        }
    }

    /**
     * Reacts only to this user's own status change, updating the mic icon on the handler. A null
     * member returns before super is called.
     */
    @Override
    public void onAudioStatus(MeetingMember member, MeetingSets.MicStatus oldStatus, final MeetingSets.MicStatus newStatus) {
        if (member == null) {
            return;
        }
        final String account = member.getAccount();
        super.onAudioStatus(member, oldStatus, newStatus);
        if (MeetingHelper2.isSameJid(GeneralManager.getUserJid(), account)) {
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (MeetingSets.MicStatus.AUDIO_STATUS_OPEN == newStatus) {

                        img_mic.setBackgroundResource(R.drawable.bg_meeting_speech_mic_open);
                    } else {
                        img_mic.setBackgroundResource(R.drawable.bg_meeting_speech_mic_close);
                    }
                }
            });
            if (MeetingSets.MicStatus.AUDIO_STATUS_OPEN == newStatus) {
            } else {
            }
        }
    }

    /**
     * Stores the new camera list in mdm. Only non-hosts resubscribe here; hosts resubscribe from
     * minCameraChange and onSetHost.
     */
    @Override
    public void onUpdateVideoWall(Vector<UserCameraID> cameraIds) {
        mdm.setCameraIds(cameraIds);
        logger.info("meetinglog subscribeVideo onUpdateVideoWall 视频墙变更）" + " cameras==" + cameraIds);
        if (!sessionModule.isHost()) {
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    subscribeVideo();
                }
            });
        }
    }


    /**
     * Any member entering refreshes the grid and its count.
     */
    @Override
    public void onEnterMeeting(MeetingMember member) {
        super.onEnterMeeting(member);
        initInMeetingMembers();
    }

    /**
     * Host only: when the replaced member held the main camera, the main video moves to the
     * replacement's default camera, or to a fallback if it has none.
     */
    @Override
    public void onReplace(MeetingMember oldMember, MeetingMember newMember) {
        super.onReplace(oldMember, newMember);
        if (sessionModule.isHost()) {
            if (mdm.getMainCameraId() == null) {
                return;
            }
            if (MeetingHelper2.isSameJid(mdm.getMainCameraId().getJidMember(), newMember.getAccount())) {
                //替换的人是主会场
                UserCameraID cameraID = videoModule.getDefaultCamera(newMember.getAccount());
                logger.info("meetinglog  onReplace cameraId == " + cameraID);
                // This setMainVideo runs on the callback's thread. The fallbacks below are posted
                // to mBaseHandler.
                if (cameraID != null) {
                    //1主持人设置新主会场视频
                    videoModule.setMainVideo(cameraID);
                } else {
                    //被替换的人会退出会议
                    //设置主持人为主会场
                    if (videoModule.getDefaultCamera(GeneralManager.getUserJid()) != null) {
                        // Fallback order: the host's own default camera, then the first video
                        // item, then the first item on the current wall page.
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoModule.setMainVideo(videoModule.getDefaultCamera(GeneralManager.getUserJid()));
                            }
                        });

                    } else if (mdm.getVideoItems() != null && mdm.getVideoItems().size() > 0) {
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoModule.setMainVideo(mdm.getVideoItems().get(0).getCameraId());
                            }
                        });
                    } else if (mdm.getWallPages() != null && mdm.getWallPages().size() > 0) {
                        mBaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Wall pages are counted from 1. Example: getCurrentPage() 2 reads
                                // page index 1.
                                videoModule.setMainVideo(mdm.getWallPages().get(mdm.getCurrentPage() - 1).getVideoItems().get(0).getCameraId());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Every user refreshes the grid. The host also moves the main video when the leaving member
     * held it.
     */
    @Override
    public void onQuitMeeting(String subject, final MeetingMember member) {
        super.onQuitMeeting(subject, member);
        initInMeetingMembers();
        //会议中主持人存在变更设置
        if (sessionModule.isHost()) {
            if (mdm.getMainCameraId() == null) {
                return;
            }
            String account = member.getAccount();
            if (MeetingHelper2.isSameJid(mdm.getMainCameraId().getJidMember(), account)) {
                // Switching to the host's own camera shows no toast; the two later fallbacks show
                // the transfer toast.
                if (videoModule.getDefaultCamera(GeneralManager.getUserJid()) != null) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(videoModule.getDefaultCamera(GeneralManager.getUserJid()));
                        }
                    });

                } else if (mdm.getVideoItems() != null && mdm.getVideoItems().size() > 0) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(mdm.getVideoItems().get(0).getCameraId());
                            Toast.makeText(MeetingSpeechModeActivity.this.getApplicationContext(), MeetingSpeechModeActivity.this.getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (mdm.getWallPages() != null && mdm.getWallPages().size() > 0) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(mdm.getWallPages().get(mdm.getCurrentPage() - 1).getVideoItems().get(0).getCameraId());
                            Toast.makeText(MeetingSpeechModeActivity.this.getApplicationContext(), MeetingSpeechModeActivity.this.getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * A kicked-out member changes the roster, so the grid is rebuilt.
     */
    @Override
    public void onKickOut(String operation, String subject, MeetingMember targetMember) {
        super.onKickOut(operation, subject, targetMember);
        initInMeetingMembers();
    }

    /**
     * Stores the new main camera through setMainCameraID for every user; only the log line is
     * host-only.
     */
    @Override
    public void onMainVideoChange(UserCameraID oldUserCameraID, UserCameraID newUserCameraID) {
        super.onMainVideoChange(oldUserCameraID, newUserCameraID);
        setMainCameraID(newUserCameraID);
        if (sessionModule.isHost()) {
            logger.info("meetinglog subscribeVideo onMainVideoChange 主画面改变");
        }
    }

    /**
     * The new subject is set as received, without the CDATA unwrapping initData applies.
     */
    @Override
    public void onMeetingSubjectChange(String oldSubject, final String theme) {
        super.onMeetingSubjectChange(oldSubject, theme);
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("jdoe", "onMeetingSubjectChange subject==" + theme);
                if (tv_meeting_name != null) {
                    tv_meeting_name.setText(theme);
                }
            }
        });
    }

    /**
     * When the member who closed its camera holds the current main camera, the host moves the
     * main video using the same fallback order as onQuitMeeting and shows a toast for each choice.
     */
    @Override
    public void onCloseMemberVideo(String jid) {
        super.onCloseMemberVideo(jid);
        if (sessionModule.isHost()) {
            logger.info("meetinglog onCloseMemberVideo 订阅 subscribeVideo onCloseMemberVideo 关闭了摄像头");
            // The null check on the main camera comes first, so getJidMember is read only when a
            // main camera exists.
            if (mdm.getMainCameraId() != null && MeetingHelper2.isSameJid(jid, mdm.getMainCameraId().getJidMember())) {
                if (videoModule.getDefaultCamera(GeneralManager.getUserJid()) != null) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(videoModule.getDefaultCamera(GeneralManager.getUserJid()));
                            Toast.makeText(MeetingSpeechModeActivity.this.getApplicationContext(), MeetingSpeechModeActivity.this.getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                        }
                    });

                } else if (mdm.getVideoItems() != null && mdm.getVideoItems().size() > 0) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(mdm.getVideoItems().get(0).getCameraId());
                            Toast.makeText(MeetingSpeechModeActivity.this.getApplicationContext(), MeetingSpeechModeActivity.this.getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (mdm.getWallPages() != null && mdm.getWallPages().size() > 0) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoModule.setMainVideo(mdm.getWallPages().get(mdm.getCurrentPage() - 1).getVideoItems().get(0).getCameraId());
                            Toast.makeText(MeetingSpeechModeActivity.this.getApplicationContext(), MeetingSpeechModeActivity.this.getResources().getString(R.string.meeting_maincamera_transfer), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Apart from the base-class handling, a default-camera switch only writes a log line, and only
     * for the host.
     */
    @Override
    public void onDefaultCameraChange(String jid, short cameraIndex) {
        super.onDefaultCameraChange(jid, cameraIndex);
        if (sessionModule.isHost()) {
            logger.info("meetinglog onDefaultCameraChange 订阅 subscribeVideo onDefaultCameraChange 前后摄像头切换");
        }
    }

    /**
     * The button set depends on the role, so it is refreshed through the member count. The new
     * host subscribes to video; everyone else empties mdm's wall pages.
     */
    @Override
    public void onSetHost(String operator, String newhost) {
        super.onSetHost(operator, newhost);
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                initAllMeetingMembers();
            }
        });
        if (sessionModule.isHost()) {
            subscribeVideo();
        } else {
            mdm.setWallPages(new Vector<VideoWallPage>());
        }
    }

    /**
     * A member update can change both the present set and the full set, so both views are
     * refreshed.
     */
    @Override
    public void onMemberUpdate(String jid, Vector<MeetingMember> members) {
        super.onMemberUpdate(jid, members);
        initInMeetingMembers();
        initAllMeetingMembers();
    }

    /**
     * Host only: resubscribes when the small-window cameras change, except once hang-up has been
     * chosen.
     */
    @Override
    public void minCameraChange() {
        super.minCameraChange();
        if (sessionModule.isHost()) {
            if (isCloseMeeting) {
                return;
            }
            logger.info("meetinglog minCameraChange 小窗口变化");
            subscribeVideo();
        }
    }

    /**
     * Clears mdm's board and sets the page index to -1, and lets the next imported page set the
     * index again.
     */
    @Override
    public void onCloseBoard(String boardId) {
        mdm.setBoard(null);
        mdm.setPageIndex(-1);
        isFirst = true;
    }

    /**
     * Only the first imported page after a board opens sets the index; later imports leave it to
     * onSetCurrentPage.
     */
    @Override
    public void onImportePage(Page mPage, String boardId) {
        if (isFirst) {
            mdm.setPageIndex(mPage.idPage);
            isFirst = false;
        }
    }

    /**
     * Every page change from the board is copied straight into mdm.
     */
    @Override
    public void onSetCurrentPage(int pageindex, String boardId) {
        mdm.setPageIndex(pageindex);
    }

    /**
     * Auto-play and the lock are always set together: on when a document starts and off when it
     * stops.
     */
    @Override
    public void onStart(String boardId, String docId) {
        mdm.autoPlay = true;
        mdm.locked = true;
    }

    @Override
    public void onStop(String boardId) {
        mdm.autoPlay = false;
        mdm.locked = false;
    }

    /**
     * Tracks whether board media is playing; onMediaStop ignores the reported time.
     */
    @Override
    public void onMediaStart(String boardId) {
        mdm.enabled = true;
    }

    @Override
    public void onMediaStop(String boardId, int nCurTime) {
        mdm.enabled = false;
    }

}
