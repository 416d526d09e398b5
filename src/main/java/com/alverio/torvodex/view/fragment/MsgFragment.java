/*
 * Shows the conversation list: notices, system messages and chat conversations merged into one
 * list, pinned rows first and the rest by last message time. On each resume a full reload runs on
 * ThreadPools.executor (loadLocalData via baseRunable), builds and sorts the rows, and hands them
 * to the static handler as HANDLER_INIT_DATA_FINISH, which copies them into chatentities, the list
 * the adapter draws. Broadcast receivers feed person, user, friend, group, message, notice,
 * system-message and MoosSchoolInfo changes into the process methods, which copy the pending or
 * shown rows, edit the copy and queue it through refreshUI(list). These paths share chatentities,
 * postedRows and topChatIDList under lock, and initData must have created the handler before any
 * message can be delivered. Pins are kept in preferences as conversation id mapped to pin time.
 */
package com.alverio.torvodex.view.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.receiver.ChatMsgNoticeReceiver;
import com.alverio.torvodex.receiver.FriendBeanNoticeReceiver;
import com.alverio.torvodex.receiver.GrpInfoNoticeReceiver;
import com.alverio.torvodex.receiver.MoosChangeReceiver;
import com.alverio.torvodex.receiver.PersInfoNoticeReceiver;
import com.alverio.torvodex.receiver.ReliableNoticeReceiver;
import com.alverio.torvodex.receiver.SystemMsgReceiver;
import com.alverio.torvodex.receiver.UserInfoNoticeReceiver;
import com.alverio.torvodex.service.ContacterSyncService;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.PersonInfoLoader;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.meeting.MeetingSessionHelper;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ContactLoader;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.DateUtil;
import com.alverio.torvodex.util.permission.PermissionsChecker;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.util.DensityUtil;
import com.alverio.torvodex.view.activity.AddContactsActivity;
import com.alverio.torvodex.view.activity.AuthLoginActivity;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.activity.ChatVoiceToStudentActivity;
import com.alverio.torvodex.view.activity.CreateNoticeActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.ReliableNoticeActivity;
import com.alverio.torvodex.view.activity.SearchAllActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.activity.WatchSysMsgActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;
import com.alverio.torvodex.view.activity.dial.DialActivity;
import com.alverio.torvodex.view.activity.video.DetailActivity;
import com.alverio.torvodex.view.activity.video.RecordActivity;
import com.alverio.torvodex.view.activity.video.SelectActivity;
import com.alverio.torvodex.view.activity.workline.WorklineEditOrSendActivity;
import com.alverio.torvodex.view.adapter.MsgFragmentAdapter;
import com.alverio.torvodex.view.dialog.CreateMultiChatDialog;
import com.alverio.torvodex.view.view.ListViewCompat;
import com.alverio.torvodex.view.view.OptionPopWindow;
import com.alverio.torvodex.view.view.SlideView;
import com.alverio.torvodex.view.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.torvodex.common.httpmodule.HttpModuleManager;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosSchoolInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.SystemMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.UserInfoDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.VedioMeetMsg;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistoryNoticeResponse;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Fragment that owns the conversation list, its swipe-row actions and the plus-button popup menu.
 * It registers itself as the list's click, scroll and pull-refresh listener and passes itself to
 * the adapter as click and slide listener, so row taps, scrolling, swipe state and the row buttons
 * all come back to this class.
 */
public class MsgFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        SlideView.OnSlideListener, XListView.IXListViewListener {
    /**
     * Pin flags written onto a ChatEntity with setTop: TOP_ON when its conversation id is found in
     * topChatIDList during a sort or when the row is pinned from the swipe menu, TOP_CANCEL when
     * the pin is removed from the swipe menu.
     */
    public static int TOP_ON = 1;
    public static int TOP_CANCEL = 0;
    // 创建班级和开通校讯的页面地址
    public static final String CREATE_CLASS = HttpModuleManager.getInstance().getConfig().getBaseUrl() + "/Moos/mobile/moosNew/MoosC/index.html#/createclass";
    /**
     * Both H5 addresses are built once, when the class loads, from the configured base URL.
     * onClick passes them through CommonUtils.toHttps before opening WebPageActivity: OPEN_MOOS
     * for the create_moos menu item and CREATE_CLASS for the create_class menu item.
     */
    public static final String OPEN_MOOS = HttpModuleManager.getInstance().getConfig().getBaseUrl() + "/Moos/mobile/moosNew/MoosC/index.html#/leadstep";
    /**
     * Request code for the QR scan screen; it is used both by the menu click and by the
     * camera-permission callback, so a scan started either way returns with the same code.
     */
    private final int BARCODE_REQUST = 1;
    /**
     * Set in onResume when a saved list position above 0 exists, and reset there at once; it only
     * decides whether that saved position is restored on this resume.
     */
    public boolean isResumed = false;
    /**
     * Pinned conversations, each entry a single-entry map from conversation id to pin time in
     * milliseconds, kept newest pin first. It is re-read from the preference key chat_msg_top in
     * loadLocalData and written back by addAndSort and removeAndSort. orderChatEntities reads it
     * without a null check, so it must be set before any sort runs.
     */
    public List<Map<String, Long>> topChatIDList;
    /**
     * Static so other classes can send to it; initData replaces it each time a MsgFragment is
     * created, so it points at the most recently created instance. It runs on the Looper of the
     * thread that called initData.
     */
    public static Handler handler;
    /**
     * Becomes true after the first loadLocalData has built and sorted its list, whether or not a
     * handler was there to receive it.
     */
    public static boolean loadLocalData = false;
    /**
     * Declared as a char, but the handler switch compares it as the int 2; its message carries an
     * organization id String in obj.
     */
    public static final char RE_MSG_LIST_SUCESS = 2;
    public static final int HANDLER_CHANGE_READ = 225;
    public static final int HANDLER_LOGIN_STATE_CHANGE = 12;
    public static final int HANDLER_TV_LOGIN_STATUS = 13;
    public static final int CHANGE_RELATION = 226;
    /**
     * Message codes for the static handler's switch. Codes 1, 7, 12 and 13 end in break and only
     * rebind the adapter after the switch; every other listed code is handled inside its case and
     * returns there.
     */
    private static final int HANDLER_INIT_DATA_FINISH = 0;
    private static final int HANDLER_DATA_CHANGE_FINISH = 1;
    public static final int HANDLER_OTHER_DATA_FINISH = 3;
    public static final int HANDLER_NEXT_UNREAD = 4;
    public static final int HANDLER_CHANGE_BACKGROUND = 5;
    public static final int HANDLER_CLEAR_MSG_CACHE = 6;
    public static final int HANDLER_NET_STATE_CHANGE = 7;
    public static final int HANDLER_PULL_DATA = 8;
    public static final int HANDLER_CHAT_SYNC = 9;
    public static final int HANDLER_CHAT_SYNC_DEL = 10;
    public static final int HANDLER_SYNC_PHONE_CONTACT = 11;
    public static final int HANDLER_CLEAR_UNREAD = 20;
    public static final int HANDLER_CLEAR_UNREAD2 = 21;
    public static final int HANDLER_CLEAR_SERVICEUNREAD = 22;
    /**
     * Draft text carried back from a chat screen. onResume copies it onto the shown row with the
     * same conversation id, and loadLocalData copies it onto the freshly loaded row and then
     * clears it once a matching row is found, so a reload applies it once.
     */
    public static ChatEntity chatEntityDraft;
    private Logger logger = Logger.getLogger(MsgFragment.class);
    private ChatInfoDaoImp chatInfoDaoImp;
    private ChatMsgDaoImp chatMsgDaoImp;
    private SystemMsgDaoImp systemMsgDaoImp;
    private ReliableNoticeDaoImp noticeDaoImp;
    private MsgFragmentAdapter msgFragmentAdapter;
    /**
     * Rows the adapter draws. The adapter is given this object once in onCreateView, so updates
     * clear and refill it instead of assigning a new list; a newly assigned list would not be seen
     * by the adapter.
     */
    private List<ChatEntity> chatentities;
    /**
     * Scroll state written by onScroll and read by displayNextUnread; currentFirst starts at 1 and
     * is set back to 1 whenever the jump to the next unread row wraps around.
     */
    private int currentFirst = 1;
    private int visibleItemCount = 0;
    private int totalCount = 0;
    private ListViewCompat listView;
    private TextView backGroundView;
    private OptionPopWindow optionPopWindow;
    /**
     * The row whose swipe menu is currently open, tracked by onSlide so that starting to slide
     * another row closes this one, and closed by the delete dialog's buttons.
     */
    private SlideView mLastSlideViewOn;
    private ImageView activity_main_msg_count;
    /**
     * One receiver per broadcast action. registerReceivers creates each only while its field is
     * null and unregisterReceivers nulls the field, so every register/unregister cycle gets fresh
     * instances.
     */
    private BroadcastReceiver personInfoReceiver;
    private BroadcastReceiver userInfoReceiver;
    private BroadcastReceiver friendBeanReceiver;
    private BroadcastReceiver chatMsgReceiver;
    private BroadcastReceiver groupInfoReceiver;
    private BroadcastReceiver noticeReceiver;
    private BroadcastReceiver sysMsgReceiver;
    private BroadcastReceiver moosInfoReceiver;

    /**
     * Guards chatentities, postedRows and the working lists between the background reload, the
     * receiver process methods, the handler's HANDLER_INIT_DATA_FINISH case and the runnables
     * queued by refreshUI(list).
     */
    private Object lock = new Object();

    /** The rows last handed to refreshUI(list) and not shown yet; the next process method builds on them. */
    private List<ChatEntity> postedRows;

    /**
     * Continues actions that waited for a runtime permission: request 812 is the camera request
     * made by the QR scan menu item and opens the scanner on success, request 802 starts the
     * phone-book read. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 802:
                // An empty grantResults array means the request was interrupted, so nothing starts
                // in that case; only the first entry is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    readContacts();
                }
                break;

            case 812:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, BARCODE_REQUST);
                    CommonUtils.overrideSlideIn(mContext);
                } else {
                    showMissingPermissionDialog("缺少相机权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 启动通讯录读取线程
    private void readContacts() {
        // Looper.prepare gives this thread its own Looper. Looper.loop does not return until
        // that Looper is quit once the read is done, so the second log line and super.run wait
        // until then.
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void run() {
                LogUtil.log("contactload", "读取前");
                //加载通讯录好友
                Looper.prepare();
                // The phone book is read only while this first-run preference is true; it defaults
                // to true, so a missing key counts as the first run. Nothing in this class sets it
                // to false.
                boolean firstrun = PrefsUtil.getBoolean(mContext, "jkey_frist_login_app", true, "star_prefsname");
                if (firstrun) {
                    LogUtil.log("contactload", "第一次读取");
                     /*读取手机通讯录联系人*/
                    ContactLoader.loadPhoneContacts(mContext, new ContactLoader.OnContactsLoadedListener() {
                        @Override
                        public void onContactsLoaded(List<com.torvodex.umtv.simplexmpp.db.account.PhoneContact> contactBeans) {
                        }
                    });
                }
                // The quit runnable is queued behind anything loadPhoneContacts already posted
                // without delay to this thread's Looper, so those messages are handled before the
                // loop ends.
                final Looper looper = Looper.myLooper();
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        looper.quit();
                    }
                });
                Looper.loop();
                LogUtil.log("contactload", "读取后");
                super.run();
            }
        };
        // Runs on its own thread rather than the shared executor; while Looper.loop runs, this
        // thread stays busy until the quit runnable is handled.
        new Thread(task).start();
    }

    /**
     * Builds the list view and binds the adapter to chatentities; the field outlives the view, so
     * rows from an earlier load are drawn as soon as the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        initBaseView(view);
        titleText.setText(R.string.message);
        showRightNavaBtn(R.drawable.bg_add_selector);
        showRightLeftNavaBtn(R.drawable.index_video_call);
        listView = (ListViewCompat) view.findViewById(R.id.fragment_msg_list);
        // Pull-to-refresh is enabled, but onRefresh only stops the indicator; loading more at the
        // bottom is switched off.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setMsg(true);
        backGroundView = (TextView) view.findViewById(R.id.fragment_msg_background);
        if (null == chatentities) {
            chatentities = new ArrayList<ChatEntity>();
        }

        if (null == topChatIDList) {
            topChatIDList = new ArrayList<Map<String, Long>>();
        }

        // The adapter gets this fragment as both click and slide listener, so the delete/pin/unpin
        // buttons reach onClick and the swipe state reaches onSlide.
        msgFragmentAdapter = new MsgFragmentAdapter(mContext, chatentities, this, this);
        listView.setAdapter(msgFragmentAdapter);
        activity_main_msg_count = (ImageView) view.findViewById(R.id.activity_main_msg_count);
        // The red dot on the plus button stays visible until HandleRightNavBtn stores dot_msg_more
        // as true.
        boolean hasRead = PrefsUtil.getBoolean(mContext, "dot_msg_more", false, "star_prefsname");
        if (!hasRead) {
            // 将小红点显示出来
            activity_main_msg_count.setVisibility(View.VISIBLE);
        }

        // One popup instance is reused for every open; its dismiss listener undoes the window
        // dimming applied by setBackGroundGray.
        optionPopWindow = new OptionPopWindow(mContext, this);
        optionPopWindow.setOnDismissListener(new poponDismissListener());

        PrefsUtil.getBoolean(mContext, "jkey_first_addmsg" + GeneralManager.getUserJid(), false, "star_prefsname");
        CommonUtils.refreshPresenceStates(mContext);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // HANDLER_TV_LOGIN_STATUS falls through to the adapter rebind after the handler switch;
        // the send is skipped while no handler exists yet.
        if (handler != null) {
            handler.sendEmptyMessage(HANDLER_TV_LOGIN_STATUS);
        }
    }

    /**
     * Each resume redraws the current rows, restores a scroll position saved when a conversation
     * was opened, and starts a full background reload whose result later replaces the rows shown
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (chatEntityDraft != null) {
            for (ChatEntity chatEntity : chatentities) {
                if (TextUtils.equals(chatEntity.getConversationType(), chatEntityDraft.getConversationId())) {
                    chatEntity.setDraft(chatEntityDraft.getDraft());
                    break;
                }
            }
        }

        MobclickAgent.onPageStart("MsgFragment");
        // Copies the draft onto the row with the same conversation id; the static draft is kept
        // here so the reload started below can apply it again to its fresh rows.
        if (chatEntityDraft != null) {
            for (ChatEntity chatEntity : chatentities) {
                if (TextUtils.equals(chatEntity.getConversationId(), chatEntityDraft.getConversationId())) {
                    chatEntity.setDraft(chatEntityDraft.getDraft());
                    break;
                }
            }
        }
        // 更新消息列表显示 ...

        if (msgFragmentAdapter != null && listView != null) {
            // Redraws the existing rows now, before the reload finishes, so returning from a chat
            // shows the list straight away.
            refreshUI();
            // 记住消息界面滚动的位置，每次从会话界面退出时起作用

            int position = PrefsUtil.getInt(mContext, "chatms_gposition", "star_prefsname");
            // onItemClick stores the first visible position under chatms_gposition; any positive
            // value marks a pending restore.
            if (position > 0) {
                isResumed = true;
            }

            if (isResumed) {
                isResumed = false;
                int position1 = PrefsUtil.getInt(mContext, "chatms_gposition", "star_prefsname");
                // Zeroed right after reading so the position is restored once, on the first resume
                // after the conversation was opened.
                PrefsUtil.putInt(mContext, "chatms_gposition", 0, "star_prefsname");
                int visibleRows = (MainApplication.screenHeight - DensityUtil.dp2px(130.0F)) / DensityUtil.dp2px(55.0F);
                // Positions 1 and 2 are read and cleared but not applied, so for them the list
                // stays where it is.
                if (position1 > 2) {
                    listView.setSelection(position1);
                }
            }
        }

        // The reload runs on ThreadPools.executor and holds lock for its whole run, so receiver
        // updates wait until its snapshot has been sent to the handler.
        ThreadPools.executor.execute(baseRunable);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page span that onResume opened under the same name.
        MobclickAgent.onPageEnd("MsgFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO singletons are fetched before initData so the handler and the reload have them.
        // If a getInstance call throws, initData is skipped and the static handler may be null or
        // still belong to an earlier instance.
        try {
            if (chatMsgDaoImp == null) {
                chatMsgDaoImp = ChatMsgDaoImp.getInstance(getActivity());
            }
            if (chatInfoDaoImp == null) {
                chatInfoDaoImp = ChatInfoDaoImp.getInstance(getActivity());
            }

            if (noticeDaoImp == null) {
                noticeDaoImp = ReliableNoticeDaoImp.getInstance(getActivity());
            }
            if (systemMsgDaoImp == null) {
                systemMsgDaoImp = SystemMsgDaoImp.getInstance(getActivity());
            }

            LogUtil.log("msgloadtime", "消息列表开始加载---------》");
            initData();

        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

        // Starts ContacterSyncService on each fragment creation; startService on an already
        // running service only delivers another start intent to it.
        mContext.startService(new Intent(mContext, ContacterSyncService.class));

        // The phone-book read is delayed by 3000 ms through the handler; the handler case then
        // starts readContacts, which moves the work to a new thread.
        if (handler != null) {
            //开始加载通讯录好友
            handler.sendEmptyMessageDelayed(HANDLER_SYNC_PHONE_CONTACT, 3000);
        }
    }

    /**
     * 初始化更新显示的 Handler
     */
    public void initData() {
        // Handler bound to the calling thread's Looper, the main thread when called from onCreate.
        // Cases that return true finish their own work; cases that break fall to the adapter
        // rebind after the switch.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) {
                    return true;
                }
                switch (msg.what) {

                    // Empties the rows and the in-memory pins without touching the stored pin
                    // preference, then shows the empty background and pushes an unread total of 0
                    // to IndexActivity.
                    case HANDLER_CLEAR_MSG_CACHE:
                        if (chatentities != null) {
                            chatentities.clear();
                        }
                        if (topChatIDList != null) {
                            topChatIDList.clear();
                        }
                        logger.info("xmmpplogin HANDLER_CLEAR_MSG_CACHE  刷新msgfragment 界面    ");
                        if (msgFragmentAdapter != null) {
                            msgFragmentAdapter.notifyDataSetChanged();
                        }
                        listView.setVisibility(View.GONE);
                        backGroundView.setVisibility(View.VISIBLE);
                        noticeUnreadChange();
                        return true;

                    // Result of the relation query started in onItemClick for a one-to-one chat:
                    // arg1 is the relation code and obj the row to open.
                    case CHANGE_RELATION:
                        int relation = msg.arg1;
                        ChatEntity targetEntity = (ChatEntity) msg.obj;
                        Intent intent = new Intent();
                        if (targetEntity != null) {
                            // Relations 0, 1, 2, 6 and 10 open the chat with type_chat 0; any
                            // other code opens it with type_chat 3. A null row opens nothing.
                            if (relation == 1 || relation == 2 || relation == 0
                                    || relation == 6 || relation == 10) {
                                // 会话消息 ...
                                intent.putExtra("type_chat", 0);
                                intent.putExtra("chat_data", targetEntity);
                                intent.setClass(mContext, ChatActivity.class);
                                startActivity(intent);
                            } else {
                                intent.putExtra("type_chat", 3);
                                intent.putExtra("chat_data", targetEntity);
                                intent.setClass(mContext, ChatActivity.class);
                                startActivity(intent);
                            }
                        }
                        return true;
                    case HANDLER_DATA_CHANGE_FINISH:

                        break;
                    // Result of loadLocalData: obj is the sorted list, which replaces the rows
                    // under lock. A null obj leaves the rows as they were but still updates the
                    // badge and the background.
                    case HANDLER_INIT_DATA_FINISH:
                        LogUtil.log("msgloadtime", "开始显示---------》");
                        dismissProgressDialog();
                        synchronized (lock) {
                            if (null != msg.obj) {
                                List<ChatEntity> chatEntities = (List<ChatEntity>) msg.obj;
                                if (null == MsgFragment.this.chatentities) {
                                    MsgFragment.this.chatentities = new ArrayList<ChatEntity>();
                                }
                                // clear and addAll keep the same list object the adapter holds;
                                // the redraw itself comes from the HANDLER_CHANGE_BACKGROUND
                                // message queued by changeBackGround below.
                                MsgFragment.this.chatentities.clear();
                                MsgFragment.this.chatentities.addAll(chatEntities);
                                if (listView != null) {
                                    listView.setVisibility(View.VISIBLE);
                                }
                            }

                            noticeUnreadChange();
                            changeBackGround();
                            LogUtil.log("msgloadtime", "显示结束---------》");
                        }
                        return true;

                    // Drops every row whose org id equals obj and removes each such row's pin from
                    // topChatIDList and from the stored preference, then redraws.
                    case RE_MSG_LIST_SUCESS:
                        if (null != msg.obj) {
                            String orgId = (String) msg.obj;
                            for (int i = 0; i < chatentities.size(); i++) {
                                ChatEntity chatEntity = chatentities.get(i);
                                if (TextUtils.equals(orgId, chatEntity.getOrgId())) {
                                    chatentities.remove(chatEntity);
                                    removeAndSort(chatEntity.getConversationId());
                                    // Stepping back keeps the next row from being skipped after a
                                    // removal: rows [A(org), B(org), C] remove A at i = 0, i
                                    // becomes -1, and the loop checks B at index 0.
                                    i--;
                                }
                            }
                            noticeUnreadChange();
                            changeBackGround();
                        }

                        logger.info("xmmpplogin RE_MSG_LIST_SUCESS  刷新msgfragment 界面    ");
                        if (msgFragmentAdapter != null) {
                            msgFragmentAdapter.notifyDataSetChanged();
                        }
                        return true;

                    case HANDLER_OTHER_DATA_FINISH:
                        return true;

                    // Scrolls to the next row with unread messages; the search rules are in
                    // displayNextUnread.
                    case HANDLER_NEXT_UNREAD:
                        displayNextUnread();
                        return true;

                    // Shows the empty-state text when there are no rows and the list otherwise,
                    // then redraws; any loading dialog is dismissed first.
                    case HANDLER_CHANGE_BACKGROUND:
                        dismissProgressDialog();
                        if (chatentities == null || chatentities.size() == 0) {
                            if (listView != null) {
                                listView.setVisibility(View.GONE);
                            }
                            if (backGroundView != null) {
                                backGroundView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (listView != null) {
                                listView.setVisibility(View.VISIBLE);
                            }
                            if (backGroundView != null) {
                                backGroundView.setVisibility(View.GONE);
                            }
                        }
                        logger.info("xmmpplogin HANDLER_CHANGE_BACKGROUND  刷新msgfragment 界面    ");
                        if (msgFragmentAdapter != null) {
                            msgFragmentAdapter.notifyDataSetChanged();
                        }
                        return true;

                    // Clears the unread count and the @-mention reminder of the row with obj's
                    // conversation id; service rows are skipped, since their count is reduced by
                    // HANDLER_CLEAR_SERVICEUNREAD instead.
                    case HANDLER_CLEAR_UNREAD:
                        if (null != chatentities && chatentities.size() != 0) {
                            if (msg.obj != null) {
                                ChatEntity chatEntity = (ChatEntity) msg.obj;
                                for (ChatEntity entity : chatentities) {
                                    if (TextUtils.equals(chatEntity.getConversationId(), entity
                                            .getConversationId()) && !TextUtils.equals(entity.getConversationType(), "service")) {
                                        entity.setUnReadCount(0);
                                        entity.setRemindContent(null);
                                        entity.setRemindFromName(null);
                                        entity.setRemindSequence(0);
                                        break;
                                    }
                                }
                                logger.info("xmmpplogin 清除未读条数标记  刷新msgfragment 界面    ");
                                if (msgFragmentAdapter != null) {
                                    msgFragmentAdapter.notifyDataSetChanged();
                                }
                                noticeUnreadChange();
                                changeBackGround();
                            }

                        }
                        return true;

                    // Resets the second unread counter of the row whose conversation id and type
                    // both match obj; the main count, the badge and the background are left alone.
                    case HANDLER_CLEAR_UNREAD2:
                        if (null != chatentities && chatentities.size() != 0) {
                            if (msg.obj != null) {
                                ChatEntity chatEntity = (ChatEntity) msg.obj;
                                for (ChatEntity entity : chatentities) {
                                    if (TextUtils.equals(chatEntity.getConversationId(), entity
                                            .getConversationId()) && TextUtils.equals(chatEntity.getConversationType(), entity.getConversationType())) {
                                        entity.setUnReadCount2(0);
                                        break;
                                    }
                                }
                                logger.info("xmmpplogin 清除备份的未读条数标志  刷新msgfragment 界面    ");
                                if (msgFragmentAdapter != null) {
                                    msgFragmentAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                        return true;
                    // obj is the number of service messages just read, subtracted from the first
                    // service row: a row with 5 unread and 3 read is left with 2.
                    case HANDLER_CLEAR_SERVICEUNREAD:
                        if (null != chatentities && chatentities.size() != 0) {
                            if (msg.obj != null) {
                                int readCount = (Integer) msg.obj;
                                for (ChatEntity entity : chatentities) {
                                    if (TextUtils.equals(entity.getConversationType(), "service")) {
                                        entity.setUnReadCount(entity.getUnReadCount() - readCount);
                                        break;
                                    }
                                }
                                logger.info("xmmpplogin HANDLER_CLEAR_SERVICEUNREAD  刷新msgfragment 界面    ");
                                if (msgFragmentAdapter != null) {
                                    msgFragmentAdapter.notifyDataSetChanged();
                                }
                                noticeUnreadChange();
                                changeBackGround();
                            }

                        }
                        return true;
                    // Reloads everything when obj is a HistoryNoticeResponse or a List; any other
                    // obj, null included, is ignored. This reload runs on the handler's own
                    // thread, not on the executor.
                    case HANDLER_CHAT_SYNC:
                        try {
                            if (msg.obj != null && (msg.obj instanceof HistoryNoticeResponse)) {
                                loadLocalData();
                            } else if (msg.obj != null && (msg.obj instanceof List)) {
                                loadLocalData();
                            }
                        } catch (AccountException e) {
                            e.printStackTrace();
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        }
                        return true;
                    // These codes change no rows; break leads to the adapter rebind below the
                    // switch.
                    case HANDLER_NET_STATE_CHANGE:
                    case HANDLER_LOGIN_STATE_CHANGE:
                    case HANDLER_TV_LOGIN_STATUS:
                        break;
                    // Reloads everything when obj is not null, on the handler's thread.
                    case HANDLER_CHAT_SYNC_DEL:
                        if (msg.obj != null) {
                            try {
                                loadLocalData();
                            } catch (AccountException e) {
                                e.printStackTrace();
                            } catch (UnloginException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;

                    // Arrives from onCreate after the 3000 ms delay.
                    case HANDLER_SYNC_PHONE_CONTACT:
                        LogUtil.log("contactload", "开始读取联系人");
                        readContacts();
                        return true;

                    // Unknown codes are consumed without any action.
                    default:
                        return true;
                }
                //刷新界面
                if (listView != null && msgFragmentAdapter != null) {
                    // Reached only by the codes that break (1, 7, 12 and 13); setting the adapter
                    // again rebuilds the visible rows before the data-changed notice.
                    listView.setAdapter(msgFragmentAdapter);
                }
                if (msgFragmentAdapter != null) {
                    msgFragmentAdapter.notifyDataSetChanged();
                }
                return true;

            }
        });
    }

    /**
     * Full reload task started from onResume; either DAO exception is printed and the shown rows
     * stay as they were.
     */
    BackgroundTask baseRunable = new BackgroundTask() {
        @Override
        public void run() {
            try {
                synchronized (lock) {
                    loadLocalData();
                }
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 从数据库加载通知、系统消息和会话消息，排序后交给界面显示
     *
     * @throws AccountException
     * @throws UnloginException
     */
    private void loadLocalData() throws AccountException, UnloginException {

        LogUtil.log("msgloadtime", "数据开始加载---------》");
        // Rows are collected as notices, then system messages, then chats; orderChatEntities
        // decides the final order, and because Collections.sort is stable this collection order
        // only matters for rows the sort treats as equal.
        List<ChatEntity> chatEntities = new ArrayList<ChatEntity>();
        // 查询消息总和
        if (null == chatMsgDaoImp) {
            chatMsgDaoImp = ChatMsgDaoImp.getInstance(getActivity());
        }
        List<ChatEntity> chatMsgs = chatMsgDaoImp.getSortMsg(mContext);

        // Applies the draft to the freshly loaded chat row with the same id and clears
        // chatEntityDraft, so later reloads do not apply it again.
        if (chatEntityDraft != null) {
            for (ChatEntity chatEntity : chatMsgs) {
                if (TextUtils.equals(chatEntity.getConversationId(), chatEntityDraft.getConversationId())) {
                    chatEntity.setDraft(chatEntityDraft.getDraft());
                    chatEntityDraft = null;
                    break;
                }
            }
        }
        // 为群聊会话加入多人会话室
        if (chatMsgs != null && chatMsgs.size() > 0) {
            for (int i = 0; i < chatMsgs.size(); i++) {
                // Service, meeting and moos rows are ruled out before their type string is parsed
                // as a Smack Message.Type; the remaining rows join their group chat room when the
                // type is groupchat.
                if (!TextUtils.equals(chatMsgs.get(i).getConversationType(), "service")
                        && !TextUtils.equals(chatMsgs.get(i).getConversationType(), "meeting")
                        && !TextUtils.equals(chatMsgs.get(i).getConversationType(), "moos")
                        && org.jivesoftware.smack.packet.Message.Type.groupchat.equals(org.jivesoftware.smack.packet.Message.Type.fromString(chatMsgs.get(i).getConversationType()))
                        ) {
                    //获取登录时创建的群聊管理器
                    GroupChatsManager groupChatsManager = GroupChatsManager
                            .getInstance(GeneralManager.getInstance()
                                    .getConnection(), MainApplication.getAppContext(), GeneralManager.getUserJid());
                    GroupChatsManager.addMultiChat(GeneralManager.getInstance()
                            .getConnection(), chatMsgs.get(i).getJid(), GeneralManager.getUserJid());
                }
            }
        }

        // 通知排序到消息中
        LogUtil.log("msgloadtime", "开始拉取通知---------》");
        // Id 0 is the same value processNotice passes to getSpecialMsgById when it refreshes the
        // notice row.
        List<ChatEntity> noticeMsgs = noticeDaoImp.getSortNotice(mContext, 0);

        LogUtil.log("msgloadtime", "拉取通知结束---------》");

        List<ChatEntity> sysMsgs = systemMsgDaoImp.getSortSysMsg(mContext);

        LogUtil.log("msgloadtime", "拉取系统消息结束---------》");

        if (noticeMsgs != null) {
            chatEntities.addAll(noticeMsgs);
        }

        if (sysMsgs != null) {
            chatEntities.addAll(sysMsgs);
        }

        if (chatMsgs != null) {
            chatEntities.addAll(chatMsgs);
        }

        // Pins are re-read from preferences on every reload, replacing the in-memory list before
        // the sort uses it.
        topChatIDList = PrefsUtil.getListMap(mContext, "chat_msg_top", "str_list_map_data");

        LogUtil.log("msgloadtime", "置顶时间结束---------》");

        orderChatEntities(chatEntities);

        LogUtil.log("msgloadtime", "排序结束---------》");

        // chatEntities is never null here, so the list goes to the handler whenever one exists;
        // the handler then fills the shown rows on its own thread.
        if (chatEntities != null && handler != null) {
            Message msg = new Message();
            msg.what = HANDLER_INIT_DATA_FINISH;
            msg.obj = chatEntities;
            handler.sendMessage(msg);
        } else {
            changeBackGround();
        }
        loadLocalData = true;
    }

    /**
     * Sorts the pin maps newest pin time first, used after a pin is removed; a null or empty list
     * is left as it is.
     */
    private void orderChatTopIDList(List<Map<String, Long>> chatMsgIds) {
        if (null == chatMsgIds || chatMsgIds.size() == 0) {
            return;
        }

        Collections.sort(chatMsgIds, new Comparator<Map<String, Long>>() {

            @Override
            public int compare(Map<String, Long> oldguy,
                               Map<String, Long> newguy) {

                long newTime = 0;
                long oldTime = 0;
                Collection<Long> oldGuyChatMsgIDObj = oldguy.values();
                List<Long> oldGuyChatMsgIDList = new ArrayList<Long>(oldGuyChatMsgIDObj);
                // Keeps the last value of the map; each map built by addAndSort holds exactly one
                // entry, so that value is its pin time.
                for (long chatMsgID : oldGuyChatMsgIDList) {
                    oldTime = chatMsgID;
                }

                Collection<Long> newGuyChatMsgIDObj = newguy.values();
                List<Long> newGuyChatMsgIDList = new ArrayList<Long>(newGuyChatMsgIDObj);
                for (long chatMsgID : newGuyChatMsgIDList) {
                    newTime = chatMsgID;
                }

                // Positive when the second map was pinned later, so it sorts ahead: pins {a:100}
                // and {b:200} compare as 200 - 100 > 0, giving the order b, a. Equal times return
                // -1.
                if ((newTime - oldTime) > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * 按最后消息时间排序，置顶的会话排在最前面
     */
    private void orderChatEntities(List<ChatEntity> chatEntities) {
        // Null or empty input returns at once; otherwise topChatIDList must not be null.
        if (null == chatEntities || chatEntities.size() == 0) {
            return;
        }
        Collections.sort(chatEntities, new Comparator<ChatEntity>() {
            @Override
            public int compare(ChatEntity older, ChatEntity newer) {

                // Rows with message type 14 go ahead of all others; two type-14 rows fall through
                // to the time comparison.
                if (older.getMsgType() == 14 &&
                        newer.getMsgType() == 14) {

                } else {
                    if (older.getMsgType() == 14) {
                        return -1;
                    } else if (newer.getMsgType() == 14) {
                        return 1;
                    }
                }

                // Newest first: when the first row's last time is earlier than the second's,
                // compareTo returns a positive value and the first row sorts after the second.
                Date foregroup = DateUtil.parseDate(older.getLastTime());
                Date backgroup = DateUtil.parseDate(newer.getLastTime());
                return backgroup.compareTo(foregroup);
            }
        });

        // Pinned rows are pulled out after the time sort and put in front, so they precede even
        // type-14 rows. Example: rows B(t=5), C(t=4), A(t=3) with C pinned end up as [C, B, A].
        if (topChatIDList.size() > 0) {
            List<ChatEntity> topChatEntities = new ArrayList<ChatEntity>();
            for (int i = 0; i < chatEntities.size(); i++) {
                ChatEntity chatEntity = chatEntities.get(i);
                for (int j = 0; j < topChatIDList.size(); j++) {
                    Map<String, Long> map = topChatIDList.get(j);
                    // The first pin map holding this id marks the row; rows without a pin keep
                    // whatever top flag they already carry.
                    if (map.containsKey(chatEntity.getConversationId())) {
                        chatEntity.setTop(TOP_ON);
                        chatEntity.setTopTime(map.get(chatEntity.getConversationId()));
                        topChatEntities.add(chatEntity);
                        break;
                    }
                }
            }
            sortTopList(topChatEntities);
            chatEntities.removeAll(topChatEntities);
            // removeAll followed by addAll at index 0 keeps the pinned group in the order
            // sortTopList gave it, most recently pinned first.
            chatEntities.addAll(0, topChatEntities);
        }
    }

    /**
     * Orders pinned rows by pin time, latest first; wrapping the times in Calendar compares the
     * same milliseconds.
     */
    private void sortTopList(List<ChatEntity> topChatEntities) {
        Collections.sort(topChatEntities, new Comparator<ChatEntity>() {
            @Override
            public int compare(ChatEntity older, ChatEntity newer) {
                Calendar olderCal = Calendar.getInstance();
                Calendar newerCal = Calendar.getInstance();
                olderCal.setTimeInMillis(older.getTopTime());
                newerCal.setTimeInMillis(newer.getTopTime());
                return newerCal.compareTo(olderCal);
            }
        });
    }

    @Override
    public void onSlide(View view, int status) {
        // Starting to slide a different row closes the tracked one; a close request shrinks the
        // tracked row when it is this same view; an opened row becomes the tracked one.
        if (mLastSlideViewOn != null && status == SLIDE_STATUS_START_SCROLL) {
            if (mLastSlideViewOn != view) {
                mLastSlideViewOn.shrink();
            }
        } else if (mLastSlideViewOn != null && status == SLIDE_STATUS_OFF) {
            if (mLastSlideViewOn == view) {
                mLastSlideViewOn.shrink();
            }
        } else if (status == SLIDE_STATUS_ON) {
            mLastSlideViewOn = (SlideView) view;
        }
    }


    /**
     * Undoes setBackGroundGray when the popup closes by restoring full window opacity.
     */
    private class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1.0f;
            getActivity().getWindow().setAttributes(lp);
        }
    }

    /**
     * Handles the swipe-row buttons and the plus-menu items. Menu items dismiss the popup first,
     * then open their screen with the slide-in animation.
     */
    @Override
    public void onClick(View v) {

        // A second tap within the double-click window is dropped.
        if (CommonUtils.isDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            // Row buttons carry their ChatEntity as the view tag, which the three row methods
            // read.
            case R.id.holder:
                deleteMsgItem(v);
                break;
            case R.id.holder_top:
                topMsgItem(v);
                break;
            case R.id.holder_cancel_top:
                cancelMsgItem(v);
                break;
            case R.id.rl_pop_window_option_create_group:
                MobclickAgent.onEvent(mContext, "PopupMenuDiscussion");
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                Intent intent = new Intent();
                intent.putExtra("create_type", SelectContactActivity.CREATE_DIS);
                intent.setClass(getActivity(), SelectContactActivity.class);
                getActivity().startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.rl_pop_window_option_create_notice:
                MobclickAgent.onEvent(mContext, "PopupMenuNotification");
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                intent = new Intent();
                intent.setClass(getActivity(), CreateNoticeActivity.class);
                getActivity().startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.rl_pop_window_option_add_contacts:
                //添加好友
                MobclickAgent.onEvent(mContext, "PopupMenuFriend");
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                intent = new Intent();
                intent.setClass(getActivity(), AddContactsActivity.class);
                intent.putExtra("action", 0);
                getActivity().startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.rl_pop_window_option_add_org:
                //添加团体
                MobclickAgent.onEvent(mContext, "PopupMenuOrganization");
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                intent = new Intent();
                intent.setClass(getActivity(), AddContactsActivity.class);
                intent.putExtra("action", 1);
                getActivity().startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
            case R.id.rl_pop_window_option_video_call:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                // A video call cannot start while a meeting is running; a toast explains it and
                // the popup is already closed.
                if (MeetingSessionHelper.isInMeeting()) {
                    ToastUtil.getInstance(mContext).show(getString(R.string.quit_meeting_and_restart_another));
                    return;
                }
                //视频会议
                intent = new Intent();
                intent.setClass(getActivity(), SelectActivity.class);
                getActivity().startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;

            case R.id.rl_pop_window_option_working_circle:
                //工作圈
                Map<String, String> map = new HashMap<String, String>();
                map.put("tag", "首页弹出菜单");
                MobclickAgent.onEvent(mContext, "WorkCirclePublish", map);
                MobclickAgent.onEvent(mContext, "PopupMenuWorkCircle");
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                intent = new Intent();
                intent.setClass(getActivity(), WorklineEditOrSendActivity.class);
                intent.putExtra("from_type_normal", WorklineEditOrSendActivity.FROM_TYPE_NORMAL);
                getActivity().startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;

            case R.id.rl_pop_window_option_scan_qr:
                //二维码扫描
                MobclickAgent.onEvent(mContext, "PopupMenuQrcodeSweep");
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                // Scanning needs API 10 or later; on API 23 and up a missing camera permission
                // requests code 812, and the scan continues in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = new String[]{Manifest.permission.CAMERA};
                        PermissionsChecker checker = new PermissionsChecker(mContext);
                        boolean lacksPermissions = checker.lacksPermissions(permissions);
                        if (lacksPermissions) {
                            requestPermissions(permissions, 812);
                            return;
                        }
                    }
                    intent = new Intent();
                    intent.setClass(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, BARCODE_REQUST);
                    CommonUtils.overrideSlideIn(mContext);
                } else {
                    // Below API 10 only an information dialog appears; its confirm callback does
                    // nothing.
                    DialogUtil.showSureDialog(getActivity(), "二维码", "安卓2.3以下版本不支持", getActivity(), new DialogUtil.SureCallback() {

                        @Override
                        public void sure() {
                        }
                    });
                }
                break;
            case R.id.rl_pop_window_option_create_multi_room:
                //多人群聊
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                //加载创建多人群聊的弹出框
                CreateMultiChatDialog editNameDialog = new CreateMultiChatDialog();
                editNameDialog.show(getActivity().getSupportFragmentManager(), "baseDialog");
                break;

            case R.id.rl_pop_window_option_umai_call:
                MobclickAgent.onEvent(mContext, "umai_call");
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                intent = new Intent();
                intent.setClass(getActivity(), DialActivity.class);
                getActivity().startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;

            case R.id.rl_pop_window_option_create_moos:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                // 打开H5页面
                WebPageActivity.startActivity(mContext, CommonUtils.toHttps(OPEN_MOOS), -1, true, null);
                CommonUtils.overrideSlideIn(mContext);
                break;

            case R.id.rl_pop_window_option_create_class:
                if (optionPopWindow != null && optionPopWindow.isShowing()) {
                    optionPopWindow.dismiss();
                }
                // 创建班级
                WebPageActivity.startActivity(mContext, CommonUtils.toHttps(CREATE_CLASS), -1, true, null);
                CommonUtils.overrideSlideIn(mContext);
                break;

            // The TV login status row opens AuthLoginActivity with isTVLoginSuccess set to true.
            case R.id.rl_tvlogin_status:
                // TV登录成功后跳转到登录界面
                intent = new Intent();
                intent.setClass(getActivity(), AuthLoginActivity.class);
                intent.putExtra("isTVLoginSuccess", true);
                getActivity().startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
                break;
        }
    }

    /**
     * The second navigation button opens RecordActivity and logs the same umai_call analytics
     * event as the dial menu item.
     */
    @Override
    protected void HandleRightLeftNavBtn() {
        super.HandleRightLeftNavBtn();
        MobclickAgent.onEvent(mContext, "umai_call");
        Intent intent = new Intent();
        intent.setClass(getActivity(), RecordActivity.class);
        getActivity().startActivity(intent);
        CommonUtils.overrideSlideIn(mContext);
    }

    /**
     * Opens the plus-menu popup below the button, but only while MainApplication.currentOrgMember
     * is set; otherwise the tap only logs the analytics event.
     */
    @Override
    protected void HandleRightNavBtn(View v) {
        super.HandleRightNavBtn(v);
        //关闭小红点
        MobclickAgent.onEvent(mContext, "PopupMenuClick");
        if (MainApplication.currentOrgMember != null) {
            // Opening the menu stores the red dot as seen and hides it.
            PrefsUtil.putBoolean(mContext, "dot_msg_more", true, "star_prefsname");
            activity_main_msg_count.setVisibility(View.GONE);
            setBackGroundGray();
            // A scaleFactor of 0 means the screen metrics are not initialized yet;
            // initScreenMetrics fills them before the offset is computed.
            if (MainApplication.scaleFactor == 0) {
                CommonUtils.initScreenMetrics(getActivity());
            }

            // The popup is shifted left by 110.33 times scaleFactor pixels and not moved
            // vertically.
            optionPopWindow.showAsDropDown(v, -(int) (MainApplication.scaleFactor * 110.33000000000001), (int) (MainApplication.scaleFactor * 0.0F));
        }
    }

    /**
     * Redraws the list from chatentities on the UI thread; it returns early once the fragment is
     * detached, because getActivity is then null.
     */
    private void refreshUI() {
        logger.info("xmmpplogin refreshUI()  刷新msgfragment 界面    ");
        if(getActivity()==null){
            return;
        }
        // Thread id 1 is taken as the main thread and redraws directly; any other thread hands the
        // same redraw to runOnUiThread, since views may only be changed on the UI thread.
        if (Thread.currentThread().getId() == 1) {
            if (MsgFragment.this.msgFragmentAdapter != null) {
                MsgFragment.this.msgFragmentAdapter.notifyDataSetChanged();
            }
            //刷新界面
            if (listView != null && MsgFragment.this.msgFragmentAdapter != null) {
                listView.setAdapter(MsgFragment.this.msgFragmentAdapter);
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MsgFragment.this.msgFragmentAdapter != null) {
                        MsgFragment.this.msgFragmentAdapter.notifyDataSetChanged();
                    }
                    //刷新界面
                    if (listView != null && MsgFragment.this.msgFragmentAdapter != null) {
                        listView.setAdapter(MsgFragment.this.msgFragmentAdapter);
                    }
                }
            });
        }

    }

    /**
     * Queues list to become the shown rows. postedRows lets a process method that runs before this
     * runnable build on the newest queued list instead of stale chatentities. Example:
     * processChatMsg queues L1, processUserInfo copies L1 and queues L2; when L1's runnable runs,
     * postedRows is L2 and stays, then L2's runnable shows L2 and clears it.
     */
    private void refreshUI(final List<ChatEntity> list) {
        postedRows = list;
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // When postedRows differs from list, a later call has queued a newer list,
                    // which must stay pending.
                    if (postedRows == list) {
                        postedRows = null;
                    }
                    logger.info("下标越界跟着日志refreshUI  前 chatentities.size( == " + chatentities.size());
                    // list is copied when the runnable runs, so edits made to it after queueing
                    // but before this point are shown as well.
                    chatentities.clear();
                    chatentities.addAll(list);
                    logger.info("下标越界跟着日志refreshUI  中 chatentities.size( == " + chatentities.size());
                    refreshUI();
                    logger.info("下标越界跟着日志refreshUI  后 chatentities.size( == " + chatentities.size());
                }
            }
        });
    }


    /**
     * 慕校信息变化时，更新会话列表显示
     */
    private synchronized void processMoosInfo(List<MoosSchoolInfo> newMoosInfos,
                                              List<MoosSchoolInfo> deleteMoosInfos,
                                              List<MoosSchoolInfo> modifyMoosInfos) {
        // Matches rows by the jid schoolId + "@schnotice.y". Deleted schools remove the row and
        // its pin; new and modified schools set the row's icon and name. Returns at once while
        // chatentities is empty, even if rows are queued in postedRows.
        synchronized (lock) {
            if(null == chatentities || chatentities.size() == 0){
                return;
            }
            List<ChatEntity> newChatEntities = new ArrayList<ChatEntity>();
            // Works on a copy of the newest rows, the queued postedRows if any; the shown list
            // changes only when a queued refreshUI runnable runs.
            newChatEntities.addAll(postedRows != null ? postedRows : chatentities);
            if (deleteMoosInfos != null && deleteMoosInfos.size() > 0) {
                for (MoosSchoolInfo moosInfo : deleteMoosInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(moosInfo.getSchoolId() + "@schnotice.y", chatEntity.getJid())) {
                            newChatEntities.remove(chatEntity);
                            removeAndSort(chatEntity.getConversationId());
                            // Each matching change queues the same working list again; since it is
                            // copied when each runnable runs, every queued runnable shows its
                            // latest state.
                            refreshUI(newChatEntities);
                        }
                    }

                }
                // Badge and empty-state updates follow the deletions once, after all deleted
                // schools are handled.
                noticeUnreadChange();
                changeBackGround();
            }

            if (newMoosInfos != null && newMoosInfos.size() > 0) {
                for (MoosSchoolInfo moosInfo : newMoosInfos) {
                    logger.info("moosnotice 收到慕校更新通知消息  moosInfo == " + moosInfo.getName() + ")(moosInfo == " + moosInfo.getSchoolId());
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(moosInfo.getSchoolId() + "@schnotice.y", chatEntity.getJid())) {
                            // New and modified schools are handled alike: the matching row takes
                            // the school's image and name.
                            chatEntity.setIconUrl(moosInfo.getImageUrl());
                            chatEntity.setName(moosInfo.getName());
                            logger.info("moosnotice 收到慕校更新通知消息  chatEntity == " + chatEntity.getJid() + ")(chatEntity == " + chatEntity.getName());
                            refreshUI(newChatEntities);
                        }
                    }
                }
            }

            if (modifyMoosInfos != null && modifyMoosInfos.size() > 0) {
                for (MoosSchoolInfo moosInfo : modifyMoosInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(moosInfo.getSchoolId() + "@schnotice.y", chatEntity.getJid())) {
                            chatEntity.setIconUrl(moosInfo.getImageUrl());
                            chatEntity.setName(moosInfo.getName());
                            refreshUI(newChatEntities);
                        }
                    }
                }
            }

        }
    }

    /**
     * 联系人信息变化时，更新会话列表显示
     */
    private synchronized void processPersonInfo(List<PersonInfo> newInfos,
                                                List<PersonInfo> deleteInfos,
                                                List<PersonInfo> modifyInfos,
                                                boolean isAdd) {
        // Applies PersonInfo changes to rows whose jid matches: deleted people lose their row and
        // pin, new and modified people set icon, name and sex. Returns at once while chatentities
        // is empty.
        synchronized (lock) {
            if(null == chatentities || chatentities.size() == 0){
                return;
            }
            List<ChatEntity> newChatEntities = new ArrayList<ChatEntity>();
            newChatEntities.addAll(postedRows != null ? postedRows : chatentities);
            if (deleteInfos != null && deleteInfos.size() > 0) {
                for (PersonInfo info : deleteInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            newChatEntities.remove(chatEntity);
                            removeAndSort(chatEntity.getConversationId());
                            refreshUI(newChatEntities);
                            LogUtil.log("haoda", "1400 refreshUI");
                        }
                    }

                }
                noticeUnreadChange();
                changeBackGround();
            }

            // New and modified people get the same update; isAdd is not read.
            if (newInfos != null && newInfos.size() > 0) {
                for (PersonInfo info : newInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        info.getJid().equals("sec.y");
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            chatEntity.setIconUrl(info.getHeadIconUrl());
                            chatEntity.setName(info.getName());
                            chatEntity.setSex(info.getSex());
                            refreshUI(newChatEntities);
                        }
                    }
                }
            }
            if (modifyInfos != null && modifyInfos.size() > 0) {
                for (PersonInfo info : modifyInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            chatEntity.setIconUrl(info.getHeadIconUrl());
                            chatEntity.setName(info.getName());
                            chatEntity.setSex(info.getSex());
                            refreshUI(newChatEntities);
                        }
                    }
                }
            }

        }
    }

    /**
     * 好友信息变化时，更新会话列表显示
     */
    private synchronized void processFriend(List<FriendBean> newInfos,
                                            List<FriendBean> deleteInfos,
                                            List<FriendBean> modifyInfos,
                                            boolean isAdd) {
        // Applies FriendBean changes by jid: deleted friends lose their row and pin, modified
        // friends update icon, name and sex. newInfos is not read, so a new friend changes no row.
        synchronized (lock) {
            if(null == chatentities || chatentities.size() == 0){
                return;
            }
            List<ChatEntity> newChatEntities = new ArrayList<ChatEntity>();
            newChatEntities.addAll(postedRows != null ? postedRows : chatentities);
            if (deleteInfos != null && deleteInfos.size() > 0) {
                for (FriendBean info : deleteInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            newChatEntities.remove(chatEntity);
                            removeAndSort(chatEntity.getConversationId());
                            refreshUI(newChatEntities);
                        }
                    }

                }
                noticeUnreadChange();
                changeBackGround();
            }
            if (modifyInfos != null && modifyInfos.size() > 0) {
                for (FriendBean info : modifyInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            chatEntity.setIconUrl(info.getHeadIconUrl());
                            chatEntity.setName(info.getName());
                            chatEntity.setSex(info.getSex());
                            refreshUI(newChatEntities);
                        }
                    }
                }
            }

        }
    }

    /**
     * 更新屏幕上的群组用户信息显示
     */
    private synchronized void processUserInfo(List<UserInfo> newInfos,
                                              List<UserInfo> deleteInfos,
                                              List<UserInfo> modifyInfos,
                                              boolean isAdd) {
        // Applies UserInfo changes. Unlike the other process methods it goes on when chatentities
        // is empty as long as rows are queued in postedRows.
        synchronized (lock) {
            if((null == chatentities || chatentities.size() == 0) && postedRows == null){
                return;
            }
            List<ChatEntity> newChatEntities = new ArrayList<ChatEntity>();
            newChatEntities.addAll(postedRows != null ? postedRows : chatentities);
            if (deleteInfos != null && deleteInfos.size() > 0) {
                for (UserInfo info : deleteInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            newChatEntities.remove(chatEntity);
                            removeAndSort(chatEntity.getConversationId());
                            refreshUI(newChatEntities);
                        }
                    }
                }
                noticeUnreadChange();
                changeBackGround();
            }

            if (newInfos != null && newInfos.size() > 0) {
                // New users queue at most one refresh, after all rows are checked, instead of one
                // per match.
                boolean isRefresh = false;
                for (UserInfo info : newInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        info.getJid().equals("sec.y");
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            // 通知、服务号以及已有头像和名字的会话不再覆盖
                            if (TextUtils.equals(chatEntity.getConversationType(), "notice")
                                    || TextUtils.equals(chatEntity.getConversationType(), "service")
                                    || !CommonUtils.isBlank(chatEntity.getIconUrl()) && !CommonUtils.isBlank(chatEntity.getName())) {
                                // The condition reads notice OR service OR (icon and name both
                                // set): notice and service rows, and rows that already have both,
                                // keep their own icon and name.
                                continue;
                            }
                            chatEntity.setIconUrl(info.getAvatar());
                            chatEntity.setSex(info.getSex());
                            chatEntity.setName(info.getName());
                        } else if (TextUtils.equals(info.getJid(), chatEntity.getFromGroupMembJid())) {
                            // A row whose last message came from this group member takes the
                            // member's name for the last-message sender.
                            chatEntity.setLastMsgName(info.getName());
                        } else {
                            // Any other row counts for the refresh only if its last message text
                            // contains the user's name or jid; a null text counts as empty and
                            // never matches.
                            String lastMsg = chatEntity.getLastMsg();
                            if (lastMsg == null) {
                                lastMsg = "";
                            }
                            if (!lastMsg.contains(info.getName()) && !lastMsg.contains(info.getJid())) {
                                continue;
                            }
                        }
                        isRefresh = true;
                    }
                }
                if (isRefresh)
                    refreshUI(newChatEntities);
            }
            // Modified users overwrite icon, sex and name without the notice/service guard that
            // applies to new users.
            if (modifyInfos != null && modifyInfos.size() > 0) {
                for (UserInfo info : modifyInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            chatEntity.setIconUrl(info.getAvatar());
                            chatEntity.setSex(info.getSex());
                            chatEntity.setName(info.getName());
                            refreshUI(newChatEntities);
                        } else if (TextUtils.equals(info.getJid(), chatEntity.getFromGroupMembJid())) {
                            chatEntity.setLastMsgName(info.getName());
                            refreshUI(newChatEntities);
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新屏幕上的群信息显示
     */
    private synchronized void processGroupInfo(List<GroupInfo> newInfos,
                                               List<GroupInfo> deleteInfos,
                                               List<GroupInfo> modifyInfos,
                                               boolean isAdd) {
        synchronized (lock) {
            if(null == chatentities || chatentities.size() == 0){
                return;
            }
            List<ChatEntity> newChatEntities = new ArrayList<ChatEntity>();
            newChatEntities.addAll(postedRows != null ? postedRows : chatentities);
            if (deleteInfos != null && deleteInfos.size() > 0) {
                for (GroupInfo info : deleteInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            newChatEntities.remove(chatEntity);
                            removeAndSort(chatEntity.getConversationId());
                            refreshUI(newChatEntities);
                        }
                    }

                }
                noticeUnreadChange();
                changeBackGround();
            }
            if (modifyInfos != null && modifyInfos.size() > 0) {
                for (GroupInfo info : modifyInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            chatEntity.setIconUrl(info.getIconUrl());
                            chatEntity.setName(info.getName());
                            refreshUI(newChatEntities);
                        }
                    }
                }
            }

            if (newInfos != null && newInfos.size() > 0) {
                for (GroupInfo info : newInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity chatEntity = newChatEntities.get(i);
                        if (TextUtils.equals(info.getJid(), chatEntity.getJid())) {
                            chatEntity.setIconUrl(info.getIconUrl());
                            chatEntity.setName(info.getName());
                            refreshUI(newChatEntities);
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新屏幕上的消息显示
     */
    private synchronized void processChatMsg(List<ChatMsg> newInfos,
                                             List<ChatMsg> deleteInfos,
                                             List<ChatMsg> modifyInfos) {
        // Applies stored chat message changes. For each new or modified message it re-reads the
        // conversation's row from chatMsgDaoImp, carries over or builds the @-mention reminder,
        // swaps the row in the working list and resorts; deleted messages drop their row. Each
        // change queues refreshUI(newChatEntities), and the badge and background update once at
        // the end.
        synchronized (lock) {
            if (null == chatentities) {
                chatentities = new ArrayList<ChatEntity>();
            }
            List<ChatEntity> newChatEntities = new ArrayList<ChatEntity>();
            newChatEntities.addAll(postedRows != null ? postedRows : chatentities);
            if (newInfos != null && newInfos.size() > 0) {
                logger.info("下标越界跟着日志  newInfos.size()= " + newInfos.size() + ")(chatentities.size() == " + chatentities.size());
                for (ChatMsg info : newInfos) {
                    // Messages without a conversation id cannot be matched to a row and are
                    // skipped.
                    if (CommonUtils.isBlank(info.getConversationId())) {
                        continue;
                    }
                    try {
                        // 找到列表中已有的同一会话 ...
                        ChatEntity chatEntity = null;
                        for (int i = 0; i < newChatEntities.size(); i++) {
                            ChatEntity candidate = newChatEntities.get(i);
                            // A candidate matches on the same conversation id, or as the service
                            // row when the incoming id contains "service". Its type must be one of the
                            // listed chat kinds, and the first match wins.
                            if (candidate != null && candidate.getConversationId() != null
                                    && (TextUtils.equals(info.getConversationId(), candidate.getConversationId())
                                    || info.getConversationId().contains("service") && TextUtils.equals(candidate.getConversationType(), "service"))
                                    && (TextUtils.equals(candidate.getConversationType(), org.jivesoftware.smack.packet.Message.Type.chat.toString())
                                    || TextUtils.equals(candidate.getConversationType(), org.jivesoftware.smack.packet.Message.Type.groupchat.toString())
                                    || TextUtils.equals(candidate.getConversationType(), org.jivesoftware.smack.packet.Message.Type.headline.toString())
                                    || TextUtils.equals(candidate.getConversationType(), "service")
                                    || TextUtils.equals(candidate.getConversationType(), "meeting")
                                    || TextUtils.equals(candidate.getConversationType(), "moos")
                            )) {
                                chatEntity = candidate;
                                break;
                            }
                        }
                        // The stored row is what ends up in the list; when the DAO returns null,
                        // the list keeps its current row for this message and nothing is queued.
                        ChatEntity storedEntity = chatMsgDaoImp.getSpecialMsgById(getActivity(), info.getConversationId());
                        if (storedEntity != null) {
                            logger.info("meetinglog getSpecialMsgById  entity.getIconUrl == " + storedEntity.getIconUrl());
                            if (chatEntity != null) {
                                // A row with no reminder gets one only when this message mentions
                                // the user; a row that already has one passes it to the fresh row
                                // in the else branch.
                                if (chatEntity.getRemindContent() == null && chatEntity.getRemindFromName() == null) {
                                    // Only type 1 messages with unread count above 0 are parsed
                                    // for mentions; sections of type 2 hold mentioned jids, type 0
                                    // plain text.
                                    if (info.getType() == 1 && info.getUnReadCount() > 0) {  // 获取已经@的人 ...
                                        List<Object> atUsers = new ArrayList<Object>();
                                        String tempAtStr = "";
                                        Object object = CommonUtils.parseChatMsgContent(info);
                                        if (object != null && object instanceof TextPicAtMsg) {
                                            List<TextPicAtMsg.Section> atContent = ((TextPicAtMsg) object).getSections();
                                            for (TextPicAtMsg.Section content : atContent) {
                                                if (content.getType() == 2) {
                                                    atUsers.add(content.getContent());
                                                    tempAtStr += content.getContent();
                                                } else if (content.getType() == 0) {
                                                    tempAtStr += content.getContent();
                                                }
                                            }
                                        }
                                        // The user counts as mentioned when a mention equals their
                                        // own jid or the whole-group value all@y.
                                        boolean isAtMe = false;     // 是否 @我 ...
                                        if (atUsers != null) {
                                            for (int q = 0; q < atUsers.size(); q++) {
                                                if ((atUsers.get(q) + "").equals(GeneralManager.getUserJid()) || TextUtils.equals("all@y", (String) atUsers.get(q))) {
                                                    isAtMe = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (isAtMe) {
                                            Object parsedContent = CommonUtils.parseChatMsgContent(info);
                                            TextPicAtMsg textPicAtMsg = null;
                                            if (parsedContent instanceof TextPicAtMsg) {
                                                textPicAtMsg = (TextPicAtMsg) parsedContent;
                                            }
                                            // The reminder text joins text sections and mention
                                            // tags. Example: sections [0:"hi ", 2:"bob@y"] give
                                            // "hi [\@bob] ", the jid cut before its first @; all@y
                                            // is kept whole as "[\@all@y] ".
                                            String remindContent = "";
                                            if (textPicAtMsg != null) {
                                                List<TextPicAtMsg.Section> sections = textPicAtMsg.getSections();
                                                for (int i1 = 0; i1 < sections.size(); i1++) {
                                                    TextPicAtMsg.Section section = sections.get(i1);
                                                    if (section.getType() == 0) {
                                                        remindContent += section.getContent();
                                                    } else if (section.getType() == 2) {
                                                        if (TextUtils.equals("all@y", section.getContent())) {
                                                            remindContent += "[\\@all@y] ";
                                                        } else {
                                                            remindContent += "[\\@" + section.getContent().substring(0, section.getContent().indexOf("@")) + "] ";
                                                        }
                                                    }
                                                }
                                            }
                                            storedEntity.setRemindContent(remindContent);

                                            // 设置一下名字 ...
                                            UserInfoDaoImp dao = UserInfoDaoImp.getInstance(mContext);
                                            // The reminder's sender name comes from the stored
                                            // UserInfo of the message sender; without one it is
                                            // not set here.
                                            UserInfo atUserInfo = dao.getUserInfoByJid(info.getFromUser());
                                            if (atUserInfo != null) {
                                                storedEntity.setRemindFromName(atUserInfo.getName());
                                            }
                                            // The sequence of the mentioning message, compared in
                                            // the modify branch to decide whether an older
                                            // reminder is carried over.
                                            storedEntity.setRemindSequence(info.getSequence());
                                        }
                                    }
                                } else {
                                    // A reminder is carried to the fresh row only when both its
                                    // content and sender name are set.
                                    if (chatEntity.getRemindContent() != null && chatEntity.getRemindFromName() != null) {
                                        storedEntity.setRemindContent(chatEntity.getRemindContent());
                                        storedEntity.setRemindFromName(chatEntity.getRemindFromName());
                                        storedEntity.setRemindSequence(chatEntity.getRemindSequence());
                                    }
                                }
                                // The old row leaves the list before the fresh one is inserted, so
                                // the conversation keeps a single row.
                                newChatEntities.remove(chatEntity);
                            }
                            // Service, meeting and moos types are mapped to chat so the groupchat
                            // check below never takes them for a group chat.
                            String entytype = storedEntity.getConversationType();
                            if (TextUtils.equals(storedEntity.getConversationType(), "service") || TextUtils.equals(storedEntity.getConversationType(), "meeting") || TextUtils.equals(storedEntity.getConversationType(), "moos")) {
                                entytype = org.jivesoftware.smack.packet.Message.Type.chat.toString();
                            }

                            // A group chat row joins its room, as in loadLocalData.
                            if (org.jivesoftware.smack.packet.Message.Type.groupchat.equals(org.jivesoftware.smack.packet.Message.Type.fromString(entytype))) {
                                //获取登录时创建的群聊管理器
                                GroupChatsManager groupChatsManager = GroupChatsManager
                                        .getInstance(GeneralManager.getInstance()
                                                .getConnection(), MainApplication.getAppContext(), GeneralManager.getUserJid());
                                GroupChatsManager.addMultiChat(GeneralManager.getInstance()
                                        .getConnection(), storedEntity.getJid(), GeneralManager.getUserJid());
                            }

                            // Inserted at the front, then placed by orderChatEntities according to
                            // pin and time.
                            newChatEntities.add(0, storedEntity);
                            orderChatEntities(newChatEntities);
                            refreshUI(newChatEntities);
                        }
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Deleted messages are matched by conversation id; if the DAO has no stored row left,
            // the list row with the same id serves as the reference instead.
            if (deleteInfos != null && deleteInfos.size() > 0) {
                logger.info("下标越界跟着日志  deleteInfos.size()= " + deleteInfos.size() + ")(chatentities.size() == " + chatentities.size());
                logger.info("meetinglog chatmsg deleteInfos == " + deleteInfos.size());
                for (ChatMsg info : deleteInfos) {
                    try {
                        ChatEntity storedEntity = chatMsgDaoImp.getSpecialMsgById(getActivity(), info.getConversationId());
                        for (int i = 0; i < newChatEntities.size(); i++) {
                            ChatEntity chatEntity = newChatEntities.get(i);
                            if (storedEntity == null) {
                                if (TextUtils.equals(info.getConversationId(), chatEntity.getConversationId())) {
                                    storedEntity = chatEntity;
                                } else {
                                    continue;
                                }
                            }
                            // 是普通单聊或群聊 ...
                            if (TextUtils.equals(chatEntity.getConversationId(), storedEntity.getConversationId()) || info.getConversationId().contains("service") && TextUtils.equals(chatEntity.getConversationType(), "service")) {
                                // Removal applies to the listed conversation types; each removal
                                // resorts and queues a refresh.
                                if (TextUtils.equals(storedEntity.getConversationType(), org.jivesoftware.smack.packet.Message.Type.chat.toString()) || TextUtils.equals(storedEntity.getConversationType(), org.jivesoftware.smack.packet.Message.Type.groupchat.toString()) || TextUtils.equals(storedEntity.getConversationType(), org.jivesoftware.smack.packet.Message.Type.headline.toString()) || TextUtils.equals(storedEntity.getConversationType(), "service") || TextUtils.equals(storedEntity.getConversationType(), "meeting") || TextUtils.equals(chatEntity.getConversationType(), "moos")) {
                                    newChatEntities.remove(chatEntity);
                                    orderChatEntities(newChatEntities);
                                    refreshUI(newChatEntities);
                                }
                            }
                        }
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Modified messages replace the matching row with the stored one, using the same
            // reminder rules as new messages.
            if (modifyInfos != null && modifyInfos.size() > 0) {
                logger.info("下标越界跟着日志  modifyInfos.size()= " + modifyInfos.size() + ")(chatentities.size() == " + chatentities.size());
                if (newChatEntities == null) {
                    newChatEntities = new ArrayList<ChatEntity>();
                }
                for (ChatMsg info : modifyInfos) {
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        if (info == null) {
                            continue;
                        }
                        ChatEntity chatEntity = newChatEntities.get(i);
                        // Same match as for new messages, but the loop does not stop at the first
                        // matching row.
                        if ((TextUtils.equals(info.getConversationId(), chatEntity.getConversationId())
                                || info.getConversationId().contains("service") && TextUtils.equals(chatEntity.getConversationType(), "service"))
                                && (TextUtils.equals(chatEntity.getConversationType(), org.jivesoftware.smack.packet.Message.Type.chat.toString())
                                || TextUtils.equals(chatEntity.getConversationType(), org.jivesoftware.smack.packet.Message.Type.groupchat.toString())
                                || TextUtils.equals(chatEntity.getConversationType(), org.jivesoftware.smack.packet.Message.Type.headline.toString())
                                || TextUtils.equals(chatEntity.getConversationType(), "service")
                                || TextUtils.equals(chatEntity.getConversationType(), "meeting")
                                || TextUtils.equals(chatEntity.getConversationType(), "moos")
                        )) {
                            try {
                                // A null stored row leaves this list row unchanged.
                                ChatEntity storedEntity = chatMsgDaoImp.getSpecialMsgById(getActivity(), info.getConversationId());
                                if (storedEntity == null) {
                                    continue;
                                }
                                if (chatEntity != null) {
                                    if (chatEntity.getRemindContent() == null && chatEntity.getRemindFromName() == null) {
                                        if (info.getType() == 1 && info.getUnReadCount() > 0) {  // 获取已经@的人 ...
                                            List<Object> atUsers = new ArrayList<Object>();
                                            Object object = CommonUtils.parseChatMsgContent(info);
                                            if (object != null && object instanceof TextPicAtMsg) {
                                                List<TextPicAtMsg.Section> atContent = ((TextPicAtMsg) object).getSections();
                                                for (TextPicAtMsg.Section content : atContent) {
                                                    if (content.getType() == 2) {
                                                        atUsers.add(content.getContent());
                                                    }
                                                }
                                            }
                                            boolean isAtMe = false;     // 是否 @我 ...
                                            if (atUsers != null) {
                                                for (int q = 0; q < atUsers.size(); q++) {
                                                    if ((atUsers.get(q) + "").equals(GeneralManager.getUserJid()) || TextUtils.equals("all@y", (String) atUsers.get(q))) {
                                                        isAtMe = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (isAtMe) {
                                                Object parsedContent = CommonUtils.parseChatMsgContent(info);
                                                TextPicAtMsg textPicAtMsg = null;
                                                if (parsedContent instanceof TextPicAtMsg) {
                                                    textPicAtMsg = (TextPicAtMsg) parsedContent;
                                                }

                                                String remindContent = "";
                                                if (textPicAtMsg != null) {
                                                    List<TextPicAtMsg.Section> sections = textPicAtMsg.getSections();
                                                    for (int i1 = 0; i1 < sections.size(); i1++) {
                                                        TextPicAtMsg.Section section = sections.get(i1);
                                                        if (section.getType() == 0) {
                                                            remindContent += section.getContent();
                                                        } else if (section.getType() == 2) {
                                                            if (TextUtils.equals("all@y", section.getContent())) {
                                                                remindContent += "[\\@all@y] ";
                                                            } else {
                                                                remindContent += "[\\@" + section.getContent().substring(0, section.getContent().indexOf("@")) + "] ";
                                                            }
                                                        }
                                                    }
                                                }
                                                storedEntity.setRemindContent(remindContent);
                                                // 设置一下名字 ...
                                                UserInfoDaoImp dao = UserInfoDaoImp.getInstance(mContext);
                                                UserInfo atUserInfo = dao.getUserInfoByJid(info.getFromUser());
                                                if (atUserInfo != null) {
                                                    storedEntity.setRemindFromName(atUserInfo.getName());
                                                }
                                                storedEntity.setRemindSequence(info.getSequence());
                                            }
                                        }
                                    } else {
                                        if (chatEntity.getRemindContent() != null && chatEntity.getRemindFromName() != null) {
                                            // The old reminder is carried over only when its
                                            // sequence differs from this message's; with equal
                                            // sequences the fresh row keeps what the DAO returned.
                                            if (chatEntity.getRemindSequence() != info.getSequence()) {
                                                storedEntity.setRemindContent(chatEntity.getRemindContent());
                                                storedEntity.setRemindFromName(chatEntity.getRemindFromName());
                                                storedEntity.setRemindSequence(chatEntity.getRemindSequence());
                                            }
                                        }
                                    }
                                    newChatEntities.remove(chatEntity);
                                }
                                // Appended at the end; the sort that follows decides its place.
                                newChatEntities.add(storedEntity);
                                orderChatEntities(newChatEntities);
                                refreshUI(newChatEntities);
                            } catch (UnloginException e) {
                                e.printStackTrace();
                            } catch (AccountException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Badge and empty state are refreshed even when this call changed nothing.
            noticeUnreadChange();
            changeBackGround();
        }
    }

    /**
     * Refreshes the single notice-type row when new notices arrive; deleted and modified notices
     * are not read. The old row and its pin are removed, the stored notice row fetched with id 0
     * is inserted and the list resorted, so a pinned notice row loses its pin when a new notice
     * comes in.
     */
    private synchronized void processNotice(List<ReliableNotice> newInfos,
                                            List<ReliableNotice> deleteInfos,
                                            List<ReliableNotice> modifyInfos) {
        synchronized (lock) {
            if (null == chatentities) {
                chatentities = new ArrayList<ChatEntity>();
            }
            List<ChatEntity> newChatEntities = new ArrayList<ChatEntity>();
            newChatEntities.addAll(postedRows != null ? postedRows : chatentities);
            if (newInfos != null && newInfos.size() > 0) {
                for (ReliableNotice info : newInfos) {
                    ChatEntity chatEntity = null;
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity candidate = newChatEntities.get(i);
                        // All notices share one row, found by its type rather than by id.
                        if (TextUtils.equals(candidate.getConversationType(), "notice")) {
                            // 找到一个已经存在的 ...
                            chatEntity = candidate;
                            break;
                        }
                    }
                    try {
                        ChatEntity entity = noticeDaoImp.getSpecialMsgById(mContext, 0);
                        if (entity != null) {
                            if (chatEntity != null) {
                                newChatEntities.remove(chatEntity);
                                removeAndSort(chatEntity.getConversationId());
                            }
                            if (chatEntity != null && chatEntity.getConversationId() != null) {
                                removeAndSort(chatEntity.getConversationId());
                            }
                            // The insert index is the number of pins, capped at the row count, and
                            // the reorder right after sets the final place.
                            newChatEntities.add(Math.min(topChatIDList.size(), newChatEntities.size()), entity);
                            orderChatEntities(newChatEntities);
                            refreshUI(newChatEntities);
                        }
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                }
            }

            noticeUnreadChange();
            changeBackGround();
        }
    }

    /**
     * Replaces the system-message row for each new message with the one stored for its org id;
     * deleted and modified messages are not read, and the badge and background update even when
     * there is nothing new.
     */
    private synchronized void processSysMsg(List<SystemMsg> newInfos,
                                            List<SystemMsg> deleteInfos,
                                            List<SystemMsg> modifyInfos) {
        synchronized (lock) {
            if (newInfos != null && newInfos.size() > 0) {
                if (null == chatentities) {
                    chatentities = new ArrayList<ChatEntity>();
                }
                List<ChatEntity> newChatEntities = new ArrayList<ChatEntity>();
                newChatEntities.addAll(postedRows != null ? postedRows : chatentities);
                for (SystemMsg info : newInfos) {
                    ChatEntity chatEntity = null;
                    for (int i = 0; i < newChatEntities.size(); i++) {
                        ChatEntity candidate = newChatEntities.get(i);
                        // The existing row must match both the conversation id and the type
                        // system.
                        if (TextUtils.equals(info.getConversationId(), candidate.getConversationId())
                                && TextUtils.equals(candidate.getConversationType(), "system")) {
                            chatEntity = candidate;
                            break;
                        }
                    }
                    try {
                        // The fresh row is fetched by org id, while the old row was found by
                        // conversation id.
                        ChatEntity entity = systemMsgDaoImp.getSpecialSysMsgById(mContext, info.getOrgid());
                        if (entity != null) {
                            if (chatEntity != null) {
                                newChatEntities.remove(chatEntity);
                            }
                            newChatEntities.add(Math.min(topChatIDList.size(), newChatEntities.size()), entity);
                            orderChatEntities(newChatEntities);
                            refreshUI(newChatEntities);
                        }
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                }
            }

            noticeUnreadChange();
            changeBackGround();
        }
    }

    /**
     * Asks for confirmation before deleting a conversation row; both answers first close the open
     * swipe menu.
     */
    private void deleteMsgItem(final View v) {
        DialogUtil.showHeightDialog((int) (MainApplication.scaleFactor * 60), "删除", "是否删除本条记录？", "", 0, getActivity(), new DialogUtil.ButtonCallback() {

            @Override
            public void sure() {
                if (null != mLastSlideViewOn) {
                    onSlide(mLastSlideViewOn, SLIDE_STATUS_OFF);
                }
                if (null != chatMsgDaoImp) {
                    Object hodler = v.getTag();
                    if (null != hodler) {
                        ChatEntity msgEntity = (ChatEntity) hodler;
                        // Removes the row and its pin and redraws, then deletes its stored
                        // messages and hides its ChatInfo by setting it not displayed instead of
                        // deleting it.
                        chatentities.remove(msgEntity);
                        removeAndSort(msgEntity.getConversationId());
                        if (msgFragmentAdapter != null) {
                            msgFragmentAdapter.notifyDataSetChanged();
                        }

                        chatMsgDaoImp.deleteChatMsgById(msgEntity.getConversationId());
                        ChatInfo chatInfo = chatInfoDaoImp.getChatInfoById(msgEntity.getConversationId());
                        if (chatInfo != null) {
                            chatInfo.setIsDisplay(false);
                            chatInfoDaoImp.modifyChatInfo(chatInfo);
                        }

                        // ChatNotificationManager.uiHandler, when it exists, receives what 0 with
                        // the removed row in obj.
                        if (ChatNotificationManager.uiHandler != null) {
                            Message msg = new Message();
                            msg.obj = msgEntity;
                            msg.what = 0;
                            ChatNotificationManager.uiHandler.sendMessage(msg);
                        }
                        noticeUnreadChange();
                        changeBackGround();
                    }
                }
            }

            // Cancel only closes the swipe menu; the row stays.
            @Override
            public void cancel() {
                if (null != mLastSlideViewOn) {
                    onSlide(mLastSlideViewOn, SLIDE_STATUS_OFF);
                }
            }
        });
    }

    /**
     * Pins a row: the pin with the current time goes to the front of topChatIDList and the
     * preference, and the row moves to position 0 without a resort, which is where the sort places
     * the newest pin.
     */
    private void topMsgItem(View v) {
        ChatEntity msgEntity = (ChatEntity) v.getTag();
        addAndSort(msgEntity.getConversationId());
        chatentities.remove(msgEntity);
        msgEntity.setTop(TOP_ON);
        chatentities.add(0, msgEntity);
        if (msgFragmentAdapter != null) {
            msgFragmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unpins a row, appends it and resorts so it returns to its place by time among the unpinned
     * rows.
     */
    private void cancelMsgItem(View v) {
        ChatEntity msgEntity = (ChatEntity) v.getTag();
        removeAndSort(msgEntity.getConversationId());
        chatentities.remove(msgEntity);
        msgEntity.setTop(TOP_CANCEL);
        chatentities.add(msgEntity);
        orderChatEntities(chatentities);
        if (msgFragmentAdapter != null) {
            msgFragmentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Removes the first pin entry for chatId, resorts the rest newest first and saves them; an id
     * that is not pinned changes and writes nothing.
     */
    private void removeAndSort(String chatId) {
        for (int i = 0; i < topChatIDList.size(); i++) {
            Map<String, Long> topChatMap = topChatIDList.get(i);
            if (topChatMap.containsKey(chatId)) {
                topChatIDList.remove(i);
                orderChatTopIDList(topChatIDList);
                PrefsUtil.putListMap(mContext, "chat_msg_top", topChatIDList, "str_list_map_data");
                break;
            }
        }
    }

    /**
     * New pins go in front and are saved at once; no resort is needed because the new pin time is
     * the latest.
     */
    private void addAndSort(String chatId) {
        Map<String, Long> topChatMap = new HashMap<String, Long>();
        topChatMap.put(chatId, System.currentTimeMillis());
        topChatIDList.add(0, topChatMap);
        PrefsUtil.putListMap(mContext, "chat_msg_top", topChatIDList, "str_list_map_data");
    }

    /**
     * Sum of the unread counts of all shown rows, 0 when there are none; rows of every type count,
     * service rows included.
     */
    public int getUnreadCount() {
        int count = 0;
        if (chatentities == null || chatentities.size() == 0) {
            return 0;
        }
        for (ChatEntity chatDataEntity : chatentities) {
            count += chatDataEntity.getUnReadCount();
        }
        return count;
    }

    private void noticeUnreadChange() {
        // Posted to mBaseHandler, so the count is read on that thread. IndexActivity receives
        // HANDLER_UPDATE_MSG_COUNT with the total in arg1.
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (IndexActivity.handler != null) {
                    Message msg = new Message();
                    msg.what = IndexActivity.HANDLER_UPDATE_MSG_COUNT;
                    msg.arg1 = getUnreadCount();
                    IndexActivity.handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sends HANDLER_CHANGE_BACKGROUND so the view change and redraw run on the handler's thread;
     * nothing happens while handler is null.
     */
    private void changeBackGround() {
        Message msg = new Message();
        msg.what = HANDLER_CHANGE_BACKGROUND;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Scrolls to the next row after the first visible one that has unread messages, and wraps to
     * position 1 when none is left or the list already shows its end.
     */
    public void displayNextUnread() {
        if (chatentities == null || chatentities.size() == 0) {
            return;
        }
        // Position 0 is treated as 1, so the scan starts at index 1.
        currentFirst = currentFirst == 0 ? 1 : currentFirst;
        int first = currentFirst;

        // Searches only while the visible window does not yet reach the end of the list.
        if (currentFirst + visibleItemCount < totalCount) {
            while (first < chatentities.size()) {
                if (chatentities.get(first).getUnReadCount() == 0) {
                    first++;
                    continue;
                }
                currentFirst = first;
                int selection = currentFirst + 1;
                // The selection is clamped so the window does not run past the end: with 20 items,
                // 8 visible and an unread row at 15, selection 16 becomes 20 - 8 = 12.
                if (selection + visibleItemCount >= totalCount) {
                    selection = totalCount - visibleItemCount;
                }
                listView.setSelection(selection);
                break;
            }

            // No unread row was found after the current one, so the list goes back to position 1.
            if (first >= chatentities.size()) {
                currentFirst = 1;
                listView.setSelection(currentFirst);
            }
        } else {
            currentFirst = 1;
            listView.setSelection(currentFirst);
        }
    }

    /**
     * Dims the window to 90% opacity while the popup is open; poponDismissListener restores it.
     */
    private void setBackGroundGray() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.9f;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    protected void HandleLeftNavBtn() {

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Stores the scroll state on every scroll callback for displayNextUnread.
        currentFirst = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    /**
     * Maps the tapped list position to a row, clears its unread count, opens the screen for its
     * type and saves the first visible position for onResume.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        logger.info("下标越界跟着日志  position= " + position + "chatentities.size(0 == " + chatentities.size());

        // Position 0 is ignored and position 1 opens the search screen.
        if (position == 0) return;
        if (position == 1) {
            //搜索联系人 ...
            MobclickAgent.onEvent(mContext, "ConversationSearch");
            Intent intent = new Intent(mContext, SearchAllActivity.class);
            startActivity(intent);
            CommonUtils.overrideSlideIn(mContext);
        } else {

            ChatEntity m;
            // The number of leading list items depends on mode: two when screenFlag is set and the
            // app is in debug mode or the network is not ready, three otherwise, plus one while
            // tvLoginStatus is positive. Example: three-item mode with TV status shown maps
            // position 5 to index 5 - 3 - 1 = 1.
            if (MainApplication.screenFlag != 0 && (MainApplication.isDebugMode || !MainApplication.isNetworkReady)) {
                m = chatentities.get(position - 2 - (IndexActivity.tvLoginStatus > 0 ? 1 : 0));
            } else {
                if (position == 2) return;
                m = chatentities.get(position - 3 - (IndexActivity.tvLoginStatus > 0 ? 1 : 0));
            }
            MainApplication.finishChatActivities();

            // Non-service rows have their unread count zeroed in the stored ChatInfo and on the
            // row; service rows keep theirs here.
            if (!TextUtils.equals(m.getConversationType(), "service")) {
                if (chatInfoDaoImp != null) {
                    ChatInfo chatInfo = chatInfoDaoImp.getChatInfoById(m.getConversationId());
                    if (chatInfo != null) {
                        chatInfo.setUnreadCount(0);      // 清除未读标记
                        chatInfoDaoImp.modifyChatInfo(chatInfo);
                    }
                }
                m.setUnReadCount(0);
            }
            if (msgFragmentAdapter != null) {
                msgFragmentAdapter.notifyDataSetChanged();
            }

            // Routes by type: service and moos open ChatActivity with type_chat 0 and 4, notice
            // and system open their own screens; the remaining rows are meetings, one-to-one chats
            // or group chats.
            if (TextUtils.equals(m.getConversationType(), "service")) {
                Intent intent = new Intent();
                intent.putExtra("type_chat", 0);
                intent.putExtra("chat_data", m);
                intent.setClass(mContext, ChatActivity.class);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            } else if (TextUtils.equals(m.getConversationType(), "moos")) {
                Intent intent = new Intent();
                intent.putExtra("type_chat", 4);
                intent.putExtra("chat_data", m);
                intent.setClass(getActivity(), ChatActivity.class);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            } else if (TextUtils.equals(m.getConversationType(), "notice")) {
                final Intent intent = new Intent();
                intent.putExtra("type_notice", 0);
                intent.putExtra("chat_data", m);
                intent.setClass(getActivity(), ReliableNoticeActivity.class);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            } else if (TextUtils.equals(m.getConversationType(), "system")) {
                final Intent intent = new Intent();
                intent.putExtra("type_watchnotice", 0);
                intent.putExtra("chat_data", m);
                intent.setClass(getActivity(), WatchSysMsgActivity.class);
                startActivity(intent);
                CommonUtils.overrideSlideIn(mContext);
            } else {
                if (chatMsgDaoImp == null) {
                    return;
                }
                // A meeting row opens DetailActivity with the fields of its first stored message,
                // when that message parses as VedioMeetMsg; otherwise nothing opens.
                if (TextUtils.equals(m.getConversationType(), "meeting")) {
                    List<com.torvodex.umtv.simplexmpp.db.account.ChatMsg> msgs = chatMsgDaoImp.getChatMsgsById(m.getConversationId());

                    if (msgs != null && msgs.size() > 0) {
                        com.torvodex.umtv.simplexmpp.db.account.ChatMsg chatMsg = msgs.get(0);
                        Object messageObject = CommonUtils.parseChatMsgContent(chatMsg);
                        if (messageObject instanceof VedioMeetMsg) {
                            VedioMeetMsg msg = (VedioMeetMsg) messageObject;
                            String meetingId = msg.getMeetingId();
                            String subjcet = msg.getSubjcet();
                            String operatorJid = msg.getOperatorJid();
                            String hostName = msg.getHostName();
                            logger.info("meetinglog  进入DetailActivity  ");
                            Intent intent1 = new Intent(mContext, DetailActivity.class);
                            intent1.putExtra("meetingId", meetingId);
                            intent1.putExtra("subject", subjcet);
                            intent1.putExtra("operatorJid", operatorJid);
                            intent1.putExtra("hostName", hostName);
                            intent1.putExtra("role", msg.getRole());
                            mContext.startActivity(intent1);
                            CommonUtils.overrideSlideIn(mContext);
                        }
                    }

                } else if (TextUtils.equals(m.getConversationType(), org.jivesoftware.smack.packet.Message.Type.chat.toString())) {
                    chatMsgDaoImp.clearUnReadById(m.getConversationId());
                    // Looks up the person by the jid part before the first @; an unknown person
                    // opens nothing, but presence is still probed below.
                    PersonInfo per = PersonInfoLoader.findPersonInfo(mContext, m.getJid().substring(0, m.getJid().indexOf("@")), null);
                    if (per != null) {
                        if (per.getType() == 0 || per.getType() == 2) {
                            // Person types 0 and 2 open the chat directly when the isnormalchat
                            // setting for this conversation is set; otherwise an asynchronous
                            // relation query runs and its result comes back through
                            // CHANGE_RELATION.
                            boolean normal = PrefsUtil.getBoolean(mContext, m.getConversationId() + "isnormalchat", false, "setting_info");
                            Intent intent = new Intent();
                            if (normal) {
                                intent.putExtra("type_chat", 0);
                                intent.putExtra("chat_data", m);
                                intent.setClass(mContext, ChatActivity.class);
                                startActivity(intent);
                            } else {
                                final ChatEntity chatEntityTemp = m;
                                InteractService.QueryRelationListener queryRaletionListener = new InteractService.QueryRelationListener() {
                                    @Override
                                    public void onResult(int relation) {
                                        Message msg = new Message();
                                        msg.arg1 = relation;
                                        msg.obj = chatEntityTemp;
                                        msg.what = CHANGE_RELATION;
                                        handler.sendMessage(msg);
                                    }
                                };
                                CommonUtils.queryChatRelation(m.getConversationId(), mContext, queryRaletionListener);
                            }

                        } else if (per.getType() == 1) {
                            //学生详情
                            final Intent intent2 = new Intent();
                            intent2.putExtra("type_chat", 0);
                            intent2.putExtra("chat_data", m);
                            intent2.setClass(mContext, ChatVoiceToStudentActivity.class);
                            startActivity(intent2);

                            CommonUtils.overrideSlideIn(mContext);
                        }
                    }
                    CommonUtils.probeChatPresence(mContext, m.getConversationId());
                } else {
                    // Every other type is opened as a group chat after its unread messages are
                    // cleared in the DAO.
                    Log.i("testtt", "群组会话");
                    chatMsgDaoImp.clearUnReadById(m.getConversationId());
                    Intent intent = new Intent();
                    intent.putExtra("type_chat", 0);
                    intent.putExtra("chat_data", m);
                    intent.setClass(getActivity(), ChatActivity.class);
                    startActivity(intent);
                }
                CommonUtils.overrideSlideIn(mContext);
            }
            // Saved for onResume; the early returns above, such as a missing DAO or position 2 in
            // the three-item mode, skip this save.
            PrefsUtil.putInt(mContext, "chatms_gposition", listView.getFirstVisiblePosition(), "star_prefsname");
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads nothing; the indicator is stopped after 100 ms.
        mBaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
            }
        }, 100);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void registerReceivers() {
        super.registerReceivers();
        // Creates any missing receiver; each forwards its new, deleted and modified lists to the
        // matching process method, which takes lock before touching the rows.
        if (personInfoReceiver == null) {
            personInfoReceiver = new PersInfoNoticeReceiver() {

                @Override
                public void processData(List<PersonInfo> newInfos,
                                        List<PersonInfo> deleteInfos, List<PersonInfo> modifyInfos,
                                        boolean isAdd) {
                    processPersonInfo(newInfos, deleteInfos, modifyInfos, isAdd);
                }
            };
        }

        if (userInfoReceiver == null) {
            userInfoReceiver = new UserInfoNoticeReceiver() {

                @Override
                public void processData(List<UserInfo> newInfos,
                                        List<UserInfo> deleteInfos, List<UserInfo> modifyInfos,
                                        boolean flag) {
                    processUserInfo(newInfos, deleteInfos, modifyInfos, flag);

                }
            };
        }
        if (friendBeanReceiver == null) {
            friendBeanReceiver = new FriendBeanNoticeReceiver() {

                @Override
                public void processData(List<FriendBean> newInfos,
                                        List<FriendBean> deleteInfos, List<FriendBean> modifyInfos,
                                        boolean flag) {
                    processFriend(newInfos, deleteInfos, modifyInfos, flag);

                }
            };
        }

        if (groupInfoReceiver == null) {
            groupInfoReceiver = new GrpInfoNoticeReceiver() {
                @Override
                public void processData(List<GroupInfo> newInfos,
                                        List<GroupInfo> deleteInfos,
                                        List<GroupInfo> modifyInfos,
                                        boolean flag) {
                    processGroupInfo(newInfos, deleteInfos, modifyInfos, flag);
                }
            };
        }

        if (chatMsgReceiver == null) {
            chatMsgReceiver = new ChatMsgNoticeReceiver() {
                @Override
                public void processData(List<ChatMsg> newInfos,
                                        List<ChatMsg> deleteInfos,
                                        List<ChatMsg> modifyInfos) {
                    processChatMsg(newInfos, deleteInfos, modifyInfos);
                }
            };
        }

        if (noticeReceiver == null) {
            noticeReceiver = new ReliableNoticeReceiver() {
                @Override
                public void processData(List<ReliableNotice> newInfos,
                                        List<ReliableNotice> deleteInfos,
                                        List<ReliableNotice> modifyInfos) {
                    processNotice(newInfos, deleteInfos, modifyInfos);
                }
            };
        }

        if (sysMsgReceiver == null) {
            sysMsgReceiver = new SystemMsgReceiver() {
                @Override
                public void processData(List<com.torvodex.umtv.simplexmpp.db.account.SystemMsg> newInfos,
                                        List<com.torvodex.umtv.simplexmpp.db.account.SystemMsg> deleteInfos,
                                        List<com.torvodex.umtv.simplexmpp.db.account.SystemMsg> modifyInfos) {
                    processSysMsg(newInfos, deleteInfos, modifyInfos);
                }
            };
        }

        if (moosInfoReceiver == null) {
            moosInfoReceiver = new MoosChangeReceiver() {

                @Override
                public void processData(List<MoosSchoolInfo> newInfos,
                                        List<MoosSchoolInfo> deleteInfos,
                                        List<MoosSchoolInfo> modifyInfos) {
                    processMoosInfo(newInfos, deleteInfos, modifyInfos);
                }
            };
        }

        Context activity = getActivity();

        // Each receiver is registered with the activity for its own action, so the activity must
        // be attached when this runs.
        activity.registerReceiver(personInfoReceiver, new IntentFilter("com.alverio.torvodex.person_info_change"));

        activity.registerReceiver(chatMsgReceiver, new IntentFilter("com.alverio.torvodex.chat_msg_change"));

        activity.registerReceiver(groupInfoReceiver, new IntentFilter("com.alverio.torvodex.group_info_change"));

        activity.registerReceiver(noticeReceiver, new IntentFilter("com.alverio.torvodex.reliable_notice_change"));

        activity.registerReceiver(sysMsgReceiver, new IntentFilter("com.alverio.torvodex.system_msg_change"));

        // 好友和非好友的改变要刷新 ...
        activity.registerReceiver(userInfoReceiver, new IntentFilter("com.alverio.torvodex.user_info_change"));

        // 本地联系人变化，也刷新 ...
        activity.registerReceiver(friendBeanReceiver, new IntentFilter("com.alverio.torvodex.friend_info_change"));

        activity.registerReceiver(moosInfoReceiver, new IntentFilter("com.alverio.torvodex.moos_info_change"));
    }

    @Override
    protected void unregisterReceivers() {
        super.unregisterReceivers();

        Context activity = getActivity();

        // Each registered receiver is unregistered and its field cleared, so the next
        // registerReceivers builds new instances.
        if (personInfoReceiver != null) {
            activity.unregisterReceiver(personInfoReceiver);
            personInfoReceiver = null;
        }

        if (userInfoReceiver != null) {
            activity.unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }

        if (friendBeanReceiver != null) {
            activity.unregisterReceiver(friendBeanReceiver);
            friendBeanReceiver = null;
        }

        if (chatMsgReceiver != null) {
            activity.unregisterReceiver(chatMsgReceiver);
            chatMsgReceiver = null;
        }

        if (groupInfoReceiver != null) {
            activity.unregisterReceiver(groupInfoReceiver);
            groupInfoReceiver = null;
        }

        if (noticeReceiver != null) {
            activity.unregisterReceiver(noticeReceiver);
            noticeReceiver = null;
        }

        if (sysMsgReceiver != null) {
            activity.unregisterReceiver(sysMsgReceiver);
            sysMsgReceiver = null;
        }

        if (moosInfoReceiver != null) {
            activity.unregisterReceiver(moosInfoReceiver);
            moosInfoReceiver = null;
        }

    }
}
