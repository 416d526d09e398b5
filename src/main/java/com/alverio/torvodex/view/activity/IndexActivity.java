/*
 * Runs the app's main tabbed screen. Four fragments share one container: messages, contacts, a
 * web-based service page and a personal page. A tab is switched by hiding all four and showing
 * one, and the bottom bar is recoloured to match. A static Handler, built first in onCreate, is
 * the hub other components post to. It drives the unread badge, full-screen toggling,
 * forced-logout dialogs, deferred data display and the update check. onCreate then binds views,
 * loads organisation and group data, registers broadcast receivers that onDestroy unregisters, and
 * syncs contacts in the background. onPostCreate starts services and subscribes to TV-login status
 * and remote select-member commands. Organisation-member and friend broadcasts update shared
 * static lists in MainApplication and ContactListFragment.
 */
package com.alverio.torvodex.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.scan.ScanResultHandler;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.http.MoosHttpManager;
import com.alverio.torvodex.protocol.http.WeiXinCodeLoginManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.protocol.origin.imp.GroupChatsManager;
import com.alverio.torvodex.receiver.FriendBeanNoticeReceiver;
import com.alverio.torvodex.receiver.MeetingCallNoticeReceiver;
import com.alverio.torvodex.receiver.NetConnectionReceiver;
import com.alverio.torvodex.receiver.OrgMembNoticeReceiver;
import com.alverio.torvodex.service.GrayService;
import com.alverio.torvodex.service.SelectMemberService;
import com.alverio.torvodex.service.UpdateService;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.update.UpdateManager;
import com.alverio.torvodex.util.CustomProgressDialog;
import com.alverio.torvodex.util.AppDataManager;
import com.alverio.torvodex.util.ADConfigLoader;
import com.alverio.torvodex.util.ServiceConfigSyncer;
import com.alverio.torvodex.util.OrgInfoSorter;
import com.alverio.torvodex.util.PersonInfoLoader;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ActivityHelper;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.meeting.MeetingCalledManager;
import com.alverio.torvodex.util.meeting.AudioRouteManager;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ContactLoader;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.ToastUtil;
import com.alverio.torvodex.util.AccountDataCleaner;
import com.alverio.torvodex.util.DialogUtil;
import com.alverio.torvodex.view.activity.video.DetailActivity;
import com.alverio.torvodex.view.fragment.ContactFragment;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.fragment.GroupFragment;
import com.alverio.torvodex.view.fragment.MineFragment;
import com.alverio.torvodex.view.fragment.MoosFragment;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.alverio.torvodex.view.view.InterceptFrameLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ValidCodeEntity;
import com.torvodex.umtv.simplexmpp.db.common.AccountDetail;
import com.torvodex.umtv.simplexmpp.db.impl.AccountDetailDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.OrgInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.OrgMemberDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;
import com.torvodex.umtv.simplexmpp.protocol.command.CommandAPI;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.CommandItem;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.SelectUserCommand;
import com.torvodex.umtv.simplexmpp.protocol.org.response.ApplyListResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.OrgSumResponse;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.m.MQrLoginAPI;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.m.OnMQrLoginNotifyListener;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.m.entity.LoginStatusEntity;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.AccountConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

import rx.functions.Action1;

/**
 * 首页
 */
@SuppressLint("ResourceAsColor")
public class IndexActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Created lazily in initReceivers for the two meeting actions, registered on mContext, and
     * unregistered in onDestroy when non-null; it is public so other code can reach the same
     * instance.
     */
    public MeetingCallNoticeReceiver meetingCallNoticeReceiver;
    // 下面的菜单条
    private RelativeLayout msgMenuLayout, contactMenuLayout, mineMenuLayout,
            serviceMenuLayout;
    private TextView contactTitle, msgTitle;
    private TextView msgCount;
    private ImageView activity_main_service_news, activity_main_mine_new_msg;
    private ImageView contactImage, contactNews, mineImage,
            serviceImage, msgImage;
    private TextView serviceTitle, mineTitle;

    // 四个界面
    private ContactFragment contactFragment;
    private MineFragment mineFragment;
    private MoosFragment serviceFragment;
    private MsgFragment msgFragment;

    /**
     * Starts at 1 (messages), but initView overwrites it with the service tab, a restored value or
     * the tab named in the intent. The back key, the full-screen message and the re-tap check in
     * switchFragment all read it.
     */
    private int currentIndex = 1;
    /**
     * Each tag is used both when a fragment is added and when hideFragment finds it again with
     * findFragmentByTag. Renaming one means a recreated activity no longer finds its old fragment
     * and adds a second copy.
     */
    private final static String MSG_FRAGMENT = "msgFragment",
            MINE_FRAGMENT = "mineFragment", SERVICE_FRAGMENT = "servicefragment";
    public final static String CONTACT_FRAGMENT = "contactFragment";
    /**
     * Bundle key under which onSaveInstanceState stores currentIndex and initView reads it back.
     */
    private final static String CURRETN_INDEX = "currentIndex";

    /**
     * Tab numbers 1 to 4 shared by switchFragment, switchMenu and InterceptFrameLayout.setIndex;
     * the service and mine values are public so other classes can ask for those tabs.
     */
    private final int INDEX_MSG_FRAGMENT = 1, INDEX_CONTACT_FRAGMENT = 2;
    public static final int INDEX_SERVICE_FRAGMENT = 3, INDEX_MINE_FRAGMENT = 4;
    private View mainMenuBar;
    /**
     * Obtained in a field initializer before onCreate runs; switchFragment fetches it again if it
     * is ever null.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    Activity mContext;
    private Logger logger = Logger.getLogger(IndexActivity.class);
    private CustomProgressDialog progressDialog = null;
    /**
     * Filled by initGroupData from GeneralManager. It stays null if that lookup threw, and
     * onResume still passes it to GroupChatsManager.
     */
    XMPPConnection connection = null;
    /**
     * Static and replaced on every onCreate, so static callers such as loadOverGoToMain and
     * sendFullScreen post to the handler of the most recently created instance. It is null until
     * the first onCreate.
     */
    public static Handler handler;
    /**
     * msg.what codes handled by the callback in onCreate. They are case labels of one switch, so
     * two equal values would not compile; codes outside the switch, such as ACTION_FINISH, are
     * ignored by it.
     */
    public static final int SHOW_TOAST_FAIL = 1, HANDLER_TYPE_NOTIFICATION = 0,
            HANDLER_UPDATE_MSG_COUNT = 2, ACTION_UPDATE_DIALOG = 1000,
            ACTION_FILE_SEND_MSG = 1100, ACTION_EXIT_ORG = 1200,
            ACTION_FILE_JOIN_ORG = 1300, SHOW_DATA = 1400,ACTION_SET_FULLSCREEN = 1500,
            MOVE_TASK_TO_BACK = 1600,SERVICE_REMIND = 2329,WORKLINE_REMIND = 2330,
            PUSH_TOKENID = 2340, INIT_GROUP_DATA = 2341, SWITCH_MSG_FRAGMINT = 23222;
    // 是否有新版本
    public static final int ACTION_NOT_NEW_VERSION_TOAST = 900,
            ACTION_NOT_NETWORK_TOAST = 800, ACTION_OTHER_LOGIN = 500,ER_LOGIN = 2328;

    /**
     * Intent extra read in onCreate into isJoinNewOrg; getOrgMembSumInfoAll sets the flag back to
     * false.
     */
    public static final String JOIN_NEW_ORG = "join_new_org";
    private boolean isJoinNewOrg = false;
    private PersonInfo searchPerson = null;
    /**
     * ACTION_CHANGE_PSW and ACTION_RE_LOGIN each open a forced-logout dialog; the message's obj,
     * if any, is the phone number used to prefill the login screen.
     */
    public static final int ACTION_FINISH = 400, ACTION_CHANGE_PSW = 501,
            ACTION_RE_LOGIN = 502;
    /**
     * Registered for indexActivityBroadcastReceiver in onCreate; that receiver's onReceive does
     * nothing with it.
     */
    public static final String ACTION_LOG_COLLECTION = "com.alverio.torvodex.action_log_collection";
    /**
     * Static guard for ACTION_EXIT_ORG: while it is true, a second exit message is dropped, and it
     * is cleared again when the removal loop ends.
     */
    public static boolean isOutOrg = false;
    /**
     * Set true by loadOverGoToMain. The ACTION_FILE_SEND_MSG fallback, posted 20 seconds after
     * loading starts, calls showData only while this is still false.
     */
    public static boolean issendmsg = false;
    /**
     * False while this activity is resumed and true after onPause, so other code can tell whether
     * the screen is in the foreground.
     */
    public static boolean noticefalg = false;
    boolean isonActivityResult = false;
    private InterceptFrameLayout mInterceptLayout;
    /**
     * Counts above this are shown as "99+": 99 prints as "99", 100 prints as "99+".
     */
    private static final int MAX_UNREAD_COUNT = 99;
    /**
     * Static counter bumped by loadOverGoToMain. Only the call that takes it to exactly 1 posts
     * SHOW_DATA, and this class never sets it back to 0.
     */
    public static int is_load_over = 0;
    /**
     * Passed by goLogin as the "phone" extra; a blank value becomes the empty string.
     */
    private String now_phone;

    private PushAgent mPushAgent;
    private CommandAPI.PartCommandListener selectUserListener;
    /**
     * Registered with MQrLoginAPI in onCreate and removed in onDestroy. Its callbacks open the
     * authorisation screen or set tvLoginStatus and ask MsgFragment to refresh.
     */
    private OnMQrLoginNotifyListener mQrLoginNotifyListener = new OnMQrLoginNotifyListener() {
        @Override
        public void onWaitAuthNotify(String uuid) {
            LogUtil.debug("BlueAuth", "onWaitAuthNotify 1");

            // Same action as status 1 in the TV status check in onPostCreate: open
            // AuthLoginActivity in TV-login mode with the slide-in transition.
            Intent authIntent = new Intent(mContext, AuthLoginActivity.class);
            authIntent.putExtra("isTVLogin", true);
            mContext.startActivity(authIntent);
            CommonUtils.overrideSlideIn(mContext);
        }

        @Override
        public void onAuthRejectNotify() {
            BroadcastSender.sendAuthRejected(mContext);
            LogUtil.debug("BlueAuth", "onAuthRejectNotify 2");
        }

        @Override
        public void onLoginSuccessNotify() {
            // MsgFragment.handler is used without a null check here, so the messages fragment must
            // already exist when this notification arrives.
            tvLoginStatus = 1;
            MsgFragment.handler.sendEmptyMessage(MsgFragment.HANDLER_TV_LOGIN_STATUS);
            LogUtil.debug("BlueAuth", "onLoginSuccessNotify 3");
        }

        @Override
        public void onLoginFailedNotify() {
            LogUtil.debug("BlueAuth", "onLoginFailedNotify 4");
        }

        @Override
        public void onLogoutNotify() {
            // Logout sets the status back to 0 and sends the same refresh message as a successful
            // login.
            tvLoginStatus = 0;
            MsgFragment.handler.sendEmptyMessage(MsgFragment.HANDLER_TV_LOGIN_STATUS);
            LogUtil.debug("BlueAuth", "onLogoutNotify 5");
        }
    };
    /**
     * 1 after a TV login success or status 2, 0 after logout or any other status; each change is
     * followed by HANDLER_TV_LOGIN_STATUS to MsgFragment.
     */
    public static int tvLoginStatus = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        logger.info("BlueTab ===> onCreate");
        LogUtil.debug("BlueStart", "IndexActivity.onCreate.start=" + Thread.currentThread().getName());
        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;

        // Creates the meeting-call manager with this activity as soon as a context exists. Later
        // calls use the one-argument getInstance, and onDestroy and the logout paths release it.
        MeetingCalledManager.getInstance(mContext, this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_index);
        ActivityHelper.init(this);
        CommonUtils.ensureCurrentAccount(this);
        // Paired with removeNotifyListener in onDestroy; without the removal, the API would keep
        // calling back into a destroyed activity.
        MQrLoginAPI.getInstance().addNotifyListener(mQrLoginNotifyListener);

        // Built on the main thread without an explicit Looper, so the Handler binds to the main
        // looper and every case below may touch views directly.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                // Returning false without work keeps a null message from reaching the switch.
                if (msg == null) {
                    return false;
                }
                switch (msg.what) {
                    case SHOW_TOAST_FAIL:
                        ToastUtil.getInstance(mContext).show(
                                getString(R.string.login_fail_again));
                        break;
                    case HANDLER_TYPE_NOTIFICATION:
                        if (MainApplication.containsActivity(IndexActivity.this)) {
                            switchFragment(INDEX_MSG_FRAGMENT);
                        }
                        break;
                    // 消息数目处理
                    case HANDLER_UPDATE_MSG_COUNT:
                        // Badge rule: 1 to 9 uses the small background (5 shows "5"), 10 to 99
                        // uses the wide one (42 shows "42"), above 99 shows "99+" (150), and 0 or
                        // negative hides the badge and empties it. The raw count is saved
                        // afterwards in every case.
                        int count = msg.arg1;
                        if (count > 0 && count < 10) {
                            msgCount.setVisibility(View.VISIBLE);
                            msgCount.setBackgroundResource(R.drawable.msg_notice_1);
                            msgCount.setText(count + "");

                        } else if (count >= 10) {
                            msgCount.setVisibility(View.VISIBLE);
                            msgCount.setBackgroundResource(R.drawable.msg_notice_2);
                            if (count > MAX_UNREAD_COUNT) {
                                msgCount.setText("99+");
                            } else {
                                msgCount.setText(count + "");
                            }
                        } else {
                            msgCount.setVisibility(View.INVISIBLE);
                            msgCount.setText("");

                        }
                        AccountDataCleaner.updateUnreadCount(count, mContext);
                        break;
                    case ACTION_UPDATE_DIALOG:
                        // 检查更新
                        UpdateManager.checkUpdate(mContext, false, UpdateManager.ShowLevel.normal, new UpdateManager.CheckResultListener() {
                            @Override
                            public void onCheckResult(int code, String description) {
                            }
                        }, true);
                        break;
                    // 发送文件消息，超时后仍未发送时显示数据
                    case ACTION_FILE_SEND_MSG:
                        // Fallback posted 20 seconds after getOrgMembSumInfoAll. If
                        // loadOverGoToMain has not fired by then, the data is shown anyway; if it
                        // fires later, SHOW_DATA shows it again.
                        if (!issendmsg) {

                            showData();
                        }
                        break;
                    case ACTION_EXIT_ORG:
                        // isOutOrg keeps a second exit message from starting while one is being
                        // handled, and it is cleared after the loop whether or not a match was
                        // found.
                        if (isOutOrg) {// 正在处理退出组织,就不能再操作了
                            break;
                        } else {
                            isOutOrg = true;
                        }
                        // msg.obj must be a non-null String organisation id, because equals is
                        // called on it.
                        String orgid = (String) msg.obj;
                        for (int i = 0; i < MainApplication.orgList.size(); i++) {
                            // Only the first organisation with this id is removed, and break stops
                            // the loop before the shifted indexes are visited. If it was the admin
                            // organisation, the admin count and org are cleared first.
                            if (orgid.equals(MainApplication.orgList.get(i).getOrgId())) {
                                if (orgid.equals(MainApplication.loginStatus.getAdminOrg())) {
                                    MainApplication.loginStatus.setAdminCount(0);
                                    MainApplication.loginStatus.setAdminOrg("");
                                }
                                MainApplication.orgList.remove(i);
                                LogUtil.debug("zzw", "当前加入组织的大小==="
                                        + MainApplication.orgList.size());
                                break;
                            }
                        }
                        isOutOrg = false;
                        break;
                    // Sent when organisation info could not be loaded. It shows a toast, opens
                    // LoginActivity and finishes this screen.
                    case ACTION_FILE_JOIN_ORG:
                        ToastUtil.getInstance(mContext).show("获取组织信息失败");
                        Intent loginIntent = new Intent(mContext,LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                        break;
                    case ACTION_SET_FULLSCREEN:
                        // Returning false before initView has bound the menu bar avoids a null
                        // view.
                        if (mainMenuBar == null) {
                            return false;
                        }
                        // The bar is hidden only for arg1 == 1 on the service tab; any other
                        // value, or any other tab, shows it. switchFragment always sends "0", so
                        // changing tabs restores the bar.
                        if (msg.arg1 == 1 && currentIndex == INDEX_SERVICE_FRAGMENT) {
                            mainMenuBar.setVisibility(View.GONE);
                        } else {
                            mainMenuBar.setVisibility(View.VISIBLE);
                        }


                        break;
                    case SHOW_DATA:
                        showData();
                        break;
                    case WORKLINE_REMIND:
                        // msg.obj must be a non-null Boolean here and in SERVICE_REMIND, since it
                        // is cast and unboxed; true shows the dot, false hides it.
                        if((Boolean)msg.obj){
                            activity_main_mine_new_msg.setVisibility(View.VISIBLE);
                        }else {
                            activity_main_mine_new_msg.setVisibility(View.GONE);
                        }
                        break;
                    case SERVICE_REMIND:
                        if((Boolean)msg.obj){
                            activity_main_service_news.setVisibility(View.VISIBLE);
                        }else {
                            activity_main_service_news.setVisibility(View.GONE);
                        }
                        break;
                    case MOVE_TASK_TO_BACK:
                        // Leaves the app only if this arrives within 500 ms of the last back press
                        // that navigated the service page back. A press at 1000 and a message at
                        // 1300 gives 300, which moves the task back; a message at 1700 does not.
                        Long onKeyDown_KeyCode_ActivityMain_Time = System.currentTimeMillis();
                        logger.info("moosurlt  onPageStarted  currentUrl  time== " + onKeyDown_KeyCode_ActivityMain_Time + ")" +
                                "(onKeyDownTime == " + String.valueOf(onKeyDownTime) + ")" +
                                "(time-onKeyDownTime == " + (onKeyDown_KeyCode_ActivityMain_Time - onKeyDownTime));
                        if (onKeyDown_KeyCode_ActivityMain_Time - onKeyDownTime < 500) {
                            moveTaskToBack(true);
                        }
                        break;
                    case ER_LOGIN:
                        // Changed-account case: all activities but this one are closed first, and
                        // the logout work runs only when the user confirms the dialog.
                        MainApplication.finishActivitiesExceptIndex();
                        DialogUtil.showHtmlSureDialog(mContext,getString(R.string.update_apk_dialog_title),"你的登录账号已经修改，请用新账号重新登录。如有疑问，请联系组织管理员",getString(R.string.sure),mContext,new DialogUtil.SureCallback() {
                            @Override
                            public void sure() {
                                MainApplication.finishSwitchAccountActivities();
                                // A failure to clear the stored account is only printed. The
                                // finally block makes sure cookies, managers, the login session,
                                // activities, the meeting manager, DAOs, the badge, preferences
                                // and the session are all reset anyway.
                                try {
                                    AccountInfoDaoImpl.getInstance(mContext).clearCurrentAccount();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }finally {
                                    CommonUtils.clearCookies(IndexActivity.this.mContext);
                                    AppDataManager.initManagers();
                                    LoginManager manager = LoginManager.getInstance();
                                    manager.logout();
                                    // The login screen is started before finishIndexActivities and
                                    // finishAllActivities run, so the app still has a screen to
                                    // show once the others close.
                                    goLogin();
                                    MainApplication.finishIndexActivities();
                                    MainApplication.finishAllActivities();
                                    MeetingCalledManager.getInstance(mContext).release();
                                    AppDataManager.initAllDaos();
                                    AccountDataCleaner.updateUnreadCount(0, mContext);
                                    //清除Pref中的数据
                                    AppDataManager.saveDefaultPrefs(mContext);
                                    //清除session
                                    AppDataManager.clearSessionData();
                                    // Code 1 goes to the chat notification manager's UI handler
                                    // only when that handler exists; the same step ends every
                                    // forced-logout path.
                                    if (ChatNotificationManager.uiHandler != null) {
                                        Message message = new Message();
                                        message.what = 1;
                                        ChatNotificationManager.uiHandler.sendMessage(message);
                                    }
                                }

                            }
                        });
                        break;
                    // 账号被其他人登录，被强制下线
                    case ACTION_OTHER_LOGIN:
                        // Other activities are closed and the cached organisation list is emptied
                        // at once, before the user answers, so no screen keeps showing the old
                        // account's organisations.
                        MainApplication.finishActivitiesExceptIndex();
                        if (MainApplication.orgList != null) {
                            MainApplication.orgList.clear();// 清空数据
                        }
                        // A missing obj becomes the empty string, so the phone extra passed to
                        // LoginActivity is never null.
                        final String phoneN = msg.obj == null ? "" : (String) msg.obj;
                        DialogUtil.showSureDialog(mContext, getString(R.string.offline_notice),
                                getString(R.string.offline_notice_content), mContext,
                                new DialogUtil.SureCallback() {
                                    @Override
                                    public void sure() {
                                        Intent selectIntent = new Intent(mContext,
                                                LoginActivity.class);
                                        selectIntent.putExtra("phone", CommonUtils.isBlank(phoneN) ? "" : phoneN);
                                        startActivity(selectIntent);
                                        finish();
                                        CommonUtils.overrideSlideIn(mContext);
                                        // finishActivitiesExcept(mContext) keeps this activity,
                                        // which has already called finish, while the rest are
                                        // closed. The DAOs, badge, cookies, managers, preferences
                                        // and session are then reset.
                                        MainApplication
                                                .finishActivitiesExcept(mContext);
                                        MeetingCalledManager.getInstance(mContext).release();
                                        AppDataManager.initAllDaos();
                                        AccountDataCleaner.updateUnreadCount(0, mContext);
                                        CommonUtils.clearCookies(IndexActivity.this.mContext);
                                        AppDataManager.initManagers();

                                        //清除Pref中的数据
                                        AppDataManager.saveDefaultPrefs(mContext);
                                        //清除session
                                        AppDataManager.clearSessionData();
                                        if (ChatNotificationManager.uiHandler != null) {
                                            Message message = new Message();
                                            message.what = 1;
                                            ChatNotificationManager.uiHandler.sendMessage(message);
                                        }
                                        // Passes false after logout, while the authenticated paths
                                        // elsewhere in this class pass true.
                                        CommonUtils.uploadPushToken(false);
                                    }
                                });
                        break;
                    // 账号已改密码，被强制下线
                    case ACTION_CHANGE_PSW:
                        // Changed-password case: the same dialog flow as ACTION_OTHER_LOGIN, but
                        // the confirm step also clears the stored account and calls
                        // LoginManager.logout, like ER_LOGIN.
                        MainApplication.finishActivitiesExceptIndex();
                        if (MainApplication.orgList != null) {
                            MainApplication.orgList.clear();// 清空数据
                        }
                        final String phoneN1 = msg.obj == null ? "" : (String) msg.obj;
                        DialogUtil.showSureDialog(mContext,
                                getString(R.string.offline_notice),
                                getString(R.string.change_psw_notice_content),
                                mContext, new DialogUtil.SureCallback() {
                                    @Override
                                    public void sure() {
                                        Intent selectIntent = new Intent(mContext, LoginActivity.class);
                                        selectIntent.putExtra("phone",
                                                CommonUtils.isBlank(phoneN1)
                                                        ? ""
                                                        : phoneN1);
                                        startActivity(selectIntent);
                                        finish();
                                        CommonUtils.overrideSlideIn(mContext);
                                        // Clearing the account may throw; the finally block keeps
                                        // the rest of the logout from being skipped.
                                        try {
                                            AccountInfoDaoImpl.getInstance(mContext).clearCurrentAccount();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            AppDataManager.initManagers();
                                            CommonUtils.clearCookies(IndexActivity.this.mContext);
                                            LoginManager.getInstance().logout();
                                            goLogin();
                                            MainApplication.finishIndexActivities();
                                            MainApplication.finishAllActivities();
                                            MeetingCalledManager.getInstance(mContext).release();
                                            AppDataManager.initAllDaos();
                                            AccountDataCleaner.updateUnreadCount(0, mContext);

                                            //清除Pref中的数据
                                            AppDataManager.saveDefaultPrefs(mContext);
                                            //清除session
                                            AppDataManager.clearSessionData();
                                            if (ChatNotificationManager.uiHandler != null) {
                                                Message message = new Message();
                                                message.what = 1;
                                                ChatNotificationManager.uiHandler.sendMessage(message);
                                            }
                                        }
                                    }
                                });
                        break;
                    // 需要重新登录，被强制下线
                    case ACTION_RE_LOGIN:
                        // Re-login case: the same flow as ACTION_OTHER_LOGIN except that the
                        // unread count is not reset to 0 before the preferences and session are
                        // cleared.
                        MainApplication.finishActivitiesExceptIndex();
                        if (MainApplication.orgList != null) {
                            MainApplication.orgList.clear();// 清空数据
                        }
                        final String phoneN2 = msg.obj == null ? "" : (String) msg.obj;
                        DialogUtil.showSureDialog(mContext,
                                getString(R.string.login_offline_notice),
                                getString(R.string.login_offline_notice_content),
                                mContext, new DialogUtil.SureCallback() {
                                    @Override
                                    public void sure() {
                                        Intent selectIntent = new Intent(mContext, LoginActivity.class);
                                        selectIntent.putExtra("phone", CommonUtils.isBlank(phoneN2) ? "" : phoneN2);
                                        startActivity(selectIntent);
                                        finish();
                                        CommonUtils.overrideSlideIn(mContext);
                                        MainApplication
                                                .finishActivitiesExcept(mContext);
                                        MeetingCalledManager.getInstance(mContext).release();
                                        AppDataManager.initAllDaos();
                                        CommonUtils.clearCookies(IndexActivity.this.mContext);
                                        AppDataManager.initManagers();

                                        //清除Pref中的数据
                                        AppDataManager.saveDefaultPrefs(mContext);
                                        //清除session
                                        AppDataManager.clearSessionData();
                                        if (ChatNotificationManager.uiHandler != null) {
                                            Message message = new Message();
                                            message.what = 1;
                                            ChatNotificationManager.uiHandler.sendMessage(message);
                                        }
                                        CommonUtils.uploadPushToken(false);
                                    }
                                });
                        break;
                    case ACTION_NOT_NETWORK_TOAST:
                        // 无网络提示
                        ToastUtil.getInstance(mContext).show(
                                mContext.getString(R.string.download_no_network));
                        break;
                    case ACTION_NOT_NEW_VERSION_TOAST:
                        // 无新版本提示
                        ToastUtil.getInstance(mContext).show(
                                mContext.getString(R.string.update_apk_new_version));
                        break;
                    case PUSH_TOKENID:
                        // The token is uploaded only while the XMPP connection is authenticated;
                        // otherwise the message does nothing.
                        if (GeneralManager.getInstance().getConnection().isAuthenticated()) {
                            CommonUtils.uploadPushToken(true);
                        }
                        break;
                    case INIT_GROUP_DATA:
                        // Reloads organisation, group, friend and apply-list data the same way as
                        // at start-up.
                        initGroupData();
                        break;
                    case SWITCH_MSG_FRAGMINT:
                        // Switches both the fragment and the bar colours, the same pair of calls a
                        // tap on the messages tab makes.
                        switchFragment(INDEX_MSG_FRAGMENT);
                        switchMenu(INDEX_MSG_FRAGMENT);
                        break;
                }
                // Returning false lets Handler.handleMessage run after the callback; the plain
                // Handler used here does nothing there.
                return false;
            }
        };
        // Must be assigned before initView and initGroupData. switchFragment posts through
        // sendFullScreen, and getOrgMembSumInfoAll posts its delayed fallback through this handler
        // without a null check.
        handler = new Handler(callback);
        // getConnection is dereferenced directly here, so GeneralManager must already hold a
        // connection; push-token upload and config fetch happen only when it is authenticated.
        if (GeneralManager.getInstance().getConnection().isAuthenticated()) {
            CommonUtils.uploadPushToken(true);
            CommonUtils.fetchSystemConfig(mContext, new String[0]);
        }
        Intent intent = getIntent();
        if (intent != null) {
            isJoinNewOrg = intent.getBooleanExtra(JOIN_NEW_ORG, false);
        }

        mPushAgent = PushAgent.getInstance(this);
        // Lets the push SDK record the start of the app; it has to run on each launch of the main
        // screen.
        mPushAgent.onAppStart();

        initView(savedInstanceState);
        LogUtil.debug("updateinfo", "index update");

        // 加载组织
        initGroupData();

        // Each receiver registered here is unregistered in onDestroy. Keep the two lists in step
        // or the context keeps a reference to a destroyed activity.
        registerReceiver(showContactList, new IntentFilter("com.alverio.torvodex.friend_info_change"));
        registerReceiver(orgMembNoticeReceiver, new IntentFilter("com.alverio.torvodex.org_memb_change"));

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_LOG_COLLECTION);
        registerReceiver(indexActivityBroadcastReceiver, mIntentFilter);
        registerReceiver(localBarBroadCastReceiver, new IntentFilter("com.alverio.torvodex.hide_local_bar"));
        registerReceiver(netConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        MainApplication.addActivity(IndexActivity.this);
        // 启动后延迟3秒检测更新
        handler.sendEmptyMessageDelayed(ACTION_UPDATE_DIALOG, 3000);

        //同步手机通讯录，读取本地联系人信息
        BackgroundTask backgroundTask = new BackgroundTask() {
            @Override
            public void run() {
                Looper.prepare();
                ContactLoader.syncPhoneContacts(mContext);
                final Looper looper = Looper.myLooper();
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        looper.quit();
                    }
                });
                Looper.loop();
                super.run();
            }
        };
        new Thread(backgroundTask).start();

        // Asks for the "$time" system config and stores the gap between local time and the
        // returned time in MainApplication.userId. Example: a returned time of 10:00:00.000 read
        // at a local 10:00:02.500 stores 2500.
        InteractService.getSystemConfig(GeneralManager.getUserJid(), GeneralManager.getServiceSystemConfig(),
                new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        if(success && null != result && result instanceof SystemConfigPacket){
                            HashMap<String, String> itemMap = ((SystemConfigPacket)result).getConfigValues();
                            // Any result map with zero entries or more than one is ignored; only a
                            // single-entry answer is used.
                            if (itemMap.size() > 1 || itemMap.size() == 0) return;
                            for (String key : itemMap.keySet()) {
                                if (!CommonUtils.isBlank(itemMap.get(key))) {
                                    Date date = CommonUtils.parseCompactDate(itemMap.get(key));
                                    if (null != date) {
                                        long time = date.getTime();
                                        long now = System.currentTimeMillis();
                                        MainApplication.userId = now - time;
                                    }
                                }
                            }
                        }
                    }
                }, mContext, "$time");

        // Handles a deep-link URI that launched the activity; onNewIntent does the same for later
        // links.
        processScheme(getIntent());

        LogUtil.debug("BlueStart", "IndexActivity.onCreate.end=" + Thread.currentThread().getName());


        //初始化提醒接受信息
        initReceivers();

        // Paired with AudioRouteManager.destroy in onDestroy.
        AudioRouteManager.getInstance().registerHeadsetReceiver(mContext);
        initUMengPush();
        initNewMessageSet();
    }

    /**
     * 新消息通知设置提醒
     */
    private void initNewMessageSet() {
        // The flag defaults to true, so the badge-settings dialog shows once on a device brand
        // that supports badges and is then turned off. On any other brand the flag is cleared
        // silently and nothing is shown.
        boolean isShow = PrefsUtil.getBoolean(mContext,
                "jkey_first_news_message_set", true,
                "star_prefsname");
        if(!CommonUtils.isBrandSupportingBadge()){
            PrefsUtil.putBoolean(mContext,
                    "jkey_first_news_message_set", false,
                    "star_prefsname");
            return;
        }
        if (isShow) {
            DialogUtil.showStandardDialogWithFlag("新消息通知设置",
                    CommonUtils.getBrandBadgeTip(),
                    "我知道了",
                    "查看详情",
                    mContext, R.color.theme_green, new DialogUtil.ButtonCallback() {
                        @Override
                        public void sure() {

                        }

                        @Override
                        public void cancel() {
                            // The second button, wired to cancel, opens the brand's help page in
                            // WebPageActivity with type 4.
                            String url = CommonUtils.getBrandHelpUrl();
                            Intent intent = new Intent();
                            intent.setClass(mContext, WebPageActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("type", 4);
                            startActivity(intent);
                            CommonUtils.overrideSlideIn(mContext);
                        }
                    },true);
            PrefsUtil.putBoolean(mContext, "jkey_first_news_message_set", false,
                    "star_prefsname");
        }

    }

    /**
     * 获取推送 tokenId 并保存
     */
    private void initUMengPush() {
        // Reads the push token cached by the push library. An empty token leaves channelName and
        // preferences untouched; otherwise it is stored and uploaded if the connection is
        // authenticated.
        String tokenId = com.peng.one.push.cache.OnePushCache.getToken(this);
        if (!TextUtils.isEmpty(tokenId)) {
            MainApplication.channelName = tokenId;
            PrefsUtil.putString(MainApplication.appContext, "push_tokenid", MainApplication.channelName, "star_prefsname");
            if (GeneralManager.getInstance().getConnection().isAuthenticated()) {
                CommonUtils.uploadPushToken(true);
            }
        }
    }

    /**
     * Reads the "operation" query parameter. "authorize" packs device, barCode, barSign and
     * tokenType into JSON, and "operatelive" packs url and boxId. Either result is fed to
     * ScanResultHandler as a successful scan; any other operation, or a missing URI, does nothing.
     */
    private void processScheme(Intent intent) {
        if(intent == null) return;
        Uri uri = intent.getData();
        if (uri == null) return;
        String operation = uri.getQueryParameter("operation");
        if (TextUtils.equals(operation, "authorize")) {
            //授权
            String device = uri.getQueryParameter("device");
            String barCode = uri.getQueryParameter("barCode");
            String barSign = uri.getQueryParameter("barSign");
            String tokenType = uri.getQueryParameter("tokenType");
            JsonObject jsBody = new JsonObject();
            jsBody.addProperty("device", device);
            jsBody.addProperty("barCode", barCode);
            jsBody.addProperty("barSign", barSign);
            jsBody.addProperty("tokenType", tokenType);
            String content = jsBody.toString();
            Intent data = new Intent();
            data.putExtra("content", content);

            // The same request code is what onActivityResult checks before showing its
            // authorisation toasts.
            ScanResultHandler.getInstance(this).onActivityResult(30781, Activity.RESULT_OK, data);
        } else if (TextUtils.equals(operation, "operatelive")) {
            //打开直播
            String url = uri.getQueryParameter("url");
            String boxId = uri.getQueryParameter("boxId");
            JsonObject jsBody = new JsonObject();
            jsBody.addProperty("url", url);
            jsBody.addProperty("boxId", boxId);
            String content = jsBody.toString();
            Intent data = new Intent();
            data.putExtra("content", content);

            // Passed with request code -1; ScanResultHandler decides what to open from the JSON
            // content.
            ScanResultHandler.getInstance(this).onActivityResult(-1, Activity.RESULT_OK, data);
        }

    }

    @Override
    protected void onResume() {
        logger.info("BlueTab ===> onResume");
        super.onResume();
        // Marks the activity as in the foreground; onPause sets it back to true.
        noticefalg = false;

        CommonUtils.refreshPresenceStates(mContext);
        MobclickAgent.onResume(this);

        // 设置屏幕宽度
        if (MainApplication.screenWidth == 0) {
            CommonUtils.initScreenMetrics(this);
        }
        // Re-requests joined group rooms only when no group info is cached, so a resume after the
        // groups are loaded makes no extra request; the result is ignored.
        if (GroupFragment.groupInfos == null
                || GroupFragment.groupInfos.size() == 0) {
            GroupChatsManager.getInstance(connection, mContext,
                    GeneralManager.getUserJid());
            GroupChatsManager.getJoinedRooms(connection,
                    GeneralManager.getServiceGroupName(),
                    GeneralManager.getUserJid(), mContext,
                    new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean success, Object result) {
                        }
                    });
        }

        // Called on every resume and on every tab switch, so the background login is re-checked
        // whenever the user returns.
        GeneralManager.getInstance().daemonLogin(this, true);

        BackgroundTask backgroundTask = new BackgroundTask() {
            @Override
            public void run() {
                LogUtil.debug("contactload", "读取前");
                // Contacts are synced here only when the "jkey_contact_is_read" flag is false (it
                // defaults to true) and the phone has contacts. The work runs on the shared thread
                // pool so onResume never blocks.
                if (!PrefsUtil.getBoolean(mContext,
                        "jkey_contact_is_read", true,
                        "star_prefsname")
                        && ContactLoader.hasContacts(mContext)) {
                    ContactLoader.syncPhoneContacts(mContext);
                }
                LogUtil.debug("contactload", "读取后");
                super.run();
            }
        };
        ThreadPools.executor.execute(backgroundTask);
        LogUtil.debug("testtt", "onResume()wancheng" + CommonUtils.formatDate(new Date()));
        logger.info("meetinglog   indexactivity 初始化已经完成");

    }

    @Override
    public void onPostCreate(Bundle bundle) {
        logger.info("BlueTab ===> onPostCreate");
        super.onPostCreate(bundle);
        // GrayService is started each time onPostCreate runs.
        startService(new Intent(getApplicationContext(), GrayService.class));
        // 启动同步 Service Config
        ServiceConfigSyncer serviceConfigSyncer = new ServiceConfigSyncer();
        serviceConfigSyncer.syncServiceConfig();
        ADConfigLoader adConfigLoader = new ADConfigLoader();
        adConfigLoader.loadAdConfig();
        // Loads the stored open id into the login manager's static field before any login code
        // reads it.
        WeiXinCodeLoginManager.WX_OPEN_ID = PrefsUtil.getWxOpenId(mContext);
        loadAccountPhoneInfo();
        // Skipped when no current person is set. Otherwise the moos data is loaded on the thread
        // pool once the valid-code request answers, whether or not it succeeded.
        if (MainApplication.currentPerson != null) {
            InteractService.getValidCode(MainApplication.currentPerson.getJid() + "/android", new InteractService.GetValidCodeListener() {
                @Override
                public void onResult(boolean success, ValidCodeEntity validCode) {
                    ThreadPools.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // 获取moos信息
                            MoosHttpManager.getInstance().loadAllMoosInfos(MainApplication.appContext, null);
                        }
                    });

                }
            });
        }
        //检查TV端登录状态
        MQrLoginAPI.getInstance().getTVLoginStatus()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoginStatusEntity>() {
                    @Override
                    public void call(LoginStatusEntity loginStatusEntity) {
                        int status = loginStatusEntity.getStatus();
                        if (status == 1) {
                            LogUtil.debug("BlueAuth", "status(1):等待授权");

                            Intent authIntent = new Intent(mContext, AuthLoginActivity.class);
                            authIntent.putExtra("isTVLogin", true);
                            mContext.startActivity(authIntent);
                            CommonUtils.overrideSlideIn(mContext);
                        } else if (status == 2) {
                            LogUtil.debug("BlueAuth", "status(2):已登录");
                            tvLoginStatus = 1;
                            MsgFragment.handler.sendEmptyMessage(MsgFragment.HANDLER_TV_LOGIN_STATUS);
                        } else {
                            LogUtil.debug("BlueAuth", "status(" + status + "):未登录");
                            tvLoginStatus = 0;
                            MsgFragment.handler.sendEmptyMessage(MsgFragment.HANDLER_TV_LOGIN_STATUS);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        //启动组织成员选择服务
        startService(new Intent(this, SelectMemberService.class));
        // Every "user-select" command is acknowledged before its type is checked. Only
        // SelectUserCommand opens DetailActivity. The listener is stored in selectUserListener so
        // onDestroy can remove that exact instance.
        CommandAPI commandAPI = CommandAPI.getInstance();
        commandAPI.addPartCommandListener(selectUserListener = new CommandAPI.PartCommandListener() {
            @Override
            public void onGetCommand(CommandItem commandItem) {
                CommandAPI.getInstance().sendCommandAck(commandItem, new AbstractModule.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object obj) {

                    }
                });
                if (commandItem instanceof SelectUserCommand) {
                    SelectUserCommand command = (SelectUserCommand) commandItem;
                    logger.info("meetinglog  进入DetailActivity onGetCommand command.getName() == " + command.getName());
                    Intent selectIntent = new Intent(IndexActivity.this, DetailActivity.class);
                    String meetingId = command.getMeetingId();
                    String operator = command.getOperator();
                    // Every "/tv" is removed from the operator when it ends with that suffix:
                    // "a@host/tv" becomes "a@host", while "a@host" is kept as is.
                    String operatorJid = operator.endsWith("/tv") ? operator.replace("/tv", "") : operator;
                    selectIntent.putExtra("meetingId", meetingId);
                    selectIntent.putExtra("operatorJid", operatorJid);
                    selectIntent.putExtra("isTVSelectMember", true);
                    // NEW_TASK lets the command start the screen from a listener callback, outside
                    // the activity's normal click flow.
                    selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IndexActivity.this.startActivity(selectIntent);
                }
            }
        }, "user-select");

    }

    @Override
    protected void onPause() {
        logger.info("BlueTab ===> onPause");
        super.onPause();
        noticefalg = true;
        MobclickAgent.onPause(this);
    }

    /**
     * A failed connection lookup is only printed and leaves connection as it was. With no
     * connection, the progress dialog is closed and no server data is requested.
     */
    private void initGroupData() {
        try {
            connection = GeneralManager.getInstance().getConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connection != null) {
            // 获取好友信息和组织信息
            InteractService.getFriendBean();

            PersonInfoLoader.findServiceSecInfo(mContext, null);
            getOrgMembSumInfoAll(connection);
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * 获取个人和组织信息
     */
    private void getOrgMembSumInfoAll(XMPPConnection connection) {
        // Loads cached organisations first so the list can be shown before the server answers.
        loadingOrgInfos();
        try {
            isJoinNewOrg = false;
            // The returned account is not used. If this throws AccountException or
            // UnloginException, the account-detail update below is skipped.
            // MainApplication.currentPerson must be non-null for the whole method.
            AccountInfoDaoImpl.getInstance(mContext).getCurrentAccount();
            AccountDetail accountDetail = new AccountDetail();
            accountDetail.setProfileId(String.valueOf(MainApplication.currentPerson.getProfileId()));
            accountDetail.setHeadIconUrl(MainApplication.currentPerson.getHeadIconUrl());
            accountDetail.setName(MainApplication.currentPerson.getName());
            accountDetail.setSex(MainApplication.currentPerson.getSex());
            accountDetail.setPhone(MainApplication.currentPerson.getTel());
            AccountDetailDaoImpl.getInstance(mContext).updateWithId(accountDetail);
        } catch (AccountException e) {
            e.printStackTrace();
        } catch (UnloginException e) {
            e.printStackTrace();
        }

        if (connection != null) {
            // 查询群组
            GroupChatsManager.getInstance(connection, mContext,
                    GeneralManager.getUserJid());
            // 获取群组列表信息
            GroupChatsManager.getJoinedRooms(connection,
                    GeneralManager.getServiceGroupName(),
                    GeneralManager.getUserJid(), mContext,
                    new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean success, Object result) {
                        }
                    });
        }

        // 获取入组申请信息
        InteractService.getApplyList(
                String.valueOf(MainApplication.currentPerson.getProfileId()), 4,
                new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        // Only a status of "200" or "404" replaces the cached apply list. Any
                        // other status, a null response or a failed call just closes the progress
                        // dialog.
                        if (success) {
                            ApplyListResponse response = (ApplyListResponse) result;
                            if (response == null || response.getGetApplyListStatus() == null
                                    || (!"200".equals(response.getGetApplyListStatus())
                                    && !"404".equals(response.getGetApplyListStatus()))) {
                                dismissProgressDialog();
                            } else {
                                // Clearing the old list before replacing it means any holder of
                                // the old reference now sees it empty, not stale.
                                MainApplication.orgApplyList.clear();
                                MainApplication.orgApplyList = response.getApplyInfos();
                            }
                        } else {
                            dismissProgressDialog();
                        }
                    }
                }, mContext);
        sendBroadcast(new Intent("action_show_mine"));
        // Arms the 20-second fallback that calls showData if loadOverGoToMain has not signalled by
        // then.
        handler.sendEmptyMessageDelayed(ACTION_FILE_SEND_MSG, 20000);
    }

    /**
     * 从数据库加载组织数据
     */
    private void loadingOrgInfos() {
        // The database is read only when the in-memory list is null or empty, so server updates
        // already in memory are not overwritten; a read failure leaves the list unchanged.
        if (MainApplication.orgList == null || MainApplication.orgList.size() == 0) {
            try {
                MainApplication.orgList = OrgInfoDaoImp.getInstance(MainApplication.getAppContext()).getOrgInfoAll();
                //对组织进行排序
                OrgInfoSorter.sortOrgInfos(MainApplication.orgList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadAccountPhoneInfo() {
        // Uses only the first config item. A blank phone stores nothing. An islocal of "1" stores
        // the literal "phone" under both keys; otherwise the phone goes under the default key and
        // the local key is emptied. Keys are suffixed with the current account.
        InteractService.accountConfig(IQ.Type.get, null, new InteractService.OnInteractListener() {

            @Override
            public void onResult(boolean success, Object obj) {
                if (success && obj != null) {
                    AccountConfigPacket acp = (AccountConfigPacket) obj;
                    String phone = acp.getItems().get(0).getValue();
                    String islocal = acp.getItems().get(0).getIslocal();
                    if (CommonUtils.isBlank(phone)) {
                        return;
                    }
                    if (!CommonUtils.isBlank(islocal) && islocal.equals("1")) {
                        PrefsUtil.putString(mContext, "phone_account_default"
                                + GeneralManager.getAccount(), "phone", "star_prefsname");
                        PrefsUtil.putString(mContext,
                                "phone_account_local"
                                        + GeneralManager.getAccount(),
                                "phone", "star_prefsname");
                    } else {
                        PrefsUtil.putString(mContext, "phone_account_default"
                                + GeneralManager.getAccount(), phone, "star_prefsname");
                        PrefsUtil.putString(mContext, "phone_account_local"
                                + GeneralManager.getAccount(), "", "star_prefsname");
                    }
                }
            }
        });

    }

    /**
     * 控制页面跳转
     */
    static public void loadOverGoToMain() {
        // Static, so it can be called without an instance and posts through the static handler.
        // Only the first call sends SHOW_DATA and sets issendmsg, which stops the 20-second
        // fallback from showing the data a second time.
        is_load_over++;
        if (is_load_over == 1) {
            //组织成员请求完毕，进行组织信息显示
            issendmsg = true;
            handler.sendEmptyMessage(SHOW_DATA);

        }
    }

    /**
     * Closes the progress dialog and refreshes names. If MsgFragment is ready and the organisation
     * list exists, it tells MsgFragment the data is ready (non-empty list only) and writes
     * contacts in the background.
     */
    public void showData() {
        dismissProgressDialog();
        CommonUtils.refreshPersonNames(mContext);

        if (MsgFragment.handler != null && MainApplication.orgList != null) {
            if (MainApplication.orgList.size() != 0) {
                Message message = new Message();
                message.what = MsgFragment.HANDLER_OTHER_DATA_FINISH;
                MsgFragment.handler.sendMessage(message);
            }

            // The background loop iterates a copy, so main-thread changes to
            // MainApplication.orgList, such as ACTION_EXIT_ORG removals, cannot disturb it.
            final List<OrgInfo> orgInfoSnapshot = new ArrayList<OrgInfo>(MainApplication.orgList);
            BackgroundTask backgroundTask = new BackgroundTask() {
                @Override
                public void run() {
                    for (OrgInfo orgInfo : orgInfoSnapshot) {

                        // Only type 2 organisations are scanned. The try sits inside the loop, so
                        // an error in one organisation does not stop the others.
                        if (orgInfo.getType() == 2) {

                            try {
                                List<PersonInfo> list = MultiDaoImp.getInstance(mContext)
                                        .getAllOrgMembSumInfosByOrgId(Long.parseLong(orgInfo.getOrgId()));
                                if (list != null) {
                                    ContentResolver cr = mContext
                                            .getContentResolver();

                                    for (PersonInfo personInfo : list) {
                                        if (personInfo == null) continue;
                                        // Members are written only if they are type 1 with a name
                                        // and a phone of at least 4 characters; "123" is skipped.
                                        // For a member named "A" with phone "5551234", a contact
                                        // "A的手表" is created unless the phone book already has one
                                        // by that name.
                                        if (personInfo.getType() != 1) {
                                            continue;
                                        }
                                        String mobilePhone = personInfo.getTel();
                                        String name = personInfo.getName();
                                        if (CommonUtils.isBlank(mobilePhone)
                                                || mobilePhone.length() < 4
                                                || CommonUtils.isBlank(name)) {
                                            continue;
                                        }

                                        // 通讯录中已有同名联系人时，不再添加
                                        String sourcePhone = CommonUtils
                                                .getPhoneByName(cr, name + "的手表");
                                        if (!CommonUtils.isBlank(sourcePhone)) {
                                            continue;
                                        }
                                        CommonUtils.saveContact(
                                                mContext,
                                                name + "的手表",
                                                mobilePhone);
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (UnloginException e) {
                                e.printStackTrace();
                            } catch (AccountException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            ThreadPools.executor.execute(backgroundTask);
        }
    }

    /**
     * The dialog and its message are set only when none exists; a later call with different text
     * reuses the old one until dismissProgressDialog clears the field.
     */
    protected void loadProgressDialog(String value) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.create(mContext);
            progressDialog.setMessage(value);
        }
        progressDialog.show();
    }

    /**
     * As above, the cancelable flag is applied only when the dialog is first created.
     */
    protected void loadProgressDialog(String value, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.create(mContext);
            progressDialog.setMessage(value);
            progressDialog.setCancelable(cancelable);
        }
        progressDialog.show();
    }

    /**
     * 初始化界面
     */
    public void initView(Bundle savedInstanceState) {
        // Sets the "jkey_frist_camera_app" preference to true on every start.
        PrefsUtil.putBoolean(IndexActivity.this, "jkey_frist_camera_app", true, "star_prefsname");
        msgMenuLayout = (RelativeLayout) findViewById(R.id.activity_main_msg_layout);
        msgImage = (ImageView) findViewById(R.id.activity_main_msg_image);
        msgTitle = (TextView) findViewById(R.id.activity_main_msg_title);
        msgCount = (TextView) findViewById(R.id.activity_main_msg_count);
        contactMenuLayout = (RelativeLayout) findViewById(R.id.activity_main_contact_layout);
        contactImage = (ImageView) findViewById(R.id.activity_main_contact_image);
        contactNews = (ImageView) findViewById(R.id.activity_main_contact_news);
        contactTitle = (TextView) findViewById(R.id.activity_main_contact_title);

        mineMenuLayout = (RelativeLayout) findViewById(R.id.activity_main_mine_layout);
        serviceMenuLayout = (RelativeLayout) findViewById(R.id.activity_main_service_layout);
        activity_main_service_news = (ImageView) findViewById(R.id.activity_main_service_news);
        activity_main_mine_new_msg = (ImageView) findViewById(R.id.activity_main_mine_new_msg);
        serviceImage = (ImageView) findViewById(R.id.activity_main_service_image);


        mainMenuBar = findViewById(R.id.activity_main_menu_bar);
        serviceTitle = (TextView) findViewById(R.id.activity_main_service_title);

        mineImage = (ImageView) findViewById(R.id.activity_main_mine_image);
        mineTitle = (TextView) findViewById(R.id.activity_main_mine_title);
        mInterceptLayout = (InterceptFrameLayout) findViewById(R.id.activity_main_content);
        // 设置监听器
        msgMenuLayout.setOnClickListener(this);
        mineMenuLayout.setOnClickListener(this);
        serviceMenuLayout.setOnClickListener(this);
        contactMenuLayout.setOnClickListener(this);

        // 跳转到指定界面
        Intent intent = getIntent();
        String index = intent.getStringExtra("index");
        // A non-blank "index" extra picks the mine or contact tab. Any other non-blank value
        // matches neither branch, so no tab is switched here.
        if (!CommonUtils.isBlank(index)) {// 从其它界面跳转过来
            if (index.equals(MINE_FRAGMENT)) {
                switchFragment(INDEX_MINE_FRAGMENT);
                switchMenu(INDEX_MINE_FRAGMENT);
            } else if (index.equals(CONTACT_FRAGMENT)) {
                switchFragment(INDEX_CONTACT_FRAGMENT);
                switchMenu(INDEX_CONTACT_FRAGMENT);
            }
        } else {
            // The service tab is the default, and a saved currentIndex from a recreated activity
            // takes its place.
            currentIndex = INDEX_SERVICE_FRAGMENT;// 最开始,显示服务列表

            if (savedInstanceState != null) {
                currentIndex = savedInstanceState.getInt(CURRETN_INDEX, INDEX_SERVICE_FRAGMENT);
            }
            switchFragment(currentIndex);
            switchMenu(currentIndex);
        }

        // 设置屏幕宽度
        if (MainApplication.screenWidth == 0) {
            CommonUtils.initScreenMetrics(this);
        }
    }

    /**
     * 切换页面片
     *
     * @param index
     */
    private void switchFragment(int index) {
        // hideFragment first reloads all four fields by tag, so fragments the system restored are
        // reused, not duplicated. Missing ones are created, each is added if needed and hidden,
        // and then the chosen one is shown.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 1.隐藏所有的
        hideFragment(transaction);
        if (msgFragment == null) {
            LogUtil.debug("BlueFF", "msgFragment == null");
            msgFragment = new MsgFragment();
        }
        if (contactFragment == null) {
            LogUtil.debug("BlueFF", "contactFragment == null");
            contactFragment = new ContactFragment();
        }
        if (serviceFragment == null) {
            LogUtil.debug("BlueFF", "serviceFragment == null");
            serviceFragment = new MoosFragment();
        }
        if (mineFragment == null) {
            LogUtil.debug("BlueFF", "mineFragment == null");
            mineFragment = new MineFragment();
        }

        if (!msgFragment.isAdded()) {
            transaction.add(R.id.activity_main_content, msgFragment,
                    MSG_FRAGMENT);
        }
        transaction.hide(msgFragment);

        if (!contactFragment.isAdded()) {
            transaction.add(R.id.activity_main_content, contactFragment,
                    CONTACT_FRAGMENT);
        }
        transaction.hide(contactFragment);

        if (!serviceFragment.isAdded()) {
            transaction.add(R.id.activity_main_content, serviceFragment,
                    SERVICE_FRAGMENT);
        }
        transaction.hide(serviceFragment);

        if (!mineFragment.isAdded()) {
            transaction.add(R.id.activity_main_content, mineFragment,
                    MINE_FRAGMENT);
        }
        transaction.hide(mineFragment);

        // 显示选定的那一页
        switch (index) {
            // 1.首页显示MsgFragment
            case INDEX_MSG_FRAGMENT:
                if (msgFragment == null) {
                    msgFragment = new MsgFragment();
                    transaction.add(R.id.activity_main_content, msgFragment,
                            MSG_FRAGMENT);
                } else {
                    transaction.show(msgFragment);
                }

                // currentIndex still holds the previous tab here. Tapping the messages tab while
                // it is already shown asks MsgFragment to jump to the next unread item; this check
                // must stay before currentIndex is updated below.
                if (currentIndex == INDEX_MSG_FRAGMENT) {
                    if (msgFragment != null) {
                        if (MsgFragment.handler != null) {
                            Message message = new Message();
                            message.what = MsgFragment.HANDLER_NEXT_UNREAD;
                            MsgFragment.handler.sendMessage(message);
                        }
                    }
                }
                break;

            case INDEX_CONTACT_FRAGMENT:
                if (contactFragment == null) {
                    contactFragment = new ContactFragment();
                    transaction.add(R.id.activity_main_content, contactFragment,
                            CONTACT_FRAGMENT);
                } else {
                    transaction.show(contactFragment);
                }
                break;

            case INDEX_SERVICE_FRAGMENT:
                if (serviceFragment == null) {
                    serviceFragment = new MoosFragment();
                    transaction.add(R.id.activity_main_content, serviceFragment,
                            SERVICE_FRAGMENT);
                } else {
                    transaction.show(serviceFragment);
                }
                break;
            case INDEX_MINE_FRAGMENT:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.activity_main_content, mineFragment,
                            MINE_FRAGMENT);
                } else {
                    transaction.show(mineFragment);
                }

        }

        // 更换当前index
        currentIndex = index;
        // The intercepting layout is told the new tab before the commit; the same numbers are
        // passed as to switchMenu.
        mInterceptLayout.setIndex(currentIndex);
        try {
            // commitAllowingStateLoss lets a switch posted after onSaveInstanceState go through
            // instead of throwing, at the cost of that change not being saved. Any other exception
            // is swallowed.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
        GeneralManager.getInstance().daemonLogin(this, true);

        // Posts full-screen value 0 so the bottom bar is visible after each switch, even if the
        // service page had hidden it.
        sendFullScreen("0");
    }


    private void hideFragment(FragmentTransaction transaction) {

        // findFragmentByTag returns null for a fragment not yet added, and switchFragment then
        // creates it. After recreation it returns the restored instance.
        msgFragment = (MsgFragment) fragmentManager.findFragmentByTag(MSG_FRAGMENT);
        contactFragment = (ContactFragment) fragmentManager
                .findFragmentByTag(CONTACT_FRAGMENT);
        serviceFragment = (MoosFragment) fragmentManager
                .findFragmentByTag(SERVICE_FRAGMENT);
        mineFragment = (MineFragment) fragmentManager
                .findFragmentByTag(MINE_FRAGMENT);

        logger.info("BlueTab ===> hideFragment msgFragment=="+(msgFragment==null?"null":msgFragment.toString()));
        logger.info("BlueTab ===> hideFragment contactFragment=="+(contactFragment==null?"null":contactFragment.toString()));
        logger.info("BlueTab ===> hideFragment msgFragment=="+(serviceFragment==null?"null":serviceFragment.toString()));
        logger.info("BlueTab ===> hideFragment msgFragment=="+(mineFragment==null?"null":mineFragment.toString()));


        if (msgFragment != null) {
            transaction.hide(msgFragment);
        }
        if (contactFragment != null) {
            transaction.hide(contactFragment);
        }
        if (serviceFragment != null) {
            transaction.hide(serviceFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    /**
     * 切换菜单
     *
     * @param index
     */
    private void switchMenu(int index) {
        // Also sets currentIndex, so calling it alone changes which tab the back key and
        // full-screen logic treat as current. Exactly one tab gets the theme colour and pressed
        // icon; the others turn gray.
        currentIndex = index;
        switch (index) {
            case INDEX_MSG_FRAGMENT:
                msgTitle.setTextColor(getResources().getColor(R.color.theme_green));
                msgImage.setBackgroundResource(R.drawable.label_msg_press);

                contactTitle.setTextColor(getResources().getColor(R.color.gray));
                contactImage.setBackgroundResource(R.drawable.label_contact_normal);


                mineTitle.setTextColor(getResources().getColor(R.color.gray));
                mineImage.setBackgroundResource(R.drawable.label_mine_normal);


                serviceTitle.setTextColor(getResources().getColor(R.color.gray));
                serviceImage.setBackgroundResource(R.drawable.label_edu_normal);
                break;

            case INDEX_CONTACT_FRAGMENT:
                msgTitle.setTextColor(getResources().getColor(R.color.gray));
                msgImage.setBackgroundResource(R.drawable.label_msg_normal);

                contactTitle.setTextColor(getResources().getColor(
                        R.color.theme_green));
                contactImage.setBackgroundResource(R.drawable.label_contact_press);

                mineTitle.setTextColor(getResources().getColor(R.color.gray));
                mineImage.setBackgroundResource(R.drawable.label_mine_normal);

                serviceTitle.setTextColor(getResources().getColor(R.color.gray));
                serviceImage.setBackgroundResource(R.drawable.label_edu_normal);
                break;
            case INDEX_SERVICE_FRAGMENT:
                msgTitle.setTextColor(getResources().getColor(R.color.gray));
                msgImage.setBackgroundResource(R.drawable.label_msg_normal);

                contactTitle.setTextColor(getResources().getColor(R.color.gray));
                contactImage.setBackgroundResource(R.drawable.label_contact_normal);


                mineTitle.setTextColor(getResources().getColor(R.color.gray));
                mineImage.setBackgroundResource(R.drawable.label_mine_normal);


                serviceTitle.setTextColor(getResources().getColor(
                        R.color.theme_green));
                serviceImage.setBackgroundResource(R.drawable.label_edu_press);

                break;
            case INDEX_MINE_FRAGMENT:
                msgTitle.setTextColor(getResources().getColor(R.color.gray));
                msgImage.setBackgroundResource(R.drawable.label_msg_normal);

                contactTitle.setTextColor(getResources().getColor(R.color.gray));
                contactImage.setBackgroundResource(R.drawable.label_contact_normal);


                mineTitle.setTextColor(getResources().getColor(
                        R.color.theme_green));
                mineImage.setBackgroundResource(R.drawable.label_mine_press);


                serviceTitle.setTextColor(getResources().getColor(R.color.gray));
                serviceImage.setBackgroundResource(R.drawable.label_edu_normal);

                break;
        }
    }

    /**
     * 监听菜单条,进行单击处理
     */
    @Override
    public void onClick(View v) {
        // Only the four tab layouts are handled; any other view id falls to default and does
        // nothing.
        switch (v.getId()) {
            // 1.首页
            case R.id.activity_main_msg_layout:
                switchFragment(INDEX_MSG_FRAGMENT);
                switchMenu(INDEX_MSG_FRAGMENT);
                break;

            // 4.通讯录
            case R.id.activity_main_contact_layout:
                switchFragment(INDEX_CONTACT_FRAGMENT);
                switchMenu(INDEX_CONTACT_FRAGMENT);
                break;
            // 5.moos
            case R.id.activity_main_service_layout:
                // Tapping the service tab first hides its badge dot by posting SERVICE_REMIND with
                // false.
                Message sMsg = new Message();
                sMsg.obj = false;
                sMsg.what = SERVICE_REMIND;
                handler.sendMessage(sMsg);
                switchFragment(INDEX_SERVICE_FRAGMENT);
                switchMenu(INDEX_SERVICE_FRAGMENT);
                break;
            // 6.我
            case R.id.activity_main_mine_layout:
                switchFragment(INDEX_MINE_FRAGMENT);
                switchMenu(INDEX_MINE_FRAGMENT);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        logger.info("BlueTab ===> onDestroy");
        // Both listeners are removed before teardown so neither API calls back into a dead
        // activity.
        MQrLoginAPI.getInstance().removeNotifyListener(mQrLoginNotifyListener);
        CommandAPI.getInstance().removePartCommandListener(selectUserListener);
        super.onDestroy();

        // Every receiver registered in onCreate and initReceivers is unregistered here, each
        // guarded by a null check.
        if (meetingCallNoticeReceiver != null) {
            mContext.unregisterReceiver(meetingCallNoticeReceiver);
        }
        if (showContactList != null) {
            mContext.unregisterReceiver(showContactList);
        }
        if (orgMembNoticeReceiver != null) {
            unregisterReceiver(orgMembNoticeReceiver);
        }
        if (indexActivityBroadcastReceiver != null) {
            unregisterReceiver(indexActivityBroadcastReceiver);
        }
        if (localBarBroadCastReceiver != null) {
            unregisterReceiver(localBarBroadCastReceiver);
        }
        if (netConnectionReceiver != null) {
            unregisterReceiver(netConnectionReceiver);
        }

        // Releases the meeting manager created at the start of onCreate, then drops this activity
        // from the application's list.
        MeetingCalledManager.getInstance(mContext).release();
        MainApplication.removeActivity(this);
        // Stops the update and chat-notification services this screen depends on.
        stopService(new Intent(this, UpdateService.class));
        stopService(new Intent(this, ChatNotificationManager.class));

        AudioRouteManager.getInstance().destroy(mContext);
        dismissProgressDialog();
    }

    /**
     * 保存当前的fragment
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Stores each existing fragment and the current tab. initView reads the tab back, and
        // hideFragment recovers the fragments by tag.
        logger.info("BlueTab ===> onSaveInstanceState");
        super.onSaveInstanceState(bundle);
        FragmentManager manager = getSupportFragmentManager();
        // 保存Fragment的状态
        if (msgFragment != null) {
            manager.putFragment(bundle, MSG_FRAGMENT, msgFragment);
        }

        if (contactFragment != null) {
            manager.putFragment(bundle, CONTACT_FRAGMENT, contactFragment);
        }

        if (serviceFragment != null) {
            manager.putFragment(bundle, SERVICE_FRAGMENT, serviceFragment);
        }
        if (mineFragment != null) {
            manager.putFragment(bundle, MINE_FRAGMENT, mineFragment);
        }

        logger.info("BlueTab ===> onSaveInstanceState msgFragment=="+(msgFragment==null?"null":msgFragment.toString()));
        logger.info("BlueTab ===> onSaveInstanceState contactFragment=="+(contactFragment==null?"null":contactFragment.toString()));
        logger.info("BlueTab ===> onSaveInstanceState serviceFragment=="+(serviceFragment==null?"null":serviceFragment.toString()));
        logger.info("BlueTab ===> onSaveInstanceState mineFragment=="+(mineFragment==null?"null":mineFragment.toString()));

        bundle.putInt(CURRETN_INDEX, currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        logger.info("BlueTab ===> onRestoreInstanceState");
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Clearing the field makes the next loadProgressDialog build a fresh dialog with its own text.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // isonActivityResult is set true before any forwarding, then the sharing SDK sees every
        // result.
        isonActivityResult = true;
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // This request code gets only a toast and returns early: success on RESULT_OK, failure on
        // RESULT_CANCELED, nothing for any other code. All other results go to ScanResultHandler.
        if(requestCode == 30781){
            if(resultCode == RESULT_OK){
                ToastUtil.getInstance(this).show("授权登录成功");
            }else if(resultCode == RESULT_CANCELED){
                ToastUtil.getInstance(this).show("授权登录失败");
            }
            return;
        }

        ScanResultHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up a single organisation id. On success with at least one result, the first is joined.
     * Otherwise a non-null result is treated as an error-code String, one specific code gets its
     * own message, and every other failure shows the generic toast. MainApplication.currentPerson
     * must be non-null.
     */
    private void processBarcode(String contents) {
        List<String> orgIds = new ArrayList<String>();
        orgIds.add(contents);
        InteractService.getOrgSum(orgIds,
                "" + MainApplication.currentPerson.getProfileId(),
                new InteractService.OnInteractListener() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        dismissProgressDialog();
                        if (success) {
                            List<OrgInfo> orgInfos = ((OrgSumResponse) result)
                                    .getOrgInfos();
                            if (orgInfos != null && orgInfos.size() > 0) {
                                OrgInfo orgInfo = orgInfos.get(0);
                                joinOrg(orgInfo);
                            } else {
                                if (result != null) {
                                    String errorCode = (String) result;
                                    if ("0070710".equals(errorCode)) {
                                        ToastUtil.getInstance(mContext).show(getString(R.string.more_org_not_join));
                                    } else {
                                        ToastUtil.getInstance(mContext).show("获取组织信息失败");
                                    }
                                } else {
                                    ToastUtil.getInstance(mContext).show("获取组织信息失败");
                                }
                            }
                        } else {
                            ToastUtil.getInstance(mContext).show("获取组织信息失败");
                        }
                    }
                });
    }

    /**
     * 加入组织
     */
    private void joinOrg(OrgInfo orgInfo) {
        Intent selectIntent = new Intent();
        selectIntent.putExtra("OrgInfo", orgInfo);
        // Agree type 1 opens JoinOrgActivity, where the user can write a request. Any other type
        // sends the join request at once with an empty message and reports the outcome by toast.
        if (orgInfo.getAgreeType() == 1) {
            selectIntent.setClass(mContext, JoinOrgActivity.class);
            mContext.startActivity(selectIntent);
            CommonUtils.overrideSlideIn(mContext);

        } else {
            InteractService.joinOrg(orgInfo.getAgreeType(), "",
                    String.valueOf(orgInfo.getOrgId()),
                    String.valueOf(MainApplication.currentPerson.getProfileId()),
                    new InteractService.OnInteractListener() {
                        @Override
                        public void onResult(boolean success, Object result) {
                            if (success) {
                                ToastUtil.getInstance(mContext).show(mContext
                                        .getString(R.string.join_result_de));
                            } else {
                                if (result != null) {
                                    String errorCode = (String) result;
                                    // One specific error code shows the waiting message; any other
                                    // code, or a null result, shows the generic failure text.
                                    if ("0070709".equals(errorCode)) {
                                        ToastUtil.getInstance(mContext).show(mContext
                                                .getString(R.string.wait_resulting));
                                    } else {
                                        ToastUtil.getInstance(mContext).show(mContext
                                                .getString(R.string.search_join_fail));
                                    }
                                } else {
                                    ToastUtil.getInstance(mContext).show(mContext
                                            .getString(R.string.search_join_fail));
                                }
                            }
                        }
                    }, mContext);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. On the service tab with web history, the page goes back and the
        // press time is stored for MOVE_TASK_TO_BACK; otherwise the task moves to the background
        // and the activity is not finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentIndex == INDEX_SERVICE_FRAGMENT&&MoosFragment.isViewCanBack()) {// moos页面可返回时先返回网页
                MoosFragment.viewGoBack();//页面返回
                onKeyDownTime = System.currentTimeMillis();
            }else{
				moveTaskToBack(true);
			}
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Time of the last back press that navigated the service page back; it starts at 0.
     */
    private Long onKeyDownTime = 0L;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (serviceFragment != null && serviceFragment.isVisible()) {
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Closes any open login screens first so only one LoginActivity is left, then opens it with
     * the last known phone and finishes this activity.
     */
    private void goLogin() {
        MainApplication.finishLoginActivities();
        Intent selectIntent = new Intent(mContext,
                LoginActivity.class);
        selectIntent.putExtra("phone",
                CommonUtils.isBlank(now_phone) ? "" : now_phone);
        startActivity(selectIntent);
        finish();
        CommonUtils.overrideSlideIn(mContext);
    }

    //主页菜单条动画
    private void animMenu(final View tag, final boolean toggle) {
        // With toggle true the view slides from 0 down to its own height and ends GONE; with
        // toggle false it slides from its height back to 0 and ends VISIBLE. For a 120 px bar,
        // hiding animates 0 to 120 over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tag, "translationY", toggle ? 0 : tag.getHeight(), toggle ? tag.getHeight() : 0);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Made visible at the start so a hidden bar can be seen sliding back in.
                tag.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tag.setVisibility(toggle ? View.GONE : View.VISIBLE);
            }
        });
        animator.start();
    }


    /**
     * Forwards organisation-member change broadcasts to processOrgMemb; registered in onCreate and
     * unregistered in onDestroy.
     */
    private OrgMembNoticeReceiver orgMembNoticeReceiver = new OrgMembNoticeReceiver() {
        @Override
        public void processData(List<OrgMember> added,
                                List<OrgMember> removed, List<OrgMember> updated, boolean load) {
            // 接收到组织消息变化，进行相关处理
            processOrgMemb(added, removed, updated, load);
        }
    };

    //显示或隐藏底部菜单条
    private BroadcastReceiver localBarBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isHideLocalBar = intent.getBooleanExtra("HIDE_LOCAL_BAR", false);
            if (mainMenuBar != null) {
                // Returns early when the bar is already in the requested state: a hide request
                // while the bar is GONE, or a show request while it is not GONE, starts no
                // animation.
                if (isHideLocalBar == (mainMenuBar.getVisibility() == View.GONE)) return;
                animMenu(mainMenuBar, isHideLocalBar);
            }
        }
    };

    private BroadcastReceiver indexActivityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    /**
     * 自己被添加进某个组织时，获取该组织信息
     *
     * @param added   添加成员信息
     * @param removed 删除成员信息
     * @param updated 更新成员信息
     * @param load    加载标记
     */
    private synchronized void processOrgMemb(List<OrgMember> added,
                                             List<OrgMember> removed, List<OrgMember> updated, boolean load) {
        // Only the first added entry for the current user is handled, then break ends the loop.
        // That entry is saved locally, its organisation is fetched and added if not already in the
        // list, and the root department data is requested.
        if (added != null && added.size() > 0) {
            for (OrgMember orgMember : added) {
                if (MainApplication.currentPerson.getProfileId() == orgMember.getProfileId()) {
                    // 自己被添加进某个组织
                    try {
                        OrgMemberDaoImp.getInstance(mContext).updateOrgMemb(orgMember);
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                    List<String> orgIds = new ArrayList<String>();
                    orgIds.add(String.valueOf(orgMember.getOrgId()));

                    InteractService.getOrg(orgIds, String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {

                        @Override
                        public void onResult(boolean success, Object result) {
                            if (success) {
                                if (result instanceof OrgResponse) {
                                    OrgResponse response = (OrgResponse) result;
                                    List<OrgInfo> orgInfos = response.getOrgInfos();
                                    if (orgInfos.size() > 0) {
                                        OrgInfo orgInfo = orgInfos.get(0);
                                        // contains relies on OrgInfo.equals to avoid adding an
                                        // organisation twice. The list is re-sorted after each add
                                        // so it keeps the order loadingOrgInfos gives it.
                                        if (!MainApplication.orgList.contains(orgInfo)) {
                                            MainApplication.orgList.add(orgInfo);
                                            OrgInfoSorter.sortOrgInfos(MainApplication.orgList);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    //根联系人要一直保存进去.
                    InteractService.getOrgDepartInfoRoot(GeneralManager.getUserJid(), GeneralManager.getServiceName(), String.valueOf(MainApplication.currentPerson.getProfileId()), new InteractService.OnInteractListener() {

                        @Override
                        public void onResult(boolean success, Object result) {
                        }
                    }, mContext);
                    break;
                }
            }
        }

    }

    // 接收到联系人消息变化，进行相关处理
    private synchronized void processFriendBean(List<FriendBean> added,
                                                List<FriendBean> removed, List<FriendBean> updated, boolean load) {
        // Incremental changes are applied under a lock on ContactListFragment.class. A full load
        // instead sends message code 13 to ContactListFragment's handler. Message code 1 is sent
        // in both cases.
        boolean isInitAll = load;
        if (!isInitAll) {
            synchronized (ContactListFragment.class) {
                if (added != null && added.size() > 0) {
                    ContactListFragment.friendBeans.addAll(added);
                    // 设置好友显示名称
                    ContactListFragment.setSelectContactBeanByFriendBean(added);

                }
                if (updated != null && updated.size() > 0) {
                    int index = -1;
                    for (FriendBean friend : updated) {
                        // Updates replace entries in place at the index found through
                        // FriendBean.equals; friends not in the list are skipped.
                        if ((index = ContactListFragment.friendBeans.indexOf(friend)) != -1) {
                            ContactListFragment.friendBeans.set(index, friend);

                        }
                    }
                    // 设置好友显示名称
                    ContactListFragment.setSelectContactBeanByFriendBean(updated);
                }
                if (removed != null && removed.size() > 0) {
                    int index = -1;
                    for (FriendBean friend : removed) {
                        if ((index = ContactListFragment.friendBeans.indexOf(friend)) != -1) {
                            ContactListFragment.friendBeans.remove(index);
                            // The matching contact bean is found by building a SelectContactBean
                            // from the removed friend's fields, so the lookup depends on
                            // SelectContactBean.equals matching on those fields.
                            SelectContactBean selectContactBean = new SelectContactBean();
                            PersonInfo personInfo = new PersonInfo();
                            personInfo.setJid(friend.getJid());
                            personInfo.setProfileId(friend.getProfileId());
                            personInfo.setMobile(friend.getMobile());
                            personInfo.setHeadIconUrl(friend.getHeadIconUrl());
                            personInfo.setName(friend.getName());
                            personInfo.setNameSortKey1(friend.getNameSortKey1());
                            personInfo.setNameSortKey2(friend.getNameSortKey2());
                            personInfo.setSex(friend.getSex());
                            selectContactBean.setPersonInfo(personInfo);
                            index = ContactListFragment.contactBeans.indexOf(selectContactBean);
                            ContactListFragment.contactBeans.remove(index);
                        }
                    }
                }
            }
        } else {
            if (ContactListFragment.handler != null) {
                ContactListFragment.handler
                        .sendEmptyMessage(13);
            }
        }
        if (ContactListFragment.handler != null) {
            ContactListFragment.handler.sendEmptyMessage(1);
        }
    }

    /**
     * 接收联系人信息发生改变广播
     */
    private FriendBeanNoticeReceiver showContactList = new FriendBeanNoticeReceiver() {
        @Override
        public void processData(List<FriendBean> added,
                                List<FriendBean> removed, List<FriendBean> updated, boolean load) {
            // 接收到联系人消息变化，进行相关处理
            processFriendBean(added, removed, updated, load);
        }
    };
    /**
     * Registered in onCreate for the system connectivity action.
     */
    private NetConnectionReceiver netConnectionReceiver = new NetConnectionReceiver();

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.debug("BlueTab", "onNewIntent");
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent still returns the intent that started the
        // activity; only the deep link from the new intent is processed.
        processScheme(intent);
    }

    /**
     * Takes the text after the last "?" and splits it on "&". Any parameter containing "umFileId"
     * yields the text after its last "=", and the last match wins. Example: "a?x=1&umFileId=42"
     * returns "42"; with no match the result is "-1".
     */
    public String parseUrlId(String url) {
        String umFileId = "-1";
        String queryString = url.substring(url.lastIndexOf("?") + 1, url.length());
        String[] params = queryString.split("&");
        for (String param : params) {
            if (param.contains("umFileId")) {
                String value = param.substring(param.lastIndexOf("=") + 1, param.length());
                umFileId = value;
            }
        }
        return umFileId;
    }

    //接收会议广播相关数据
    private void initReceivers() {
        // The receiver is created only once but registered on every call; here it is called only
        // from onCreate. Both callbacks act only while this app is on top.
        logger.info("meetinglog initReceivers()  MeetingCalledManager  ");
        if (meetingCallNoticeReceiver == null) {
            meetingCallNoticeReceiver = new MeetingCallNoticeReceiver() {
                @Override
                public void processCallingData(String meetingId, String subject, String operatorJid,
                                               boolean isHost, String obj) {
                    logger.info("meetinglog MeetingCalledManager  接到广播 obj == " + obj);
                    if (CommonUtils.isTopActivity(mContext)) {
                        String operatorDisplayName = MeetingHelper2.getDisplayName(operatorJid);
                        Bundle bundle = new Bundle();
                        bundle.putString("operatorJid", operatorJid);
                        bundle.putString("subject", subject);
                        bundle.putString("meetingId", meetingId);
                        bundle.putBoolean("isHost", isHost);
                        // The display-name key is spelled "namne", and whatever reads this bundle
                        // must use the same spelling.
                        bundle.putString("namne", operatorDisplayName);
                        MeetingCalledManager.getInstance(mContext).postMeetingCallMessage(mContext, bundle);
                    }
                }

                @Override
                public void processExistData(MeetingInfo obj) {
                    logger.info("meetinglog MeetingCalledManager  接到广播   Utils.isTopActivity(mContext) == " + CommonUtils.isTopActivity(mContext));
                    if (CommonUtils.isTopActivity(mContext)) {
                        MeetingCalledManager.getInstance(mContext).postAbnormalExitMessage(mContext, obj);
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alverio.torvodex.meeting_call_notice");
        filter.addAction("com.alverio.torvodex.meeting_exist_notice");
        mContext.registerReceiver(meetingCallNoticeReceiver, filter);


    }


    /**
     * 设置全屏
     */
    public void sendFullScreen(String aFullScreen) {
        // A blank value is ignored. A non-number is caught and only logged. The message is posted
        // only when an index activity exists and the static handler is set; the handler then
        // applies the tab check.
        logger.info("moosurl   setFullScreen  type == " + String.valueOf(aFullScreen));
        if (CommonUtils.isBlank(aFullScreen))
            return;
        try {
            int fullScreen = Integer.parseInt(aFullScreen);
            if (MainApplication.hasIndexActivity() && handler != null) {
                Message message = new Message();
                message.arg1 = fullScreen;
                message.what = ACTION_SET_FULLSCREEN;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            logger.info("moosurl Exception  setFullScreen  type == " + String.valueOf(aFullScreen));
        }

    }

    // 根据新的weight排序
    public static class ComparatorDep implements
            Comparator<DepartmentInfo> {
        /**
         * Sorts departments by ascending weight: weights 3 and 7 give a negative result, so 3
         * comes first.
         */
        @Override
        public int compare(DepartmentInfo dep,
                           DepartmentInfo another) {
            Integer weight1 = dep.getWeight();
            Integer weight2 = another.getWeight();
            return weight1.compareTo(weight2);
        }
    }

    // 根据新的weight排序
    public static class ComparatorOrgMemDept implements
            Comparator<OrgMembDept> {
        /**
         * Same ascending-weight order for member-department links.
         */
        @Override
        public int compare(OrgMembDept dep,
                           OrgMembDept another) {
            Integer weight1 = dep.getWeight();
            Integer weight2 = another.getWeight();
            return weight1.compareTo(weight2);
        }
    }
}
