/*
 * Shows an existing video meeting's subject, host and members, with one button that either joins
 * the meeting or, when opened to pick members for a TV, sends a member-call command. Meeting data
 * comes from the session module through two asynchronous calls made in onPostCreate. One call
 * fills tmpMeetingMembers, and the other reports which terminal the meeting runs on. Both post
 * handler messages, and handleBaseMessage applies them to the views. Members picked in
 * SelectActivity come back through onActivityResult, are converted to MeetingMember objects,
 * appended to the grid and collected in selectMembers for the TV command. A chat-message broadcast
 * closes the screen when messages addressed to this meeting are deleted.
 */
package com.alverio.torvodex.view.activity.video;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.receiver.ChatMsgNoticeReceiver;
import com.alverio.torvodex.service.TopVedioService;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.view.activity.BaseActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.alverio.torvodex.view.adapter.video.DetailMemberAdapter;
import com.alverio.torvodex.view.view.NoSnapItemAnimator;
import com.torvodex.meetinglib.CommandFactory;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.SessionCommand;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.MeetingInfoCallback;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.OperationCallback;
import com.torvodex.meetinglib.session.SessionModuleDefault;
import com.torvodex.meetinglib.utils.MeetingKeys;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 视频会议详情界面
 */

public class DetailActivity extends BaseActivity {

    /** 请求码：追加成员 */
    public static final int REQUEST_CODE_ADD_MEMBER = 307801;
    /** Handler消息：刷新成员 */
    private static final int HANDLER_REFRESH_MEMBER = 0x01;
    /** Handler消息：刷新主持人 */
    private static final int HANDLER_REFRESH_HOST = 0x02;
    /** Handler消息：刷新按钮 */
    private static final int HANDLER_CHANGE_BUTTON = 0x03;
    /** Handler消息：刷新主题 */
    private static final int HANDLER_REFRESH_SUBJECT = 0x04;
    /** Handler消息：追加成员 */
    private static final int HANDLER_ADD_MEMBER = 0x05;
    /** 是不是给电视选择参会人, 默认是false,表示给手机选择参会人 */
    private boolean isTVSelectMember = false;
    /** 会议参与成员显示控件 */
    private RecyclerView rvMembers;
    /** 会议参与成员列表适配器 */
    private DetailMemberAdapter mAdapter;
    /** 成员 */
    private ArrayList<MeetingMember> meetingMembers = new ArrayList<>();
    /** 成员，临时 */
    private List<MeetingMember> tmpMeetingMembers = new ArrayList<>();
    /** 追加成员 */
    private Set<MeetingMember> selectMembers = new HashSet<>();
    /** 会议主题 */
    private String subject;
    /** 主持人姓名 */
    private String hostName;
    /** 主持人头像 */
    private ImageView ivHostAvatar;
    /** 主持人姓名 */
    private TextView tvHostName;
    /** 会议ID */
    private String meetingId;
    /** 操作员JID */
    private String operatorJid;
    /** 操作员信息 */
    private MeetingMember hostMember;
    /** 其他终端正在开会的提示 */
    private TextView tvOtherTerminal;
    /** 会议在非Android终端上进行时为true */
    private boolean inMeetingNotAndroid = false;
    /** 会议在iOS终端上进行时为true */
    private boolean inMeetingIOS = false;
    /** 开会按钮 */
    private Button btnJoin;
    /** Meeting模块，用于获取开始会议的状态 */
    private SessionModuleDefault sessionModule;
    /** Android-UL */
    private ImageLoader imageLoader;
    /** 角色 */
    private MeetingSets.Role role;
    /** chat msg 广播 */
    private BroadcastReceiver chatMsgReceiver;
    /** meeting manager */
    private MeetingManager meetingManager;

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the UI thread
     * during activity construction. Messages posted from callbacks and from the thread pool are
     * therefore handled on the UI thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            handleBaseMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        ActivityHelper.setup(this);
        Intent intent = getIntent();
        this.subject = intent.getStringExtra("subject");
        this.hostName = intent.getStringExtra("hostName");
        this.meetingId = intent.getStringExtra("meetingId");
        this.operatorJid = intent.getStringExtra("operatorJid");
        this.isTVSelectMember = intent.getBooleanExtra("isTVSelectMember",false);
        // role arrives as a string. Blank means role 0; otherwise the string must parse as a
        // decimal int, or Integer.parseInt throws NumberFormatException.
        String temp = intent.getStringExtra("role");
        if (CommonUtils.isBlank(temp)) {
            this.role = MeetingSets.Role.getRole(0);
        } else {
            this.role = MeetingSets.Role.getRole(Integer.parseInt(temp));
        }
        this.imageLoader = ImageLoader.getInstance();
        // The session module must be set before initView, whose button listener uses it, and
        // before initData, which queries it.
        initMeetingModule();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts only after onCreate has built the adapter and views that the handler
        // messages update.
        initData();
    }

    private void initView() {
        initBaseView();
        titleText.setText(TextUtils.isEmpty(subject) ? "" : CommonUtils.unwrapCData(subject));
        showLeftTxtBtn(R.drawable.bg_back_selector);
        ivHostAvatar = (ImageView) findViewById(R.id.iv_host_avatar);
        tvHostName = (TextView) findViewById(R.id.tv_host_name);
        tvOtherTerminal = (TextView) findViewById(R.id.tv_other_terminal);
        btnJoin = (Button) findViewById(R.id.btn_video_join);
        rvMembers = (RecyclerView) findViewById(R.id.rv_members);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setAutoMeasureEnabled(true);
        rvMembers.setLayoutManager(gridLayoutManager);
        rvMembers.setHasFixedSize(true);
        rvMembers.setNestedScrollingEnabled(false);
        rvMembers.setFocusable(false);
        rvMembers.setItemAnimator(new NoSnapItemAnimator());
        mAdapter = new DetailMemberAdapter(mContext, meetingMembers);
        mAdapter.setOnAddMemberListener(new DetailMemberAdapter.OnAddMemberListener() {
            @Override
            public void addMember(View v, int position) {
                // The picker receives the current members split by type so it can recognise them.
                // PHONE members contribute getJid, which onActivityResult fills with the mobile
                // number, and all others contribute getAccount. One phone member and two video
                // members give mobiles of size 1 and jids of size 2. Nothing happens while the
                // member list is still empty.
                if (meetingMembers != null && meetingMembers.size() > 0) {
                    ArrayList<String> jids = new ArrayList<String>();
                    ArrayList<String> mobiles = new ArrayList<String>();
                    for (MeetingMember mm : meetingMembers) {
                        if (MeetingSets.EType.PHONE.equals(mm.getType())) {
                            mobiles.add(mm.getJid());
                        } else {
                            jids.add(mm.getAccount());
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(mContext, SelectActivity.class);
                    // 会议详情列表中，有 + 表示追加联系人到会议中
                    intent.putExtra("isAddMember", true);
                    intent.putExtra("isTVSelectMember",isTVSelectMember);
                    intent.putExtra("meetingId", meetingId);
                    intent.putExtra("operatorJid", operatorJid);
                    intent.putExtra("jids", jids);
                    intent.putExtra("mobiles", mobiles);
                    mContext.startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
                    CommonUtils.overrideSlideIn(mContext);
                }
            }
        });
        // In TV mode the add button shows from the start, the other-terminal hint is hidden, and
        // the button reads as a confirm action instead of join.
        if (isTVSelectMember){
            tvOtherTerminal.setVisibility(View.GONE);
            mAdapter.showAddButton(true);
            btnJoin.setText(R.string.confirm1);
        }
        rvMembers.setAdapter(mAdapter);
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.screenFlag == 0) {
                    mToast.show(getString(R.string.no_net_notice_false));
                    return;
                }
                if (isTVSelectMember){
                    // Both addresses use operatorJid with different resource suffixes: the command
                    // goes from its Android resource to its TVBOX resource. It carries the meeting
                    // ID and every member accumulated in selectMembers across picks.
                    String fromFullJid = operatorJid+"/"+ MeetingSets.MResource.ANDROID.getValue();
                    String toFullJid = operatorJid+"/"+ MeetingSets.MResource.TVBOX.getValue();
                    Map<String,Object> data = new HashMap<String, Object>();
                    data.put(MeetingKeys.KEY_MEETING_ID,meetingId);
                    data.put(MeetingKeys.KEY_MEMBERS,selectMembers);
                    SessionCommand command = CommandFactory.getInstance().createCommand(MeetingSets.CommandType.MEMBERCALL,fromFullJid,toFullJid,data);
                    sessionModule.noticeCommand(command, new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.log("Blue", "notice command onSuccess!!");
                            ToastUtil.getInstance(DetailActivity.this).show("呼叫成功");
                            // The screen closes only on success. On error only a toast is shown,
                            // and the user can press again.
                            finish();
                            CommonUtils.overrideSlideLeft(mContext);
                        }

                        @Override
                        public void onError(String errCode, String errMsg) {
                            LogUtil.log("Blue", "notice command onError("+errCode+","+errMsg+")!!");
                            ToastUtil.getInstance(DetailActivity.this).show("呼叫失败");
                        }
                    });
                }else {
                    // Joining is refused only when the session reports a meeting,
                    // inMeetingNotAndroid is false, and a meeting activity or TopVedioService is
                    // running locally. A terminal reported as iOS sets only inMeetingIOS, so it
                    // does not lift this block. Any other non-Android terminal does lift it.
                    boolean isExistsMeetingV = sessionModule.isAtMeeting()&&!inMeetingNotAndroid && (MainApplication.hasMeetingVideoActivity() || MainApplication.hasMeetingSpeechActivity() || TopVedioService.running);
                    if (isExistsMeetingV) {
                        ToastUtil.getInstance(mContext).show("正在会议中...");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(mContext, MeetingVideoModeActivity.class);
                    intent.putExtra("meetingId", meetingId);
                    intent.putExtra("subject", subject);
                    intent.putExtra("operatorJid", operatorJid);
                    intent.putExtra("role", role);
                    intent.putExtra("enterStatus", 3);
                    startActivity(intent);
                    finish();
                    CommonUtils.overrideSlideLeft(mContext);
                }
            }
        });
    }

    private void initData() {
        Set<String> ids = new HashSet<>();
        ids.add(meetingId);
        // The callback only fills tmpMeetingMembers and posts HANDLER_REFRESH_MEMBER.
        // meetingMembers, which the adapter shows, changes only in handleBaseMessage. A result
        // with no entry for meetingId leaves the temporary list empty, so the refresh clears the
        // grid.
        sessionModule.getAllMeetingMembers(ids, 0, -1, new ResultCallback<Map<String, Set<MeetingMember>>>() {
            @Override
            public void onSuccess(Map<String, Set<MeetingMember>> result) {
                LogUtil.log("BlueMeeting", "onSuccess");
                tmpMeetingMembers.clear();
                if (result.get(meetingId) != null) tmpMeetingMembers.addAll(result.get(meetingId));
                LogUtil.log("BlueMeeting", "size = " + (meetingMembers == null ? 0 : meetingMembers.size()));
                mHandler.sendEmptyMessage(HANDLER_REFRESH_MEMBER);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                LogUtil.log("BlueMeeting", "onError");
            }
        });
        sessionModule.sessionDection(new MeetingInfoCallback() {

            @Override
            public void onSuccess(MeetingInfo result) {
                if (result == null) {
                    return;
                }
                // Only a result with a resource changes anything. The subject is refreshed; an iOS
                // resource sets inMeetingIOS, and any other non-Android resource sets
                // inMeetingNotAndroid, each followed by HANDLER_CHANGE_BUTTON. An Android resource
                // leaves the button unchanged.
                if (result.getResource() != null) {
                    String resource = result.getResource();
                    // 如果主题有变化,刷新主题
                    subject = result.getSubject();
                    mBaseHandler.sendEmptyMessage(HANDLER_REFRESH_SUBJECT);
                    if (MeetingSets.MResource.IOS.equals(MeetingSets.MResource.getMResource(resource))) {
                        inMeetingIOS = true;
                        mBaseHandler.sendEmptyMessage(HANDLER_CHANGE_BUTTON);
                    } else if (!MeetingSets.MResource.ANDROID.equals(MeetingSets.MResource.getMResource(resource))) {
                        inMeetingNotAndroid = true;
                        mBaseHandler.sendEmptyMessage(HANDLER_CHANGE_BUTTON);
                    }
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and results without data are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ADD_MEMBER:
                ArrayList<SelectContactBean> selectContact = (ArrayList<SelectContactBean>) data
                        .getSerializableExtra("selectMembers");
                Map<String, Object> data2 = new HashMap<>();
                data2.put(MeetingKeys.KEY_MEETING_ID, this.meetingId);
                Set<MeetingMember> mms = new HashSet<>();
                // Disabled beans are skipped. Check types 3 and 5 become PHONE members whose jid
                // holds the mobile number and whose alias holds the avatar. Every other bean
                // becomes a VIDEO member with account set to the person's jid, jid set to the
                // mobile number and alias set to the head icon URL.
                for (SelectContactBean bean : selectContact) {
                    if(!bean.isEnabled()) {
                        continue;
                    }
                    MeetingMember mm = new MeetingMember();
                    if (bean.getCheckType() == 3 || bean.getCheckType() == 5) {
                        PhoneContact pc = bean.getPhoneContact();
                        mm.setName(pc.getName());
                        mm.setAlias(pc.getAvator());
                        mm.setJid(pc.getMobile());
                        mm.setType(MeetingSets.EType.PHONE);
                    } else {
                        PersonInfo person = bean.getPersonInfo();
                        mm.setAccount(person.getJid());
                        mm.setName(person.getName());
                        mm.setAlias(person.getHeadIconUrl());
                        mm.setJid(person.getMobile());
                        mm.setType(MeetingSets.EType.VIDEO);
                    }
                    mms.add(mm);
                }
                // The field keeps growing across repeated picks and is what the TV member-call
                // command sends. A separate set holding only this pick is posted, so
                // HANDLER_ADD_MEMBER appends just the new members to the grid. From here on, the
                // local name hides the field.
                selectMembers.addAll(mms);
                Set<MeetingMember> selectMembers = new HashSet<>();
                selectMembers.addAll(mms);
                android.os.Message msg = new android.os.Message();
                msg.what = HANDLER_ADD_MEMBER;
                msg.obj = selectMembers;
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    private void initMeetingModule() {
        this.meetingManager = MeetingManager.getInstance();
        this.sessionModule = (SessionModuleDefault) meetingManager
                .getMeetingModule(MeetingManager.MeetingModules.SESSION);
    }

    @Override
    protected void handleBaseMessage(android.os.Message msg) {
        switch (msg.what) {
            case HANDLER_REFRESH_MEMBER:
                // && binds tighter than ||, so the add button shows in TV mode, or when the
                // current user is the operator and IndexActivity.tvLoginStatus is above 0. For
                // example, the operator with status 0 outside TV mode gets false. operatorJid is
                // read only outside TV mode, so it must be non-null there.
                boolean showAdd = isTVSelectMember || operatorJid.equals(MainApplication.currentPerson.getJid())
                        && IndexActivity.tvLoginStatus > 0;
                meetingMembers.clear();
                meetingMembers.addAll(tmpMeetingMembers);
                // showHostInfo snapshots meetingMembers, so it has to run after the list is
                // refilled.
                showHostInfo();
                mAdapter.showAddButton(showAdd);
                mAdapter.notifyDataSetChanged();

                break;
            case HANDLER_REFRESH_HOST:

                if (hostMember != null) {
                    // This runs only after showHostInfo found a host; the avatar loads from that
                    // member's alias.
                    imageLoader.displayImage(hostMember.getAlias(), ivHostAvatar, CommonUtils.getGroupIconOptions(-1));
                    tvHostName.setText(String.format("发起人: %1$s", hostMember.getName()));
                }
                break;
            case HANDLER_CHANGE_BUTTON:
                changeButtonStatus(true);
                break;
            case HANDLER_REFRESH_SUBJECT:
                titleText.setText(TextUtils.isEmpty(subject) ? "" : CommonUtils.unwrapCData(subject));
                break;
            case HANDLER_ADD_MEMBER:
                // New members are appended to the shown list without reloading from the session
                // module.
                Set<MeetingMember> data = (Set<MeetingMember>) msg.obj;
                meetingMembers.addAll(data);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 查找主持人信息，并显示
     */
    private void showHostInfo() {
        // The list is copied so the worker thread iterates a snapshot while handler messages may
        // change meetingMembers. The host is the first member whose account equals operatorJid. If
        // none matches, hostMember keeps its earlier value and no message is sent.
        final List<MeetingMember> members = new ArrayList<>(meetingMembers);
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                for (MeetingMember mm : members) {
                    if (TextUtils.equals(mm.getAccount(), operatorJid)) {
                        hostMember = mm;
                        mHandler.sendEmptyMessage(HANDLER_REFRESH_HOST);
                        break;
                    }
                }
            }
        });
    }

    private void changeButtonStatus(boolean inMeeting) {
        // In TV mode the button text set in initView is kept.
        if (isTVSelectMember){
            return;
        }
        // Called with true from HANDLER_CHANGE_BUTTON. For an iOS meeting the hint is hidden and
        // the button reads join_now. For any other terminal the hint is shown and the button
        // offers to switch the meeting to the phone.
        if (inMeeting && !inMeetingIOS) {
            tvOtherTerminal.setVisibility(View.VISIBLE);
            btnJoin.setText(R.string.switch_to_phone_meeting);
        } else {
            tvOtherTerminal.setVisibility(View.GONE);
            btnJoin.setText(R.string.join_now);
        }
    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        // The receiver is created once and reused on later registrations. It listens only for the
        // chat_msg_change action.
        if (chatMsgReceiver == null) {
            chatMsgReceiver = new ChatMsgNoticeReceiver() {
                @Override
                public void processData(List<ChatMsg> addInfos, List<ChatMsg> deleteInfos,
                                        List<ChatMsg> updateInfos) {
                    processChatMsg(addInfos, deleteInfos, updateInfos);

                }
            };
        }
        registerReceiver(chatMsgReceiver, new IntentFilter("com.alverio.torvodex.chat_msg_change"));
    }

    private void processChatMsg(List<ChatMsg> addInfos, List<ChatMsg> deleteInfos, List<ChatMsg> updateInfos) {
        logger.info("meetinglogchatmsg" + " deleteInfos == " + deleteInfos + ")" + "(meetingId == " + meetingId);
        // Any deleted chat message addressed to meetingId closes the screen. Other deletions, and
        // all added or updated messages, are ignored.
        if (deleteInfos != null && deleteInfos.size() > 0) {
            for (ChatMsg msg : deleteInfos) {
                if (TextUtils.equals(msg.getToUser(), meetingId)) {
                    finish();
                    CommonUtils.overrideSlideLeft(mContext);
                    return;
                }
            }
        }
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();
        if (chatMsgReceiver != null) {
            // Clearing the field stops a second unregister, and it makes registerReceivers build a
            // new receiver next time.
            mContext.unregisterReceiver(chatMsgReceiver);
            chatMsgReceiver = null;
        }
    }
}
