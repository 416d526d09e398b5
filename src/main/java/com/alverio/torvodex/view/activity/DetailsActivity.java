/*
 * Shows one person's profile screen and the actions that can be taken on that person: call, video
 * call, chat, SMS, add friend, invite and delete friend. The person comes from an intent extra or
 * from a local lookup by profileId. initData then branches on the person's type and loads a fuller
 * profile, first from the local database and then from the server, which can refresh the screen
 * twice. Background threads and service callbacks never touch views. They post message codes to
 * mBaseHandler, and handleBaseMessage updates the UI. personInfo holds what was passed in, while
 * person holds the fetched full profile that most actions use.
 */
package com.alverio.torvodex.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.CallManager;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.OrgInfoSorter;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.meeting.MeetingSessionHelper;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.view.activity.account.MyAccountActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.alverio.torvodex.view.activity.mine.SwitchPhoneAccountActivity;
import com.alverio.torvodex.view.activity.workline.WorkLinePersonActivity;
import com.alverio.torvodex.view.adapter.OrganDetailsAdapter;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.view.OrganListView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.DepartmentInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.MoosMembInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMembDeptDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactRelationDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgMembResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.PersonInfoResponse;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.QuerySmsBalancePacket;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 单人详细资料
 *
 */
@SuppressLint("NewApi")
public class DetailsActivity extends BaseActivity {
    /**
     * Base of one block of handler codes. The others are offsets from it: 0x1111 is 4369, so
     * SEND_IQ_SUCCESS is 4370 and SMS_LOCTION is 4377. They must stay distinct from the small
     * codes below, because handleBaseMessage switches on all of them together.
     */
    private static final int REFRESH_BUTTONS = 0x1111;
    private static final int SEND_IQ_SUCCESS = REFRESH_BUTTONS + 1;// 发送邀请成功
    private static final int SEND_IQ_FAILURE = REFRESH_BUTTONS + 2;// 发送邀请失败
    private static final int SMS_FAIL_NOT_SETTING = REFRESH_BUTTONS + 3;// 没有设置默认消费账号
    private static final int CLICK_TOSMS_SUCCESS = REFRESH_BUTTONS + 4;// 能发短信
    private static final int SMS_FAIL_LACK_OF_MONEY = REFRESH_BUTTONS + 5;// 余额不足
    private static final int SMS_FAIL_NOT_UNKNOW = REFRESH_BUTTONS + 6;// 未知错误
    private static final int SMS_LOCTION = REFRESH_BUTTONS + 8;
    /**
     * GETPERSON_SUCCESS, GET_USERINFO_SUCCESS and GET_HELPINFO_SUCCESS are handler codes posted
     * when profile data is ready.
     */
    private static final int GETPERSON_SUCCESS = 1;
    private static final int GET_USERINFO_SUCCESS = 21;
    private static final int GET_HELPINFO_SUCCESS = 31;
    /**
     * These three are not handler codes. They only select a branch in setDetail, where
     * HELPERINFO_TYPE and PERSONINFO_TYPE share a branch.
     */
    private static final int HELPERINFO_TYPE = 1115;
    private static final int USERINFO_TYPE = 1117;
    private static final int PERSONINFO_TYPE = 1119;
    /**
     * Posted from IsOverOneLine with the TextView as msg.obj, so the handler can change its
     * gravity on the UI thread.
     */
    private static final int LINE_COUNTOVER_ONE = 2222;
    /**
     * Posted with a sorted ArrayList<OrgInfo> as msg.obj, from both getOrgMembers and
     * getOrgByorgIdList.
     */
    private static final int GETORGINFOS_SUCCESS = 8088;
    private TextView tv_mobile_number, tv_addfriend, tv_invite, textContentHometown, textContentLocation, textContentAddress, textContentSchool, text_content_sex,textContentSex,
            myself_info_name, myself_info_class,
            tv_mine_activation, text_content_birthday;
    private LinearLayout ln_myself_info, ln_myself_info_empty, ll_gender_age, ll_mobile_number, workerCircle;
    private ScrollView scrollview;
    private ImageView myself_info_headimg, sexFlag;
    private OrganListView listview_organ_details;
    private List<String> organIds = new ArrayList<String>();
    /**
     * orgInfos holds the organisations of the person that CommonUtils.isInOrg accepts.
     * getOrgMembers fills it on a worker thread, and the GETORGINFOS_SUCCESS handler replaces it
     * with msg.obj, both under orgLock. orgInfos_friend collects the rejected ones, which are then
     * deleted from the local org table.
     */
    private ArrayList<OrgInfo> orgInfos = new ArrayList<OrgInfo>();
    private ArrayList<OrgInfo> orgInfos_friend = new ArrayList<OrgInfo>();
    private OrganDetailsAdapter adapter;
    private Intent mIntent;
    private ImageLoader imageLoader;
    private RelativeLayout rl_msg, rl_phone, rl_addfriend, rl_invite, rl_sms, rl_data_birthday, rl_hometown, rl_location, rl_detail_address, rl_graduate_institutions, rl_video;
    private DepartmentInfo departmentInfo;
    /**
     * Role labels for the current user (type_self) and the viewed person (type_other). They keep
     * this placeholder until getOrgMembers sets them through CommonUtils.getHighestPriorityName.
     * initTelView compares them with a fixed label, and type_self is also passed to the org
     * adapter.
     */
    private String type_self = "未知", type_other = "未知";
    private List<OrgMembDept> orgMembDepts = new ArrayList<OrgMembDept>();
    private LinearLayout ll_btn_all, ll_tel, ll_message, ll_sms, ll_addfriend, ll_invite;
    /**
     * orgMembers are the viewed person's memberships. orgMembers_self are the current user's
     * memberships in those same organisations, found one org at a time in getOrgMembers.
     */
    private List<OrgMember> orgMembers = new ArrayList<OrgMember>();
    private List<OrgMember> orgMembers_self = new ArrayList<OrgMember>();
    /**
     * Filled in initData for ordinary profiles and handed to ChatActivity and
     * ChatVoiceToStudentActivity as "chat_data". For device and type -1 profiles it keeps only its
     * default fields.
     */
    ChatEntity chatEntity = new ChatEntity();
    private View rl_location_view, view_line;
    /**
     * personInfo is what the intent or local lookup supplied and decides the branch taken. person
     * is the full profile from PersonInfoDaoImp or the server, and it is what calls, friend
     * requests and setPersonInfo use. person stays null until one of those lookups succeeds.
     */
    private PersonInfo personInfo, person;
    private UserInfo userInfo;
    private PhoneContact phoneContact;
    /**
     * systemCall reads systemTels in order and dials the first non-blank entry.
     */
    private ArrayList<String> systemTels = new ArrayList<String>();
    private ArrayList<String> torvodexTels = new ArrayList<String>();
    private Integer[] group_color = new Integer[]{R.color.title_black, R.color.information_color1,
            R.color.information_color2, R.color.information_color3};
    /**
     * Relation code that picks the buttons. It starts from the "relationType" intent extra (1
     * friend, 2 same-org stranger, as queryRelation reads it) and is replaced by the code
     * queryRelation computes when REFRESH_BUTTONS arrives. The click handlers also use it to pick
     * analytics event names.
     */
    private int relationType = 0;
    private boolean isFromSearch = false;
    /**
     * Backing list given to OrganDetailsAdapter. orgInfos is a reference that gets replaced, so
     * the handler copies its contents in here to keep the adapter bound to one list instance.
     */
    private ArrayList<OrgInfo> orgInfoList = new ArrayList<OrgInfo>();
    /**
     * Serialises getOrgMembers on its worker thread with the GETORGINFOS_SUCCESS handler on the UI
     * thread, since both read and replace orgInfos.
     */
    private final Object orgLock = new Object();

    /**
     * The order matters. The layout must be set before initView looks up views. imageLoader and
     * the views must exist before preInitData, because initData writes to both. The activity is
     * added to MainApplication's registry, and onDestroy removes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_oneversion);
        ActivityHelper.initActivity(this);
        imageLoader = ImageLoader.getInstance();
        initView();
        preInitData();
        MainApplication.addActivity(this);

    }

    /**
     * Removes the activity from the MainApplication registry that onCreate added it to, so that
     * batch finish calls elsewhere do not keep a reference to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    /**
     * Looks up all views and wires the click handlers. Handlers that depend on the relationship
     * are attached later by initButtons, once the relation code is known.
     */
    private void initView() {

        initBaseView();
        showLeftTxtBtn(R.drawable.bg_back_selector);
        showRightNavaBtn(R.drawable.icon_more_selector);
        // The "more" button stays hidden until initButtons picks a relation (1, 2 or 9) that gives
        // it a click handler.
        rightBtn.setVisibility(View.GONE);
        titleText.setText(getString(R.string.details));

        ll_btn_all = (LinearLayout) findViewById(R.id.ll_btn_all);
        listview_organ_details = (OrganListView) findViewById(R.id.listview_organ_details);

        ln_myself_info = (LinearLayout) findViewById(R.id.ln_myself_info);
        ln_myself_info_empty = (LinearLayout) findViewById(R.id.ln_myself_info_empty);
        ll_gender_age = (LinearLayout) findViewById(R.id.ll_gender_age);
        ll_mobile_number = (LinearLayout) findViewById(R.id.ll_mobile_number);
        myself_info_headimg = (ImageView) findViewById(R.id.myself_info_headimg);
        text_content_sex = (TextView) findViewById(R.id.text_content_sex);
        text_content_birthday = (TextView) findViewById(R.id.text_content_birthday);
        myself_info_name = (TextView) findViewById(R.id.myself_info_name);
        myself_info_class = (TextView) findViewById(R.id.myself_info_class);
        tv_mobile_number = (TextView) findViewById(R.id.tv_mobile_number);
        tv_invite = (TextView) findViewById(R.id.tv_invite);
        tv_addfriend = (TextView) findViewById(R.id.tv_addfriend);
        textContentHometown = (TextView) findViewById(R.id.text_content_hometown);
        textContentLocation = (TextView) findViewById(R.id.text_content_location);
        textContentAddress = (TextView) findViewById(R.id.text_content_address);
        textContentSchool = (TextView) findViewById(R.id.text_content_school);
        textContentSex = (TextView)findViewById(R.id.text_content_sex);
        sexFlag = (ImageView) findViewById(R.id.image_gender_flag);
        workerCircle = (LinearLayout) findViewById(R.id.worker_circle);
        tv_mine_activation = (TextView) findViewById(R.id.tv_mine_activation);
        ll_tel = (LinearLayout) findViewById(R.id.btn_phone);
        ll_message = (LinearLayout) findViewById(R.id.btn_msg);
        ll_sms = (LinearLayout) findViewById(R.id.btn_sms);
        ll_addfriend = (LinearLayout) findViewById(R.id.btn_addfriend);
        ll_invite = (LinearLayout) findViewById(R.id.btn_invite);
        rl_data_birthday = (RelativeLayout) findViewById(R.id.rl_data_birthday);
        rl_hometown = (RelativeLayout) findViewById(R.id.rl_hometown);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        rl_location_view = findViewById(R.id.rl_location_view);
        rl_detail_address = (RelativeLayout) findViewById(R.id.rl_detail_address);
        rl_graduate_institutions = (RelativeLayout) findViewById(R.id.rl_graduate_institutions);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        rl_msg = (RelativeLayout) findViewById(R.id.rl_msg);
        rl_sms = (RelativeLayout) findViewById(R.id.rl_sms);
        rl_addfriend = (RelativeLayout) findViewById(R.id.rl_addfriend);
        rl_invite = (RelativeLayout) findViewById(R.id.rl_invite);

        myself_info_headimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs both a logged-in user and a loaded personInfo. A blank head-icon URL is
                // passed as "" so the viewer always gets a non-null extra, and sex is sent along,
                // presumably to choose a placeholder.
                if (MainApplication.currentPerson != null && personInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SingleImageScanActivity.class);
                    intent.putExtra(SingleImageScanActivity.IMAGE_URL_DATA, CommonUtils.isBlank(personInfo
                            .getHeadIconUrl()) ? "" : personInfo.getHeadIconUrl());
                    intent.putExtra("sex", personInfo.getSex());
                    mContext.startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }
            }
        });
        ll_tel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CommonUtils.isDoubleClick drops a second tap that arrives too soon after the
                // first, so one tap cannot start two calls.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }

                // Calls need the fetched person, not just personInfo. Until getPersonInfo fills
                // person, a tap does nothing.
                if (MainApplication.currentPerson != null && person != null) {
                    //拔打电话
                    if (relationType == 1) {
                        // 好友
                        MobclickAgent.onEvent(mContext, "FriendProfileCall");
                    } else if (relationType == 2) {
                        // 陌生人
                        MobclickAgent.onEvent(mContext, "PersonProfileCommonOrgNotFriendCall");
                    } else if (relationType == 3) {
                        // 陌生人
                        MobclickAgent.onEvent(mContext, "PhoneBookProfileNotFriendCall");
                    } else if (relationType == 4) {
                        // 陌生人
                        MobclickAgent.onEvent(mContext, "PhoneBookProfileNotUmaiCall");
                    }
                    // On Android M and later CALL_PHONE is a runtime permission. If it is missing
                    // the click stops here. Request code 805 is matched in
                    // onRequestPermissionsResult, which places the call once the user grants it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] mPermissionList = new String[]{Manifest.permission.CALL_PHONE};
                        if (new PermissionsChecker(mContext).lacksPermissions(mPermissionList)) {
                            requestPermissions(mPermissionList, 805);
                            return;
                        }
                    }
                    torvodexCall(person);
                }
            }
        });

        //视频呼叫
        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same double-tap guard as the call button.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                // Only one meeting session may run at a time. If one is active the user is told to
                // leave it, and no video activity starts.
                if (MeetingSessionHelper.isInMeeting()) {
                    ToastUtil.create(mContext).show(getString(R.string.quit_meeting_and_restart_another));
                    return;
                }
                if (MainApplication.currentPerson != null && person != null) {

                    // The meeting screen gets a two-entry participant list: the viewed person
                    // first, then the current user. It is cast to Serializable because putExtra
                    // has no List overload.
                    List<SelectContactBean> selectMembers = new ArrayList<>();
                    SelectContactBean selectContactBean = new SelectContactBean();
                    selectContactBean.setPersonInfo(person);
                    selectMembers.add(selectContactBean);
                    SelectContactBean selectContactBean2 = new SelectContactBean();
                    selectContactBean2.setPersonInfo(MainApplication.currentPerson);
                    selectMembers.add(selectContactBean2);

                    Intent intent = new Intent();
                    intent.putExtra("subject", getString(R.string.video_call));
                    intent.setClass(mContext, MeetingVideoModeActivity.class);
                    intent.putExtra("selectMembers", (Serializable) selectMembers);
                    startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }
            }
        });

        ll_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isDoubleClick()) {
                    return;
                }

                // 发消息
                MainApplication.finishActivitiesExceptIndex();

                // Only relation codes 1 and 2 log a message event. Other codes send without one.
                if (relationType == 1) {
                    // 好友
                    MobclickAgent.onEvent(mContext, "FriendProfileMessage");
                } else if (relationType == 2) {
                    // 陌生人
                    MobclickAgent.onEvent(mContext, "PersonProfileCommonOrgNotFriendMessage");
                }
                // Types 0 and 2 open the regular chat screen and type 1 opens the voice chat
                // screen. Any other type starts nothing, but the activity still finishes below.
                // The "sec.y" jid changes the conversation type of the shared chatEntity to
                // "headline" before it is sent.
                if (personInfo.getType() == 0
                        || personInfo.getType() == 2) {// 个人或助手
                    Intent intent = new Intent();
                    intent.putExtra("type_chat", 0);
                    if ("sec.y".equals(personInfo.getJid())) {
                        chatEntity.setConversationType("headline");
                    }
                    intent.putExtra("chat_data", chatEntity);
                    intent.setClass(mContext, ChatActivity.class);
                    startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                } else if (personInfo.getType() == 1) {// 智净水发消息
                    Intent intent = new Intent();
                    intent.putExtra("type_chat", 0);
                    intent.putExtra("chat_data", chatEntity);
                    intent.setClass(mContext, ChatVoiceToStudentActivity.class);
                    startActivity(intent);
                    CommonUtils.overrideSlideIn(mContext);
                }
                // Runs after MainApplication.finishActivitiesExceptIndex, so after a message tap
                // the stack holds the index screen plus the new chat screen.
                finish();
                CommonUtils.overrideSlideIn(mContext);
            }
        });

        ll_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Two per-account preferences: a server-side default consumption account and a
                // local choice. The local read defaults to "phone" when the key is absent.
                String netSet = PrefsUtil.getPrefsValue(MainApplication.getAppContext(),
                        "phone_account_default" + GeneralManager.getAccount(), "star_prefsname");
                String localSetValue = PrefsUtil.getPrefsValue(MainApplication.getAppContext(),
                        "phone_account_local" + GeneralManager.getAccount(), "phone", "star_prefsname");
                // The ternary binds loosest, so the condition is (both blank) OR (local equals
                // "phone"). For example, netSet "x" with localSetValue "phone" gives true, and the
                // system SMS app is used. netSet "x" with localSetValue "y" gives false, and the
                // balance is queried.
                boolean nosave = (CommonUtils.isBlank(netSet) && CommonUtils.isBlank(localSetValue))
                        || localSetValue.equals("phone") ? true : false;
                if (nosave) {
                    Message message = new Message();
                    message.what = SMS_LOCTION;
                    mBaseHandler.sendMessage(message);
                } else {
                    // The callback thread is not guaranteed to be the UI thread, so the result
                    // only sets message.what and posts it. handleBaseMessage does the dialogs and
                    // navigation.
                    InteractService.clickSmsBalance(GeneralManager.getUserJid(), GeneralManager.getServiceRecord(), new InteractService.OnInteractListener() {

                        @Override
                        public void onResult(boolean state, Object response) {
                            Message message = new Message();
                            if (state) {
                                if (response instanceof QuerySmsBalancePacket) {
                                    QuerySmsBalancePacket item = (QuerySmsBalancePacket) response;
                                    int smsCount = item.getItem().getSms();
                                    // A positive SMS count allows in-app SMS. Zero or less leads
                                    // to the lack-of-money dialog.
                                    if (smsCount > 0) {
                                        message.what = CLICK_TOSMS_SUCCESS;
                                    } else {
                                        message.what = SMS_FAIL_LACK_OF_MONEY;
                                    }
                                }
                            } else {
                                // On failure the response is read as a String error code and
                                // compared with two fixed codes. Any other string leaves
                                // message.what at its default of 0, which no case in
                                // handleBaseMessage matches.
                                String errorType = (String) response;
                                if (TextUtils.equals("0140112", errorType)) {
                                    message.what = SMS_FAIL_NOT_SETTING;
                                } else if (TextUtils.equals("0000001", errorType)) {
                                    message.what = SMS_FAIL_NOT_UNKNOW;
                                }
                            }
                            mBaseHandler.sendMessage(message);
                        }
                    }, mContext);
                }

            }
        });

        ll_addfriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (relationType == 3) {
                    // 陌生人
                    MobclickAgent.onEvent(mContext, "PhoneBookNotFriendProfileAdd");
                }
                // The progress dialog is dismissed by the SEND_IQ_SUCCESS or SEND_IQ_FAILURE
                // handler.
                loadProgressDialog("请求中...", false);
                // Friend requests are addressed by jid, while invites (below) use the mobile
                // number.
                InteractService.inviteBuddy("add", person.getJid(), new InteractService.OnInteractListener() {

                    @Override
                    public void onResult(boolean state, Object response) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        // "action" is set to 1 before branching, so the failure handler can see a
                        // friend request failed and re-enable the add button.
                        bundle.putInt("action", 1);
                        // Success needs all three conditions: state true, a non-null response, and
                        // a response text that is not the exact literal "falied!", spelled as the
                        // service returns it.
                        if (state && response != null && !response.toString().equals("falied!")) {
                            message.what = SEND_IQ_SUCCESS;
                        } else {
                            message.what = SEND_IQ_FAILURE;
                            bundle.putString("resultinfo", (response != null) ? response.toString() : "");
                        }
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }
                });
                // The button is disabled and relabelled as soon as the request is sent, which
                // blocks repeat taps. SEND_IQ_FAILURE restores it only when action is 1.
                ll_addfriend.setEnabled(false);
                tv_addfriend.setText(R.string.wait_confirm);
            }
        });
        ll_invite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (relationType == 4) {
                    // 陌生人
                    MobclickAgent.onEvent(mContext, "PhoneBookProfileNotUmaiInvite");
                }
                loadProgressDialog("请求中...", false);
                // Invites go to the person's mobile number. "action" 2 is stored only on success,
                // so after a failure the handler's action-1 check does not run and the invite
                // button stays disabled.
                InteractService.inviteBuddy("invite", person.getMobile(), new InteractService.OnInteractListener() {

                    @Override
                    public void onResult(boolean state, Object response) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        if (state && response != null && !response.toString().equals("falied!")) {
                            bundle.putInt("action", 2);
                            message.what = SEND_IQ_SUCCESS;
                        } else {
                            message.what = SEND_IQ_FAILURE;
                            bundle.putString("resultinfo", (response != null) ? response.toString() : "");
                        }
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }
                });
                ll_invite.setEnabled(false);
                tv_invite.setText(R.string.had_invited);
            }
        });
        workerCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 工作圈
                Intent intent = new Intent(mContext, WorkLinePersonActivity.class);
                // Uses personInfo rather than person, so the work-circle screen opens even before
                // the full profile loads.
                intent.putExtra("jid", personInfo.getJid());
                intent.putExtra("personInfo", personInfo);
                mContext.startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            }
        });
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        // Starts the scroll view 20 pixels down rather than at the very top.
        scrollview.smoothScrollTo(0, 20);
    }

    /**
     * Picks the number to dial. It takes the first non-blank entry of systemTels, falls back to
     * person's mobile, and shows a toast if both are blank. For example, systemTels ["", "555"]
     * dials 555, and an empty list dials person.getMobile(). ACTION_DIAL only opens the dialer
     * with the number filled in, so it does not need CALL_PHONE.
     */
    private void systemCall() {
        String systemTel = null;
        for (int i = 0; i < systemTels.size(); i++) {
            if (!CommonUtils.isBlank(systemTels.get(i))) {
                systemTel = systemTels.get(i);
                break;
            }
        }
        if (CommonUtils.isBlank(systemTel)) {
            systemTel = person.getMobile();
        }
        if (!CommonUtils.isBlank(systemTel)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + systemTel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        } else {
            mToast.show(getString(R.string.phone_none));
        }
    }

    //通话管理
    private void torvodexCall(PersonInfo people) {
        // All in-app calls go through the shared CallManager instance with the fetched person.
        CallManager.getInstance().call(people, mContext);
    }

    /**
     * Resolves personInfo in order. First a serialized PersonInfo under "orgMembSumInfo"; then a
     * local PersonInfo found by the "profileId" extra; then a minimal PersonInfo built from the
     * first meeting-member record with that profileId. If all of these fail, initData is skipped
     * and the screen keeps its layout defaults.
     */
    private void preInitData() {
        mIntent = getIntent();
        // The extra is read only when present, so the field keeps 0 otherwise.
        if (mIntent.hasExtra("relationType")) {
            relationType = mIntent.getIntExtra("relationType", 0);
        }
        Serializable serializable = mIntent.getSerializableExtra("orgMembSumInfo");
        if (serializable instanceof PersonInfo) {
            personInfo = (PersonInfo) serializable;
        }
        if (personInfo == null) {
            String profileId = mIntent.getStringExtra("profileId");
            if (!CommonUtils.isBlank(profileId)) {
                try {
                    personInfo = PersonInfoDaoImp.getInstance(mContext).getPersonInfoByprofileId(profileId);
                    if (personInfo == null) {
                        // Fallback when no PersonInfo row exists: the meeting-member table is
                        // searched by the same profileId.
                        List<MoosMemberInfo> memList = MoosMembInfoDaoImp.getInstance(mContext).getMembInfoByProfileId(profileId);
                        if (memList != null && memList.size() > 0) {
                            personInfo = new PersonInfo();
                            // Builds the jid by appending "@y" to the profileId. For example,
                            // profileId "1234" gives jid "1234@y" and numeric profileId 1234.
                            // Long.parseLong throws NumberFormatException on a non-numeric id, and
                            // only the account exceptions are caught here.
                            personInfo.setJid(memList.get(0).getProfileId() + "@y");
                            personInfo.setProfileId(Long.parseLong(memList.get(0).getProfileId()));
                        }
                    }
                } catch (UnloginException e) {
                    e.printStackTrace();
                } catch (AccountException e) {
                    e.printStackTrace();
                }
            }
        }
        // initData dereferences personInfo right away, so it runs only once a person is resolved.
        if (personInfo != null) {
            initData();
        }
    }

    /**
     * 更新其他数据库信息 好友 通讯录
     */
    private void updateOtherDb(PersonInfo personInfo) {
        // Copies the fresh name, sort keys, sex, mobile and avatar from the server profile into
        // the matching friend row and phone-contact rows, keyed by profileId. A changed friend row
        // is broadcast as a one-item list. When a phone contact exists, its relation row must also
        // exist, because it is updated without a null check.
        if (personInfo == null)
            return;
        try {
            FriendBeanDaoImp friendBeanDaoImp = FriendBeanDaoImp.getInstance(mContext);
            PhoneContactDaoImp phoneContactDaoImp = PhoneContactDaoImp.getInstance(mContext);
            PhoneContactRelationDaoImp phoneContactRelationDaoImp = PhoneContactRelationDaoImp.getInstance(mContext);
            MultiDaoImp multiDaoImp = MultiDaoImp.getInstance(mContext);
            String profileIdStr = personInfo.getProfileId() + "";
            FriendBean friendBean = friendBeanDaoImp.getFriendBeanByprofileId(profileIdStr);
            PhoneContact phoneContact = multiDaoImp.getPhoneContactByProfileId(profileIdStr);
            PhoneContactRelation phoneContactRelation = phoneContactRelationDaoImp.getPhoneContactRelationByProfileId(profileIdStr);
            if (friendBean != null) {
                friendBean.setHeadIconUrl(personInfo.getHeadIconUrl());
                friendBean.setName(personInfo.getName());
                friendBean.setNameSortKey1(personInfo.getNameSortKey1());
                friendBean.setNameSortKey2(personInfo.getNameSortKey2());
                friendBean.setSex(personInfo.getSex());
                friendBean.setMobile(personInfo.getMobile());
                friendBeanDaoImp.updateFriendBean(friendBean);
                ArrayList<FriendBean> list = new ArrayList<>();
                list.add(friendBean);
                // Sends a one-element list describing this friend's changed details, so friend
                // lists shown elsewhere can refresh.
                BroadcastSender.sendFriendInfoChange(null, null, list, false, mContext);
            }
            // The contact gets only the avatar. The relation row gets the app-side name, sort keys
            // and sex, and both rows are written back.
            if (phoneContact != null) {
                phoneContactRelation.setAppName(personInfo.getName());
                phoneContactRelation.setNameSortKey1(personInfo.getNameSortKey1());
                phoneContactRelation.setNameSortKey2(personInfo.getNameSortKey2());
                phoneContactRelation.setSex(personInfo.getSex());
                phoneContact.setAvator(personInfo.getHeadIconUrl());
                phoneContactDaoImp.updateLocalPhoneContact(phoneContact);
                phoneContactRelationDaoImp.updateLocalPhoneContactData(phoneContactRelation);
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on personInfo.getType(). Type 3 is a device: avatar and name only, with buttons,
     * org list and details hidden. Type -1 loads UserInfo instead of a person profile and hides
     * the buttons. Every other type loads the full profile. Type 1 then takes the fixed button set
     * 6, and the rest compute their relation off the UI thread.
     */
    private void initData() {
        if (personInfo.getType() == 3) {// 设备
            imageLoader.displayImage(personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl(),
                    myself_info_headimg, MainApplication.deviceIconOptions);
            myself_info_name.setText(personInfo.getName());
            ll_btn_all.setVisibility(View.GONE);
            listview_organ_details.setVisibility(View.GONE);
            ln_myself_info.setVisibility(View.GONE);
            titleText.setText(getString(R.string.device_details));
        } else if (personInfo.getType() != -1) {// 组织成员、好友或关注好友
            // Called before the views are filled. If the local database already has the person,
            // GETPERSON_SUCCESS is queued, and setPersonInfo below can already use person.
            getPersonInfo();
            if (personInfo.getType() == 1) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Type 1 profiles get an 8-unit top margin on the name, scaled by
                // MainApplication.scaleFactor, for example 16 pixels at a factor of 2.
                layoutParams.setMargins(0, (int) (8 * MainApplication.scaleFactor), 0, 0);
                myself_info_name.setLayoutParams(layoutParams);
                imageLoader.displayImage(personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl(),
                        myself_info_headimg, CommonUtils.getThumbOptions(personInfo.getSex()));
                initButtons(6);
            } else {
                // The listener may run on a worker thread or a service callback thread, so it only
                // packs the relation code into REFRESH_BUTTONS for the handler.
                queryRelation(new QueryRelationListener() {
                    @Override
                    public void onResult(int relation) {
                        Message message = new Message();
                        message.what = REFRESH_BUTTONS;
                        Bundle bundle = new Bundle();
                        bundle.putInt("relationType", relation);
                        message.setData(bundle);
                        mBaseHandler.sendMessage(message);
                    }
                });
                imageLoader.displayImage(personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl(),
                        myself_info_headimg, CommonUtils.getGenderAvatarOptions(personInfo.getSex()));
                // Sex 1 shows the male icon and label. Any other value, including 0 or unset,
                // shows the female ones.
                if(personInfo.getSex() == 1) {
                    sexFlag.setImageResource(R.drawable.contact_gender_male);
                    textContentSex.setText(getResources().getString(R.string.man));
                } else {
                    sexFlag.setImageResource(R.drawable.contact_gender_female);
                    textContentSex.setText(getResources().getString(R.string.women));
                }
            }
            myself_info_name.setText(personInfo.getName());
            // Returns at once when person is still null. A later GETPERSON_SUCCESS calls it again
            // through setDetail.
            setPersonInfo();
            // The conversation id is the current user's jid, a slash, then the peer's jid. For
            // example, "me@y" and "you@y" give "me@y/you@y". The type is Smack's chat message type
            // as text.
            chatEntity.setConversationId(GeneralManager.getUserJid() + "/" + personInfo.getJid());
            chatEntity.setConversationType(org.jivesoftware.smack.packet.Message.Type.chat.toString());
            chatEntity.setJid(personInfo.getJid());
            chatEntity.setName(personInfo.getName());
            chatEntity.setIconUrl(personInfo.getHeadIconUrl());
            chatEntity.setSex(personInfo.getSex());
        } else if (personInfo.getType() == -1) {// 单一成员
            getUserInfo();
            imageLoader.displayImage(personInfo.getHeadIconUrl() == null ? "" : personInfo.getHeadIconUrl(),
                    myself_info_headimg, CommonUtils.getGenderAvatarOptions(personInfo.getSex()));
            myself_info_name.setText(personInfo.getName());
            ll_btn_all.setVisibility(View.GONE);
            listview_organ_details.setVisibility(View.GONE);
        }
    }

    /**
     * Works out the relation code and delivers it through the listener, except in two cases.
     * Viewing one's own profile returns with no callback, so the buttons stay as set. The "sec.y"
     * jid gets button set 7 at once on the calling thread. Everything else runs on
     * ThreadPools.executor, and the listener is called from that thread or from a service
     * callback.
     */
    private void queryRelation(QueryRelationListener listener) {
        if (personInfo.getProfileId() == MainApplication.currentPerson.getProfileId()) return;
        if ("sec.y".equals(personInfo.getJid())) {
            MobclickAgent.onEvent(mContext, "TorvodexHelperPersonProfile");
            initButtons(7);
            return;
        }
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                // 判断自己和customer是不是好友
                boolean isMyFriend = false;
                // 检测是否为同组织陌生人
                boolean isSameOrgStranger = false;
                // A relation passed in the intent wins first: 1 is returned as a friend right
                // away, and 2 is kept to be returned after the friend check below.
                if (relationType > 0) {
                    switch (relationType) {
                        case 1:
                            isMyFriend = true;
                            break;
                        case 2:
                            isSameOrgStranger = true;
                            break;
                        default:
                            break;
                    }
                }
                if (isMyFriend) {
                    listener.onResult(1);
                    return;
                }
                // 查询和customer是不是好友
                for (FriendBean item : ContactListFragment.friendBeans) {
                    // Otherwise the friend list held statically by ContactListFragment is scanned
                    // by profileId. A match returns 1 even when the intent said 2.
                    if (item.getProfileId() == personInfo.getProfileId()) {
                        isMyFriend = true;
                        break;
                    }
                }
                if (isMyFriend) {
                    listener.onResult(1);
                    return;
                }
                if (isSameOrgStranger) {
                    listener.onResult(2);
                    return;
                }
                // The earlier returns mean both flags are always false here, so the server is
                // always asked about a shared organisation.
                if (!isMyFriend && !isSameOrgStranger) {
                    // 查询和customer是不是同一个组织
                    InteractService.isSameOrg(GeneralManager.getAccount(), String.valueOf(personInfo.getProfileId()), new InteractService.OnInteractListener() {

                        @Override
                        public void onResult(boolean state, Object response) {
                            logger.info("test " + "服务器查询 " + "组织关系" + "   state == " + state + ")(response == " + response);
                            // A successful reply must carry a Boolean, because it is cast
                            // directly. True means same organisation (2). Otherwise the local
                            // meeting relation decides: 1 maps to 9 and 2 maps to 2.
                            if (state && (Boolean) response) {
                                listener.onResult(2);
                            } else {
                                if (CommonUtils.getMoosRelation(personInfo, mContext) == 1) {
                                    listener.onResult(9);
                                } else if (CommonUtils.getMoosRelation(personInfo, mContext) == 2) {
                                    listener.onResult(2);
                                } else {
                                    // Screens opened from search skip the phone-book scan and end
                                    // as relation 5.
                                    if (mIntent != null) {
                                        isFromSearch = mIntent.getBooleanExtra("isFromSearch", false);
                                    }
                                    boolean isPhoneNumber = false;
                                    if (!isFromSearch) {
                                        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                                        //得到 ContentResolver 对象
                                        ContentResolver cr = mContext.getContentResolver();
                                        //取得电话本中开始一项的光标,必须先移动cursor，然后才能对cursor进行操作
                                        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract
                                                .CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
                                        // Querying ContactsContract needs the contacts permission.
                                        // Without it the query throws a SecurityException, and the
                                        // scan is skipped.
                                        Cursor cursor = null;
                                        try {
                                            // The contacts query throws SecurityException without
                                            // READ_CONTACTS. cursor then stays null, the scan is
                                            // skipped, and the result is 5.
                                            cursor = cr.query(uri, projection, null, null, null);
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        }
                                        if (cursor != null) {
                                            // Stops at the first matching row.
                                            // PhoneNumberUtils.compare ignores formatting
                                            // differences such as spaces or dashes, so "138 0000
                                            // 0000" matches "13800000000".
                                            while (cursor.moveToNext() && !isPhoneNumber) {
                                                //取得联系人名字
                                                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds
                                                        .Phone.DISPLAY_NAME);
                                                String name = cursor.getString(nameFieldColumnIndex);
                                                //取得电话号码(可能存在多个号码)
                                                int numberFieldColumnIndex = cursor.getColumnIndex(ContactsContract
                                                        .CommonDataKinds.Phone.NUMBER);
                                                String number = cursor.getString(numberFieldColumnIndex);
                                                if (PhoneNumberUtils.compare(personInfo.getMobile(), number)) {
                                                    isPhoneNumber = true;
                                                }
                                            }
                                            cursor.close();
                                        }
                                    }
                                    // A phone-book match gives 3 (phone-number rows with
                                    // add-friend). Anything else gives 5.
                                    if (isPhoneNumber) {
                                        listener.onResult(3);
                                    } else {
                                        listener.onResult(5);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the header and detail rows from the fetched person. It copies person's head-icon URL
     * back into personInfo, so the full-screen image viewer shows the fresh avatar. Blank
     * hometown, school and address leave their text views unchanged.
     */
    private void setPersonInfo() {// 单人详细
        if (person == null) {
            return;
        }
        imageLoader.displayImage(person.getHeadIconUrl() == null ? "" : person.getHeadIconUrl(), myself_info_headimg,
                CommonUtils.getGenderAvatarOptions(person.getSex()));
        if(person.getSex() == 1) {
            textContentSex.setText(getResources().getString(R.string.man));
            sexFlag.setImageResource(R.drawable.contact_gender_male);
        } else {
            sexFlag.setImageResource(R.drawable.contact_gender_female);
            textContentSex.setText(getResources().getString(R.string.women));
        }
        personInfo.setHeadIconUrl(person.getHeadIconUrl());
        myself_info_name.setText(person.getName());

        String hometown2 = person.getHometown();
        if (!CommonUtils.isBlank(hometown2)) {
            // Hometown parts are stored joined by "@/" and shown with spaces instead. For example,
            // "A@/B" is shown as "A B".
            hometown2 = hometown2.replaceAll("@/", " ");
            textContentHometown.setText(hometown2);
        }
        String school = person.getSchool();
        if (!CommonUtils.isBlank(school)) {
            textContentSchool.setText(school);
        }
        // The address is split on "@/" into region parts and a detail part. address2 fills the
        // location row and address1 the detail-address row. A value of just "@/" is treated as
        // empty.
        String address = person.getAddress();
        if (!CommonUtils.isBlank(address) && !"@/".equals(address)) {
            String address1 = "";
            String address2 = "";
            // String.split drops trailing empty strings, so "A@/B@/C@/" splits into three parts,
            // not four. That is why the three-part branch checks endsWith.
            String[] addresss = address.split("@/");
            // With one part, an address containing the fixed place-name literal is shown as
            // location. Otherwise it is shown as detail.
            if (addresss.length == 1) {
                if (address.contains("钓鱼岛")) {
                    address2 = addresss[0];
                } else {
                    address1 = addresss[0];
                }
            } else if (addresss.length == 2) {
                // With two parts: if the address starts with the place-name literal, the parts are
                // location then detail. "@/B" splits into "" and "B", so B becomes the detail.
                // "A@/B" becomes location "A B".
                if (address.startsWith("钓鱼岛")) {
                    address2 = addresss[0];
                    address1 = addresss[1];
                } else if (CommonUtils.isBlank(addresss[0])) {
                    address1 = addresss[1];
                } else {
                    address2 = addresss[0] + " " + addresss[1];
                }
            } else if (addresss.length == 3) {
                // With three parts: "A@/B@/C@/" gives location "A B C" and no detail, while
                // "A@/B@/C" gives location "A B" and detail "C".
                if (address.endsWith("@/")) {
                    address2 = addresss[0] + " " + addresss[1] + " " + addresss[2];
                } else {
                    address1 = addresss[2];
                    address2 = addresss[0] + " " + addresss[1];
                }
            } else if (addresss.length != 0) {
                // Four or more parts: the first three join as location and the fourth is the
                // detail. For example, "A@/B@/C@/D@/E" gives location "A B C" and detail "D", and
                // "E" is not shown.
                address1 = addresss[3];
                address2 = addresss[0] + " " + addresss[1] + " " + addresss[2];
            }
            if (!CommonUtils.isBlank(address2)) {
                textContentLocation.setText(address2);
            }
            if (!CommonUtils.isBlank(address1)) {
                textContentAddress.setText(address1);
            }
        }
    }

    /**
     * Resets every action row to hidden and the profile rows to their defaults, then shows the set
     * for the given relation code. 1 is a friend: call, message, "more" with delete, and work
     * circle. 2 and 9 get "more" with add-friend. 3 and 4 get call, SMS, and add or invite. 5 gets
     * add-friend with a reduced profile. 6 gets message and call. 7 gets message only. The button
     * bar is always made visible at the end.
     */
    private void initButtons(int type) {
        rightBtn.setVisibility(View.GONE);
        workerCircle.setVisibility(View.GONE);
        rl_phone.setVisibility(View.GONE);
        rl_sms.setVisibility(View.GONE);
        rl_msg.setVisibility(View.GONE);
        rl_invite.setVisibility(View.GONE);
        rl_addfriend.setVisibility(View.GONE);

        rl_data_birthday.setVisibility(View.VISIBLE);
        rl_hometown.setVisibility(View.VISIBLE);
        rl_location.setVisibility(View.VISIBLE);
        rl_detail_address.setVisibility(View.GONE);
        rl_graduate_institutions.setVisibility(View.VISIBLE);
        switch (type) {
            case 1:// 好友
                rl_phone.setVisibility(View.VISIBLE);
                rl_msg.setVisibility(View.VISIBLE);
                // A friend's "more" popup leads to deletion. The delete request uses person's jid,
                // so person must already be loaded.
                rightBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "FriendProfileMore");
                        DialogUtil.showFriendPopup(mContext, "", "", null, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MobclickAgent.onEvent(mContext, "FriendProfileMoreDelete");
                                loadProgressDialog("请求中...", false);
                                InteractService.inviteBuddy("delete", person.getJid(), new InteractService.OnInteractListener() {

                                    @Override
                                    public void onResult(boolean state, Object response) {
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        // After a successful delete, an
                                        // "action_phone_contact_delete" broadcast carries the
                                        // profileId to other screens. "action" 3 makes the
                                        // SEND_IQ_SUCCESS handler close this screen, since the
                                        // friend view no longer applies.
                                        if (state && response != null && !response.toString().equals("falied!")) {
                                            Intent intent = new Intent("action_phone_contact_delete");
                                            intent.putExtra("profileId", person.getProfileId());
                                            sendBroadcast(intent);
                                            bundle.putInt("action", 3);
                                            message.what = SEND_IQ_SUCCESS;
                                        } else {
                                            message.what = SEND_IQ_FAILURE;
                                            bundle.putString("resultinfo", (response != null) ? response.toString() : "");
                                        }
                                        message.setData(bundle);
                                        mBaseHandler.sendMessage(message);
                                    }
                                });

                            }
                        });
                    }
                });
                rightBtn.setVisibility(View.VISIBLE);
                workerCircle.setVisibility(View.VISIBLE);
                break;
            case 2:// 同组织陌生人
                rl_phone.setVisibility(View.VISIBLE);
                rl_msg.setVisibility(View.VISIBLE);
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "PersonProfileCommonOrgNotFriendMore");
                        // Here the listener is the fourth argument of showFriendPopup, whereas
                        // case 1 passes it as the fifth. That difference is how this popup offers
                        // add-friend rather than delete.
                        DialogUtil.showFriendPopup(mContext, "", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MobclickAgent.onEvent(mContext, "PersonProfileCommonOrgNotFriendMoreAdd");
                                loadProgressDialog("请求中...", false);
                                InteractService.inviteBuddy("add", person.getJid(), new InteractService.OnInteractListener() {

                                    @Override
                                    public void onResult(boolean state, Object response) {
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("action", 1);
                                        if (state && response != null && !response.toString().equals("falied!")) {
                                            message.what = SEND_IQ_SUCCESS;
                                        } else {
                                            message.what = SEND_IQ_FAILURE;
                                            bundle.putString("resultinfo", (response != null) ? response.toString() : "");
                                        }
                                        message.setData(bundle);
                                        mBaseHandler.sendMessage(message);
                                    }
                                });
                            }
                        }, null);
                    }
                });
                rightBtn.setVisibility(View.VISIBLE);
                workerCircle.setVisibility(View.VISIBLE);
                break;
            // A phone-book contact outside the user's organisations: call, SMS and add-friend. The
            // organisation list is hidden.
            case 3:// 组织机构以外陌生人手机联系人
                rl_phone.setVisibility(View.VISIBLE);
                rl_sms.setVisibility(View.VISIBLE);
                rl_addfriend.setVisibility(View.VISIBLE);
                listview_organ_details.setVisibility(View.GONE);
                break;
            // Call, SMS and invite. queryRelation never returns 4, so this set is reached only
            // when some other source supplies 4.
            case 4:// 组织机构以外陌生人非手机联系人
                rl_phone.setVisibility(View.VISIBLE);
                rl_sms.setVisibility(View.VISIBLE);
                rl_invite.setVisibility(View.VISIBLE);
                break;
            // The most reduced view: only add-friend, with birthday, hometown, school and the
            // location divider hidden. The location row itself is shown.
            case 5:// 非组织机构以外陌生人非手机联系人
                rl_addfriend.setVisibility(View.VISIBLE);
                listview_organ_details.setVisibility(View.GONE);
                rl_data_birthday.setVisibility(View.GONE);
                rl_hometown.setVisibility(View.GONE);
                rl_location.setVisibility(View.VISIBLE);
                rl_location_view.setVisibility(View.GONE);
                rl_detail_address.setVisibility(View.GONE);
                rl_graduate_institutions.setVisibility(View.GONE);
                break;
            // Set used for type 1 profiles by initData and initButtonsByperson.
            case 6:
                rl_msg.setVisibility(View.VISIBLE);
                rl_phone.setVisibility(View.VISIBLE);
                break;
            // Set used for the "sec.y" helper, from queryRelation and GET_HELPINFO_SUCCESS.
            case 7:
                rl_msg.setVisibility(View.VISIBLE);
                ll_btn_all.setVisibility(View.VISIBLE);
                break;
            // Chosen when CommonUtils.getMoosRelation returns 1: message, plus a "more" button
            // offering add-friend as in case 2.
            case 9: // 在数据库中
                rl_msg.setVisibility(View.VISIBLE);
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "PersonProfileCommonOrgNotFriendMore");
                        DialogUtil.showFriendPopup(mContext, "", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MobclickAgent.onEvent(mContext, "PersonProfileCommonOrgNotFriendMoreAdd");
                                loadProgressDialog("请求中...", false);
                                InteractService.inviteBuddy("add", person.getJid(), new InteractService.OnInteractListener() {

                                    @Override
                                    public void onResult(boolean state, Object response) {
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("action", 1);
                                        if (state && response != null && !response.toString().equals("falied!")) {
                                            message.what = SEND_IQ_SUCCESS;
                                        } else {
                                            message.what = SEND_IQ_FAILURE;
                                            bundle.putString("resultinfo", (response != null) ? response.toString() : "");
                                        }
                                        message.setData(bundle);
                                        mBaseHandler.sendMessage(message);
                                    }
                                });
                            }
                        }, null);
                    }
                });
                rightBtn.setVisibility(View.VISIBLE);
                workerCircle.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Shown for every code, including ones not listed above, which still end with all action
        // rows hidden.
        ll_btn_all.setVisibility(View.VISIBLE);
    }

    /**
     * Decides the call row from the two role labels. If the current user has the fixed label and a
     * mobile longer than 11 characters, the row is hidden. Otherwise, if the viewed person has
     * that label, the row is hidden only when getSmobile is non-blank. In all other cases it is
     * shown. For example, a 12-character own mobile with the matching label hides it.
     */
    private void initTelView() {
        if (MainApplication.currentPerson != null && TextUtils.equals("学生", type_self) && MainApplication.currentPerson.getMobile().length() > 11) {
            rl_phone.setVisibility(View.GONE);
        } else if (TextUtils.equals("学生", type_other)) {
            if (!CommonUtils.isBlank(personInfo.getSmobile())) {
                rl_phone.setVisibility(View.GONE);
            } else {
                rl_phone.setVisibility(View.VISIBLE);
            }
        } else {
            rl_phone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns age in whole years from a "yyyy-MM-dd..." string, using only its first 10
     * characters, so shorter input throws StringIndexOutOfBoundsException. A birthday after the
     * current time throws IllegalArgumentException, which escapes because only ParseException is
     * caught. A parse failure returns 0, and a negative result is clamped to 0.
     */
    private int getAgeByBirthday(String birthString) {
        Calendar registerDay = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int age = 0;
        try {
            Date birthDay = simpleDateFormat.parse(birthString.substring(0, 10));
            if (registerDay.before(birthDay)) {
                throw new IllegalArgumentException("The birthDay is before Now. It's unbelievable!");
            }
            int yearNow = registerDay.get(Calendar.YEAR);// 当前年份
            int monthNow = registerDay.get(Calendar.MONTH) + 1;// 当前月份
            int dayOfMonthNow = registerDay.get(Calendar.DAY_OF_MONTH);// 当前日期
            registerDay.setTime(birthDay);
            int yearBirth = registerDay.get(Calendar.YEAR);
            int monthBirth = registerDay.get(Calendar.MONTH) + 1;
            int dayOfMonthBirth = registerDay.get(Calendar.DAY_OF_MONTH);
            // The year difference is reduced by one when this year's birthday has not yet come.
            // For example, a 30-year difference, birth in month 5 day 20, and today month 5 day 10
            // gives 29. A later month keeps 30, and an earlier month gives 29.
            age = yearNow - yearBirth;
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    // monthNow==monthBirth
                    if (dayOfMonthNow < dayOfMonthBirth) {
                        age--;
                    }
                } else {
                    age--;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age < 0 ? 0 : age;
    }

    /**
     * Applies loaded data to the views. The person branch shows the "not activated" label only
     * when the profile type is not 1 and getActived() is 0. It then refills the details and checks
     * whether the address wraps. The UserInfo branch writes sex: 0 and 1 get labels, other values
     * leave the text unchanged, and the birthday is cleared.
     */
    private void setDetail(int what) {
        switch (what) {
            case HELPERINFO_TYPE:
            case PERSONINFO_TYPE:
                if (person != null) {
                    if (personInfo.getType() == 1) {
                        tv_mine_activation.setVisibility(View.GONE);
                    } else if (person.getActived() == 0) {
                        tv_mine_activation.setVisibility(View.VISIBLE);
                    } else {
                        tv_mine_activation.setVisibility(View.GONE);
                    }
                    setPersonInfo();
                    //地址内容大于一行时
                    IsOverOneLine(textContentAddress);
                }
                break;
            case USERINFO_TYPE:// 非自己组织成员
                if (userInfo != null) {
                    int sex = userInfo.getSex();
                    if (sex == 0) {
                        text_content_sex.setText("女");
                    } else if (sex == 1) {
                        text_content_sex.setText("男");
                    }

                    text_content_birthday.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * All worker and callback results end up here on the UI thread, keyed by message.what.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            // Can arrive twice: once from the local lookup and again after the server reply in
            // getPersonInfo. Each arrival for a non -1 type starts getOrgMembers again and
            // refreshes the details.
            case GETPERSON_SUCCESS:// / 好友详情
                if (personInfo.getType() != -1) {
                    getOrgMembers();
                }
                setDetail(PERSONINFO_TYPE);
                break;
            // Applied only for type -1 screens, the only ones that load UserInfo through initData.
            case GET_USERINFO_SUCCESS:// 非自己组织成员
                if (personInfo.getType() == -1) {
                    setDetail(USERINFO_TYPE);
                }
                break;
            case GET_HELPINFO_SUCCESS:
                initButtons(7);
                setDetail(HELPERINFO_TYPE);
                break;
            // A missing key reads as -1. Only positive codes rebuild the buttons, and the stored
            // relationType then drives the analytics event names.
            case REFRESH_BUTTONS:
                relationType = msg.getData().getInt("relationType", -1);
                if (relationType > 0) {
                    initButtons(relationType);
                }
                break;
            case SEND_IQ_SUCCESS:
                dismissProgressDialog();
                loadOkProgressDialog("请求成功");
                int action = msg.getData().getInt("action", -1);
                // Only a successful delete (action 3) closes the screen, with the back-style slide
                // animation.
                if (action == 3) {
                    finish();
                    CommonUtils.overrideSlideLeft(mContext);
                }
                break;
            case SEND_IQ_FAILURE:
                dismissProgressDialog();
                mToast.show(msg.getData().getString("resultinfo", ""));
                int action2 = msg.getData().getInt("action", -1);
                // Only a failed friend request (action 1) re-enables and relabels the add button.
                // Invite and delete failures just show the returned text.
                if (action2 == 1) {// 发送好友邀请
                    ll_addfriend.setEnabled(true);
                    tv_addfriend.setText(R.string.addfriend);
                }
                break;

            // Offers to open the account switcher so the user can choose a default consumption
            // account. Cancel does nothing.
            case SMS_FAIL_NOT_SETTING:
                DialogUtil.showCommonDialog("你尚未选择默认消费账号", "去设置", "取消", mContext,
                        new DialogUtil.SureCancelCallback() {
                            @Override
                            public void sure() {
                                Intent intent = new Intent();
                                intent.setClass(mContext, SwitchPhoneAccountActivity.class);
                                mContext.startActivity(intent);
                                CommonUtils.overrideSlideIn(mContext);
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                break;
            case CLICK_TOSMS_SUCCESS:
                if (relationType == 3) {
                    // 陌生人
                    MobclickAgent.onEvent(mContext, "PhoneBookProfileNotFriendSms");
                } else if (relationType == 4) {
                    // 陌生人
                    MobclickAgent.onEvent(mContext, "PhoneBookProfileNotUmaiSms");
                }
                // Closes open chat, group-setting and notice screens before starting a new
                // ChatActivity, so only one chat stack remains. "type_chat" 3 is the value used
                // for SMS, against 0 for ordinary messages.
                MainApplication.finishChatActivities();
                MainApplication.finishGroupSettingActivities();
                MainApplication.finishDetailsNoticeActivities();
                MainApplication.finishNoticeShowActivities();
                MainApplication.finishNoticePersonReadActivities();
                Intent intent = new Intent();
                intent.putExtra("type_chat", 3);
                intent.putExtra("chat_data", chatEntity);
                intent.setClass(mContext, ChatActivity.class);
                startActivity(intent);
                finish();
                CommonUtils.overrideSlideIn(mContext);
                MobclickAgent.onEvent(mContext, "PersonProfileSms");
                break;
            // "Sure" opens the account switcher. "Cancel" opens the account page and finishes the
            // current activity.
            case SMS_FAIL_LACK_OF_MONEY:
                DialogUtil.showCommonDialog("当前消费账户余额为0，无法发短信", "设置", "充值", mContext,
                        new DialogUtil.SureCancelCallback() {
                            @Override
                            public void sure() {
                                Intent intent = new Intent();
                                intent.setClass(mContext, SwitchPhoneAccountActivity.class);
                                mContext.startActivity(intent);
                                CommonUtils.overrideSlideIn(mContext);
                            }

                            @Override
                            public void cancel() {
                                Intent intent = new Intent();
                                intent.setClass(mContext, MyAccountActivity.class);
                                mContext.startActivity(intent);
                                mContext.finish();
                                CommonUtils.overrideSlideIn(mContext);
                            }
                        });
                break;
            case SMS_FAIL_NOT_UNKNOW:
                Toast.makeText(mContext, "服务器内部错误", Toast.LENGTH_SHORT).show();
                break;
            // Opens the device's own messaging app with an empty "smsto:" recipient and the
            // mms-sms MIME type, under request code 1002.
            case SMS_LOCTION:
                Uri uri = Uri.parse("smsto:");
                Intent intentSms = new Intent(Intent.ACTION_VIEW, uri);
                intentSms.setType("vnd.android-dir/mms-sms");
                startActivityForResult(intentSms, 1002);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case GETORGINFOS_SUCCESS:
                // Takes orgLock so a running getOrgMembers cannot change orgInfos while it is
                // replaced and read here.
                synchronized (orgLock) {
                    orgInfos = (ArrayList<OrgInfo>) msg.obj;
                    // Type 1 profiles show a department label instead of the list. The chain is
                    // the member row in the first organisation, then that member's department
                    // links, then the first department's name. A missing step leaves the label
                    // hidden.
                    if (personInfo.getType() == 1 && orgInfos.size() > 0) {
                        try {
                            OrgMember orgMember = OrgMemberDaoImp
                                    .getInstance(this)
                                    .getOrgMembByprifileIDOid(
                                            String.valueOf(personInfo.getProfileId()),
                                            orgInfos.get(0).getOrgId());
                            if (orgMember != null) {
                                orgMembDepts = OrgMembDeptDaoImp
                                        .getInstance(this).getOrgMembDepts(
                                                String.valueOf(orgMember
                                                        .getMemberId()),
                                                String.valueOf(orgMember
                                                        .getOrgId()));
                            }
                            if (orgMembDepts != null && orgMembDepts.size() > 0) {
                                departmentInfo = DepartmentInfoDaoImp
                                        .getInstance(this).getDeptInfo(
                                                orgInfos.get(0).getOrgId(),
                                                String.valueOf(orgMembDepts.get(0).getDepartmentId()));
                            }
                            if (departmentInfo != null) {
                                myself_info_class.setVisibility(View.VISIBLE);
                                myself_info_class.setText(departmentInfo.getDepartmentName());
                            }
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Other types copy the list into orgInfoList. The adapter is created on
                        // first arrival and only refreshed afterwards, which also picks up a
                        // type_self computed since creation.
                        orgInfoList.clear();
                        orgInfoList.addAll(orgInfos);
                        if (adapter == null) {
                            adapter = new OrganDetailsAdapter(this, orgInfoList, String.valueOf(personInfo.getProfileId()), type_self);
                            listview_organ_details.setAdapter(adapter);
                        } else {
                            adapter.setType_self(type_self);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Left alignment for text that wraps past one line.
            case LINE_COUNTOVER_ONE://行数大于一行
                ((TextView) msg.obj).setGravity(Gravity.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the buttons the same way initData does: the fixed set 6 for type 1, otherwise the
     * relation found by queryRelation, delivered through REFRESH_BUTTONS.
     */
    private void initButtonsByperson() {
        if (personInfo.getType() == 1) {
            initButtons(6);
        } else {
            queryRelation(new QueryRelationListener() {
                @Override
                public void onResult(int relation) {
                    Message message = new Message();
                    message.what = REFRESH_BUTTONS;
                    Bundle bundle = new Bundle();
                    bundle.putInt("relationType", relation);
                    message.setData(bundle);
                    mBaseHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Adds the slide-left exit animation to the base class's left-button handling.
     */
    @Override
    protected void HandleLeftNavBtn() {
        super.HandleLeftNavBtn();
        CommonUtils.overrideSlideLeft(mContext);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press acts. Repeats from holding the key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            HandleLeftNavBtn();
        }
        // Returns false for every key, including back after HandleLeftNavBtn has run.
        return false;
    }

    /**
     * Asks the server for the given organisations. A non-empty reply is stored in the local org
     * table, sorted with OrgInfoSorter, and posted as GETORGINFOS_SUCCESS. A failed or empty reply
     * posts nothing. orgInfos is assigned on the callback thread.
     */
    public void getOrgByorgIdList(List<String> orgIds, String personJid) {
        InteractService.getOrg(orgIds, personJid, new InteractService.OnInteractListener() {

            @Override
            public void onResult(boolean state, Object response) {
                if (state && response instanceof OrgResponse) {
                    OrgResponse item = (OrgResponse) response;
                    orgInfos = (ArrayList<OrgInfo>) item.getOrgInfos();
                    if (orgInfos != null && orgInfos.size() > 0) {
                        try {
                            // The database write is kept separate from the display. If it throws
                            // an account exception, the list is still sorted and shown.
                            OrgInfoDaoImp.getInstance(mContext).updateWithId(orgInfos, null, null);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }
                        OrgInfoSorter.sortOrgInfos(orgInfos);
                        Message message = new Message();
                        message.what = GETORGINFOS_SUCCESS;
                        message.obj = orgInfos;
                        mBaseHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Collects the person's organisations on a worker thread, holding orgLock throughout.
     * Organisations that CommonUtils.isInOrg accepts go into orgInfos and are posted for display.
     * The rest go into orgInfos_friend and are deleted from the local org table. Nothing is posted
     * when the person has no memberships.
     */
    public void getOrgMembers() {
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (orgLock) {
                    try {
                        orgMembers = OrgMemberDaoImp.getInstance(mContext).getOrgMembsByJid(String.valueOf(personInfo.getJid()));
                        if (orgMembers != null) {
                            // For each of the person's organisations, the current user's own
                            // membership row there is added to orgMembers_self. These rows feed
                            // type_self.
                            for (OrgMember om : orgMembers) {
                                OrgMember organizational = OrgMemberDaoImp.getInstance(mContext).getOrgMembByJidOid(String.valueOf(GeneralManager.getUserJid())
                                        , String.valueOf(om.getOrgId()));
                                if (organizational != null) {
                                    orgMembers_self.add(organizational);
                                }
                            }
                        }
                        if (orgMembers != null && orgMembers.size() > 0) {
                            List<String> orgIds = new ArrayList<String>();
                            for (int i = 0; i < orgMembers.size(); i++) {
                                OrgInfo orgInfo2 = OrgInfoDaoImp.getInstance(mContext).getOrgInfoById(orgMembers.get(i).getOrgId() + "");
                                if (orgIds != null && !orgIds.contains(orgMembers.get(i).getOrgId())) {
                                    orgIds.add(orgMembers.get(i).getOrgId() + "");
                                }
                                // An organisation is added only once across both lists, and those
                                // that fail isInOrg are logged and kept in orgInfos_friend.
                                if (orgInfo2 != null && !orgInfos_friend.contains(orgInfo2) && !orgInfos.contains(orgInfo2)) {
                                    if (CommonUtils.isInOrg(orgInfo2, mContext)) {
                                        orgInfos.add(orgInfo2);
                                    } else {
                                        LogUtil.info("detailsdev", "组织名称 == " + orgInfo2.getName() + ")(组织ID ==" + orgInfo2.getOrgId() + ")(orgInfos_friend包含 ==" + orgInfos_friend.contains(orgInfo2));
                                        orgInfos_friend.add(orgInfo2);
                                    }
                                }
                            }
                            // Each label is the highest-priority role among its member list, as
                            // CommonUtils.getHighestPriorityName decides.
                            type_other = CommonUtils.getHighestPriorityName(orgMembers);
                            type_self = CommonUtils.getHighestPriorityName(orgMembers_self);
                            //删除重复的组织数据
                            OrgInfoDaoImp.getInstance(mContext).deleteOrgInfosById(orgInfos_friend);
                            // Sorted before posting so the adapter shows them in OrgInfoSorter
                            // order.
                            if (orgInfos != null) {
                                OrgInfoSorter.sortOrgInfos(orgInfos);
                                Message message = new Message();
                                message.what = GETORGINFOS_SUCCESS;
                                message.obj = orgInfos;
                                mBaseHandler.sendMessage(message);
                            }
                        }
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads the full profile in two stages. First the local row by profileId. If none is found a
     * loading dialog is shown, otherwise GETPERSON_SUCCESS is posted at once. Then, in the finally
     * block so it runs on every path, the server is queried. The "sec.y" jid uses getHelperInfo
     * and posts GET_HELPINFO_SUCCESS. Others use getPersonInfo, update the local friend and
     * contact rows, and post GETPERSON_SUCCESS again.
     */
    public void getPersonInfo() {

        try {
            person = PersonInfoDaoImp.getInstance(mContext)
                    .getPersonInfoByprofileId(String.valueOf(personInfo.getProfileId()));
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        } finally {
            if (person == null) {
                loadProgressDialog("加载中...");
            } else {
                mBaseHandler.sendEmptyMessage(GETPERSON_SUCCESS);
            }
            try {
                // Any exception while issuing the server request is caught below, and the loading
                // dialog is dismissed so it cannot stay open.
                if ("sec.y".equals(personInfo.getJid())) {
                    InteractService.getHelperInfo(new InteractService.OnInteractListener() {

                        @Override
                        public void onResult(boolean state, Object response) {
                            dismissProgressDialog();
                            if (state && response != null) {// 助手
                                person = (PersonInfo) response;
                                mBaseHandler.sendEmptyMessage(GET_HELPINFO_SUCCESS);
                            }
                        }
                    }, mContext);
                } else {
                    InteractService.getPersonInfo(GeneralManager.getUserJid(),
                            String.valueOf(personInfo.getProfileId()),
                            GeneralManager.getServiceGroup(),
                            new InteractService.OnInteractListener() {

                                @Override
                                public void onResult(boolean state, Object response) {
                                    // The dialog is dismissed before the result is checked, so a
                                    // failed reply also clears it.
                                    dismissProgressDialog();
                                    if (state && response != null) {
                                        PersonInfoResponse personResponse = (PersonInfoResponse) response;
                                        List<PersonInfo> personList1 = personResponse.getModifyPersonInfos();
                                        List<PersonInfo> personList2 = personResponse.getNewOrgPersonInfos();
                                        // An entry in the new-organization list wins over one in
                                        // the modified list. Only the modified case is broadcast
                                        // on "com.alverio.torvodex.org_memb_sum_change", with the whole
                                        // list under "modify".
                                        if (personList2 != null && personList2.size() > 0) {
                                            person = personList2.get(0);
                                        } else if (personList1 != null && personList1.size() > 0) {
                                            person = personList1.get(0);
                                            Intent intent = new Intent("com.alverio.torvodex.org_memb_sum_change");
                                            ArrayList<PersonInfo> personList = new ArrayList<PersonInfo>();
                                            personList.addAll(personList1);
                                            intent.putExtra("modify", personList);
                                            mContext.sendBroadcast(intent);
                                        }
                                        // For a type -1 screen the fetched profile is given type
                                        // -1 as well, matching what was passed in.
                                        if (personInfo.getType() == -1) {
                                            person.setType(-1);
                                        }
                                        // person may still hold the local row when the reply's
                                        // lists are empty. In that case the local data is written
                                        // back to the friend and contact tables and the screen
                                        // refreshes again.
                                        if (person != null) {
                                            //更新其他数据库信息 好友 通讯录
                                            updateOtherDb(person);
                                            mBaseHandler.sendEmptyMessage(GETPERSON_SUCCESS);
                                        }
                                    }
                                }
                            }, mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
    }

    /**
     * Type -1 path. A local UserInfo row posts GET_USERINFO_SUCCESS at once. Otherwise the member
     * info is fetched from the server, built into a new UserInfo, stored with addUserInfo, and
     * posted the same way. As in getPersonInfo, a new-person entry wins over a modified one.
     */
    public void getUserInfo() {
        try {
            userInfo = UserInfoDaoImp.getInstance(mContext).getUserInfoByProfileId(String.valueOf(personInfo.getProfileId()));
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        } finally {
            if (userInfo != null) {
                mBaseHandler.sendEmptyMessage(GET_USERINFO_SUCCESS);
            } else {
                try {
                    InteractService.getOrgMembInfo_chat(GeneralManager.getUserJid(),
                            GeneralManager.getServiceName(), String.valueOf(personInfo.getProfileId()),

                            new InteractService.OnInteractListener() {

                                @Override
                                public void onResult(boolean state, Object response) {
                                    dismissProgressDialog();
                                    if (state && response != null) {
                                        OrgMembResponse personResponse = (OrgMembResponse) response;
                                        List<PersonInfo> personList1 = personResponse.getModifyPersonInfos();
                                        List<PersonInfo> personList2 = personResponse.getNewPersonInfos();
                                        if (personList2 != null && personList2.size() > 0) {
                                            person = personList2.get(0);
                                        } else if (personList1 != null && personList1.size() > 0) {
                                            person = personList1.get(0);
                                        }
                                        if (personInfo.getType() == -1 && userInfo != null) {
                                            userInfo.setType(-1);
                                        }
                                        if (person != null) {
                                            //更新其他数据库信息 好友 通讯录
                                            updateOtherDb(person);
                                            UserInfo user = new UserInfo();
                                            user.setName(person.getName());
                                            user.setJid(person.getJid());
                                            user.setProfileId(person.getProfileId());
                                            user.setAvatar(person.getHeadIconUrl());
                                            user.setPhoneNum(person.getMobile());
                                            // When reached from initData the passed type is -1, so
                                            // the stored row gets type -1. For other callers it
                                            // takes the fetched person's type.
                                            user.setType(personInfo.getType() != -1 ? person.getType() : -1);
                                            user.setSex(person.getSex());
                                            try {
                                                UserInfoDaoImp.getInstance(mContext).addUserInfo(user);
                                            } catch (UnloginException e) {
                                                e.printStackTrace();
                                            } catch (AccountException e) {
                                                e.printStackTrace();
                                            }
                                            // userInfo is set even if the database insert threw,
                                            // so the screen still shows the fetched data.
                                            userInfo = user;
                                            mBaseHandler.sendEmptyMessage(GET_USERINFO_SUCCESS);
                                        }
                                    }
                                }
                            }, mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }
        }
    }

    /**
     * The check is posted to the view so getLineCount is read after layout, when it reflects the
     * wrapped text. More than one line posts LINE_COUNTOVER_ONE, which left-aligns the view.
     */
    public void IsOverOneLine(final TextView textView) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (textView.getLineCount() > 1) {
                    Message message = new Message();
                    message.what = LINE_COUNTOVER_ONE;
                    message.obj = textView;
                    mBaseHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Starts analytics page and session tracking. onPause ends both with the same page name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DetailsActivity");
        MobclickAgent.onResume(mContext);
    }

    /**
     * Ends the page and session tracking that onResume started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DetailsActivity");
        MobclickAgent.onPause(mContext);
    }

    /**
     * Handles the result of the CALL_PHONE request made by the call button under code 805. If
     * granted, the call goes ahead with person. Otherwise a missing-permission dialog is shown.
     * All other request codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 805) {
            // 语音通话
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                torvodexCall(person);
            } else {
                showMissingPermissionDialog("缺少电话权限", false);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Receives the relation code from queryRelation: 1 friend, 2 same organisation, 3 phone-book
     * contact, 5 none found, 9 meeting relation. It may be called on a background thread, so
     * implementations here only post REFRESH_BUTTONS.
     */
    interface QueryRelationListener {
        void onResult(int relation);
    }
}
