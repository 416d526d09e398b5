/*
 * Manages one XMPP session for the app. It logs in through XmppManager, caches the token, sequence
 * id and account from the authentication result, and attaches stanza listeners and IQ request
 * handlers to whichever connection XmppManager currently holds. getConnection swaps in
 * XmppManager's connection and, when the object changes, calls newConnection. That call wires up
 * handlers for presence, carbons, notices, system messages, group settings, chat-list sync,
 * contact sync, configuration pushes, upgrades and school updates. Each handler writes to the
 * logged-in account's DAOs and then nudges the UI through static fragment or activity Handlers, or
 * through broadcasts. The constructor also registers the ping, login-status and server-command
 * callbacks once per process, and both login paths end in initXmpp and a reset of
 * MainApplication's failure counters.
 */
package com.alverio.torvodex.protocol.origin.imp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.dao.imp.MultiDaoImp;
import com.alverio.torvodex.protocol.File.FileManager;
import com.alverio.torvodex.protocol.http.MoosHttpManager;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.imp.NoticeHandler;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.util.AccountDataCleaner;
import com.alverio.torvodex.util.AccountLoginUtil;
import com.alverio.torvodex.util.AppDataManager;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.ChatMsgUtil;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ContactLoader;
import com.alverio.torvodex.util.DateUtil;
import com.alverio.torvodex.util.FileUploader;
import com.alverio.torvodex.util.LogUtil;
import com.alverio.torvodex.util.NotifySettingManager;
import com.alverio.torvodex.util.PersonInfoLoader;
import com.alverio.torvodex.util.PersonStateMachine;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.util.ZipUtil;
import com.alverio.torvodex.util.logs.LogFileFinder;
import com.alverio.torvodex.util.meeting.MeetingHelper2;
import com.alverio.torvodex.view.activity.ChatActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.alverio.torvodex.view.fragment.OrganizationFragment;
import com.torvodex.common.loggermodule.LoggerManager;
import com.torvodex.umtv.simplexmpp.XmppModuleManager;
import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.connection.CRConnectManager;
import com.torvodex.umtv.simplexmpp.connection.UAuthentication;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.FriendBean;
import com.torvodex.umtv.simplexmpp.db.account.GroupInfo;
import com.torvodex.umtv.simplexmpp.db.account.MoosMemberInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PresenceState;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;
import com.torvodex.umtv.simplexmpp.db.account.SystemMsg;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.PresenceStateDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.RelNoticeInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.SystemMsgDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.chat.SynItem;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.ChatListEntityPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.RegisterChatPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.paraser.ChatListEntityPespParaser;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.ChatListEntityResponse;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistoryMsgResponse;
import com.torvodex.umtv.simplexmpp.protocol.chat.response.HistoryNoticeResponse;
import com.torvodex.umtv.simplexmpp.protocol.command.CommandAPI;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.CommandItem;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.NoticePacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.MembGroupConfigEntity;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.CreateConferencePacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.GetConferenceMembsPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.GetSelfConferencesPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.MembConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.ConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetADPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.GetServiceInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.NotifyAdChangePacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.NotifyContentUpdatedPacket;
import com.torvodex.umtv.simplexmpp.protocol.config.packet.NotifyServiceChangePacket;
import com.torvodex.umtv.simplexmpp.protocol.contact.packet.PhoneContactListPacket;
import com.torvodex.umtv.simplexmpp.protocol.contact.packet.SyncPhoneContactListPacket;
import com.torvodex.umtv.simplexmpp.protocol.contact.response.SynFriendBeanResponse;
import com.torvodex.umtv.simplexmpp.protocol.contact.response.SynPhoneContactResponse;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.protocol.externsion.packet.ExternsionPacket;
import com.torvodex.umtv.simplexmpp.protocol.inform.informs.InformItem;
import com.torvodex.umtv.simplexmpp.protocol.inform.packet.InformIQ;
import com.torvodex.umtv.simplexmpp.protocol.inform.packet.NotifyInformPacket;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.NoticeList;
import com.torvodex.umtv.simplexmpp.protocol.update.packet.UpgradePacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorklineNewMsgPacket;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.iqregister.packet.Registration;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * <p>
 * Title: GeneralManager.java
 * </p>
 * <p>
 * Description: 登录、连接管理
 * </p>
 */
public class GeneralManager {
    /**
     * Log4j logger for connection, login and listener traces; several messages are tagged
     * xmmpplogin or meetinglog so the login and meeting flows can be followed in the logs.
     */
    private Logger logger = Logger.getLogger(GeneralManager.class);


    public static final String ERROR_PSD_EXCEPTION = "0210101";
    public static final String ERROR_SEQUENCE_EXCEPTION = "0210202";
    public static final String ERROR_TOKEN_EXCEPTION = "0210201";
    public static final String ERROR_ACCOUNT_EXCEPTION = "0210104";
    public static final String ERROR_NET_EXCEPTION = "net_exception";
    public static String FILE_SERVER = "";
    public static final String ERROR_AUTHORISED_ERROR = "authorised_error";

    /**
     * Credentials cached from the connection's UAuthentication on every login success, whether
     * through loginIn or LoginManager's listener. init() empties them. They are static, so they
     * outlive any single connection and are shared by every caller in the process.
     */
    private static String SEQUENCEID = "";
    private static String ACCOUNT = "";
    private static String RESOURCE_NAME = "android";
    /**
     * Domain added by the presence listener when a bare jid arrives without '@', so profile 1001
     * is stored with jid 1001@y.
     */
    private static String SERVICE_NAME = "y";
    private static String JIDRESOURCE = "";
    private static String SERVICE_IP = "";
    private static String LOAD_BALANCE_IP = "";
    /**
     * Holds 50000 until setPORT replaces it; the static setters below are the only writers of this
     * field and the three that follow.
     */
    private static int SERVER_PORT = 50000;
    private static int LOAD_BALANCE_PORT = 0;

    /**
     * Token from the last successful authentication, returned by getTOKEN and reset to empty by
     * init().
     */
    private static String TOKEN = "";
    private static String PHONE = "";
    private static String PWD = "";

    /**
     * Local copy of XmppManager's current connection. getConnection replaces it and reattaches all
     * listeners when XmppManager returns a different object; disconnect sets it to null at once,
     * disDiedconnect only when its observable completes.
     */
    private UXMPPTCPConnection connection = null;
    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    private static GeneralManager instance = null;

    private static final int HANDLER_CONNECT = 0;
    private static final int HANDLER_DISCONNECT = 1;
    private static final int HANDLER_INIT = 2;
    private static final int HANDLER_SEND_PACKET = 3;
    private static final int HANDLER_CHECK_LOGIN = 4;

    /**
     * Captured when the instance is built; connect, login, presence, sending and auth clearing all
     * delegate to this object.
     */
    XmppManager xmppManager = XmppManager.getInstance();

    /**
     * While true, the packet-sending listener skips its checkLogin call even when the session is
     * marked authenticated.
     */
    private boolean rejectLock = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, so
     * posted work runs there. The first getInstance call must therefore come from a thread that
     * has a Looper.
     */
    private Handler handler = new Handler();

    /**
     * Callback pair handed along with a load-balance result: switchIp returns a boolean outcome
     * and reSetIp takes no arguments.
     */
    public static interface SwitchIpListener {
        boolean switchIp();

        void reSetIp();
    }

    /**
     * Receives a load-balance outcome: whether to switch, the address to use, and a
     * SwitchIpListener the receiver may call.
     */
    public static interface LoadBalanceListener {
        void onResult(boolean switchIp, String ip, SwitchIpListener switchIpListener);

    }

    /**
     * Builds the singleton. It first caches the connection so newConnection attaches the stanza
     * listeners, then registers three process-wide callbacks: ping results, login status and
     * server commands. getInstance is the only caller, so each callback is registered once per
     * process.
     */
    private GeneralManager() {
        // Runs before the callbacks are registered, because onLoginSuccess and onDisconnect read
        // connection and the listeners must already be in place when the first stanzas arrive.
        getConnection();
        // Ping results drive MainApplication.failCount and isNetworkReady, which together decide
        // when MsgFragment is told the login state has changed.
        xmppManager.setPingStatusListener(new CRConnectManager.PingStatusListener() {
            @Override
            public void onPingStatus(boolean flag) {
                // A successful ping resets the failure count to 0 and clears isNetworkReady, which
                // re-arms the one-shot notice below; a failed ping adds one.
                if (flag) {
                    MainApplication.failCount = 0;
                    MainApplication.isNetworkReady = false;
                } else {
                    MainApplication.failCount++;
                }

                // MsgFragment is notified once per failure streak. With failures 1 to 4 nothing
                // happens; the fifth sends HANDLER_LOGIN_STATE_CHANGE and sets isNetworkReady; the
                // sixth and later are silent until a success clears the flag.
                if (MainApplication.failCount >= 5) {
                    if (!MainApplication.isNetworkReady) {
                        if (MsgFragment.handler != null) {
                            logger.info("xmmpplogin 刷新msgfragment 界面    ping 结果  falg  == " + flag + ")(MainApplication.failCount == " + MainApplication.failCount);
                            MsgFragment.handler.sendEmptyMessage(MsgFragment.HANDLER_LOGIN_STATE_CHANGE);
                        }
                        MainApplication.isNetworkReady = true;
                    }

                }
            }

            @Override
            public void onAuthenticated(boolean authenticated) {
                // isDebugMode serves here as the last known authenticated state. MsgFragment is
                // refreshed only when the new result differs from the stored one, so repeated
                // identical ping results post no messages. The stored value is overwritten
                // afterwards.
                logger.info("xmmpplogin ping 结果  authenticated  == " + authenticated);
                if (authenticated != MainApplication.isDebugMode) {
                    if (MsgFragment.handler != null) {
                        logger.info("xmmpplogin 刷新msgfragment 界面    ");
                        MsgFragment.handler.sendEmptyMessage(MsgFragment.HANDLER_LOGIN_STATE_CHANGE);
                    }
                }
                MainApplication.isDebugMode = authenticated;

            }
        });
        // Login-status callbacks from LoginManager. Only success, kick-style disconnects and
        // logout do anything; the failure and connected callbacks are empty.
        LoginManager.getInstance().addLoginStatusListeners(new LoginManager.LoginStatusListener() {
            @Override
            public void onLoginSuccess(int loginId) {

                // Notification setup is posted to the Handler, so it runs on the Looper thread
                // that created this manager rather than on the thread delivering the login
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ChatNotificationManager.getInstance().init(MainApplication.getAppContext());

                    }
                });
                // The action_show_welcome broadcast and the available presence go out before any
                // local state is refreshed.
                MainApplication.getAppContext().sendBroadcast(new Intent("action_show_welcome"));
                XmppManager.getInstance().sendPacket(new Presence(Presence.Type.available));

                // Reads the authentication result of the cached connection. The account is the
                // text before '@' in the jid, so 1001@y/android gives 1001.
                UAuthentication uAuthentication = connection.getuAuthentication();
                TOKEN = uAuthentication.getToken();
                SEQUENCEID = uAuthentication.getSequenceId();
                ACCOUNT = uAuthentication.getJid().split("@")[0];
                // JIDRESOURCE is built from getAccount(), which returns XmppManager's profile id
                // rather than the ACCOUNT field set just above.
                JIDRESOURCE = GeneralManager.getAccount() + "@y/" + RESOURCE_NAME;

                // The chat managers are set up again on every successful login, including
                // automatic reconnects reported by LoginManager.
                initXmpp();
                // The chat-list sync, the resend of pending messages and the group-data refresh
                // only happen when a person is loaded and the connection reports authenticated;
                // the sync additionally needs a person id.
                if (MainApplication.currentPerson != null) {
                    if (connection.isAuthenticated()) {
                        if (MainApplication.currentPerson.getId() != null) {
                            // Negotiates the chat list from the anchor stored under
                            // "chat_lastanchor" plus the person's jid. The ChatListEntityPacket
                            // listener writes that key after each sync, so a reconnect resumes
                            // where the last sync stopped.
                            InteractService.getChatListEntity("negotiate", "0004",
                                    PrefsUtil.getString(MainApplication.appContext, "chat_lastanchor" + MainApplication.currentPerson.getJid(), "star_prefsname"), MainApplication.appContext);
                        }
                        // the resend builds P2PChatManager's result handlers, which need a Looper thread: this runs on the connection's
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ChatMsgUtil.resendPendingMsgs(MainApplication.appContext);
                            }
                        });
                        // The group data refresh is only sent when IndexActivity has a Handler and
                        // MainApplication reports it open, so a closed activity does not queue
                        // stale work.
                        if (IndexActivity.handler != null && MainApplication.isIndexActivityOpen()) {
                            Message message = new Message();

                            message.what = IndexActivity.INIT_GROUP_DATA;
                            IndexActivity.handler.sendMessage(message);
                        }
                    }
                }

                // Marks the session authenticated and resets the ping counters, as the loginIn
                // success path also does, so the failure streak starts from zero after a
                // reconnect.
                MainApplication.screenFlag = 1;
                MainApplication.isDebugMode = true;
                MainApplication.failCount = 0;
                MainApplication.isNetworkReady = false;
                // On success MsgFragment receives the net-state message, not the login-state
                // message that the ping listener sends.
                if (MsgFragment.handler != null) {
                    logger.info("xmmpplogin 登录成功  刷新msgfragment 界面    ");
                    MsgFragment.handler.sendEmptyMessage(MsgFragment.HANDLER_NET_STATE_CHANGE);
                }
            }

            @Override
            public void onLoginFailed(LoginManager.LoginError loginError, String procedure) {

            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnect(int type) {
                // Every disconnect is logged with its type, but only type 1 is acted on.
                logger.info("onDisconnect 断链  type ==  " + type);
                // Type 1 is logged as being kicked offline. The account's local data is cleared
                // and rebuilt, IndexActivity is told with the phone number, and any meeting is
                // left or closed.
                if (type == 1) {
                    logger.info("onDisconnect 被踢下线 ");

                    // Notifications are cancelled twice: once through the Handler on the Looper
                    // thread and once directly on the callback's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatNotificationManager.getInstance().cancelAll2();
                        }
                    });
                    ChatNotificationManager.getInstance().cancelAll2();
                    Context context = MainApplication.getAppContext();
                    // The phone number is read before any account data is cleared, so
                    // currentPerson must still be set at this point. It is later handed to
                    // IndexActivity as message.obj.
                    String phone = MainApplication.currentPerson.getMobile();
                    // Auth info and account data are cleared first, and only then are the DAOs and
                    // managers rebuilt, so they start from the emptied account state.
                    getInstance().clearConnectionCache();
                    AccountDataCleaner.clear(0, MainApplication.appContext);
                    //初始化daos
                    AppDataManager.initAllDaos();
                    // Web cookies are cleared between the DAO rebuild and the manager rebuild.
                    CommonUtils.clearCookies(MainApplication.appContext);
                    /*执行初始化managers*/
                    AppDataManager.initManagers();
                    // Marks the session unauthenticated. From now on the packet-sending listener
                    // stops calling checkLogin on outgoing stanzas.
                    MainApplication.isDebugMode = false;
                    // ChatNotificationManager.uiHandler receives what 1, the same message the
                    // password-change path sends after its reset.
                    if (ChatNotificationManager.uiHandler != null) {
                        Message message = new Message();
                        message.what = 1;
                        ChatNotificationManager.uiHandler.sendMessage(message);
                    }

                    // IndexActivity learns of the other login through ACTION_OTHER_LOGIN, with the
                    // saved phone number as obj.
                    if (IndexActivity.handler != null) {
                        Message message = new Message();
                        message.what = IndexActivity.ACTION_OTHER_LOGIN;
                        message.obj = phone;
                        IndexActivity.handler.sendMessage(message);
                    }
                    // Any active meeting is left or closed, and the meeting-close and other-login
                    // broadcasts go out last.
                    MeetingHelper2.leaveOrCloseMeeting();
                    BroadcastSender.sendMeetingClose(context);
                    BroadcastSender.sendOtherLogin(context);
                }


            }

            @Override
            public void onLogout(String account) {
                // On logout, only notification cancelling is done, posted to the Looper thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ChatNotificationManager.getInstance().cancelAll2();
                    }
                });

            }
        });

        // Server commands. message-recall and meeting-invite items are handled here and acked
        // together with status 1. log-collection acks on its own after the upload finishes, and
        // items with other names are neither handled nor acked.
        CommandAPI.getInstance().addCommandListener(new CommandAPI.CommandListener() {
            @Override
            public void onGetCommand(List<CommandItem> list) {
                // A null command list is ignored and nothing is acked.
                if (list == null) {
                    return;
                }
                List<CommandItem> ackItems = new ArrayList<CommandItem>();

                // Items are handled in list order, and recall and invite acks are collected so
                // they go out as one batch at the end.
                for (CommandItem item : list) {
                    String name = item.getName();

                    //消息回收
                    if (TextUtils.equals(name, "message-recall")) {
                        // A recall or invite item without a params map returns from the whole
                        // callback. Items after it in the list are skipped, and the acks already
                        // collected are not sent.
                        Map<String, CommandItem.Params> pm = item.getParamsMap();
                        if (pm == null) {
                            return;
                        }
                        try {
                            // Marks the stored message with param id as recalled by param
                            // operator. When the DAO returns a message, it is broadcast as a
                            // one-item change list. A missing id or operator param throws and is
                            // swallowed by the last catch, and the item is still acked.
                            ChatMsg msg = ChatMsgDaoImp.getInstance(MainApplication.appContext).updateChatMsgRecallMsg(MainApplication.getAppContext(), pm.get("id").getValue(), pm.get("operator").getValue());
                            List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
                            if (msg != null) {
                                chatMsgList.add(msg);
                                BroadcastSender.sendChatMsgChange(null, null, chatMsgList, false, MainApplication.appContext);

                            }
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        } catch (Exception e) {

                        }


                        item.getId();
                        // Status "1" is set on every recall item, whether or not the local update
                        // succeeded.
                        item.setOperStatus("1");
                        ackItems.add(item);
                    }else if (TextUtils.equals(name, "log-collection")) {
                        // Log collection zips and uploads files on a separate thread and sends its
                        // own ack, so the item is not added to ackItems here.
                        handlerCollectionLog(MainApplication.getAppContext(), item);


                    }else if (TextUtils.equals(name, "meeting-invite")) {
                        // Same early return as recall: a missing params map ends the whole
                        // callback.
                        Map<String, CommandItem.Params> pm = item.getParamsMap();
                        if (pm == null) {
                            return;
                        }
                        try {
                            // All three params are read before anything is posted, so a missing
                            // one throws here and is only logged. The call screen is launched on
                            // the Looper thread, and the item is acked either way.
                            final String meeting_id = pm.get("meeting_id").getValue();
                            final String jid = pm.get("operator").getValue();
                            final String meeting_subject = pm.get("meeting_subject").getValue();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MeetingHelper2.launchMeetingCalled(jid,meeting_id,meeting_subject, false);
                                }
                            });

                        }catch (Exception e){
                            logger.info("meetinglog  Exception == " + e.getMessage());
                        }
                        logger.info("meetinglog  item == " + item.toXML());
                        item.getId();
                        item.setOperStatus("1");
                        ackItems.add(item);
                    }
                }

                // All collected acks are sent in one CommandAPI call, and its result is ignored.
                if (ackItems != null && ackItems.size() > 0) {
                    CommandAPI.getInstance().sendCommandAck(ackItems, new AbstractModule.OnInteractListener() {
                        @Override
                        public void onResult(boolean b, Object o) {

                        }
                    });
                }

            }
        });


    }

    /**
     * Creates the singleton on first use under the class lock. The constructor runs on the first
     * caller's thread, and that thread's Looper becomes the Handler's.
     */
    public static synchronized GeneralManager getInstance() {
        if (instance == null) {
            instance = new GeneralManager();
        }
        return instance;
    }

    /**
     * Refreshes the cached connection first, which attaches listeners if XmppManager's connection
     * changed. It then asks XmppManager for its connect observable, scheduled on io with results
     * observed on the main thread.
     */
    public synchronized void connect(final ConnectListener connectListener) {
        getConnection();
        logger.info("xmmpplogin connect() 进入 xmppManager.connect() Thread ==" + Thread.currentThread().getId() + ")(connection  == " + connection);
        xmppManager.connect().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Disconnects through XmppManager and drops the cached connection. The next getConnection then
     * finds its cache differs from XmppManager's connection and calls newConnection on it.
     */
    public void disconnect() {
        logger.info("xmmpplogin    disconnect() 執行disconnect == " + Thread.currentThread().getId());
        xmppManager.disconnect();
        connection = null;
    }

    /**
     * Runs XmppManager's disDiedconnect on the io scheduler. The cached connection is cleared only
     * on completion; an error leaves it in place.
     */
    public void disDiedconnect() {
        xmppManager.disDiedconnect().subscribeOn(Schedulers.io()).subscribe(new Action1() {
                                                      @Override
                                                      public void call(Object o) {
                                                      }
                                                  }

                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }

                }
                , new Action0() {
                    @Override
                    public void call() {
                        // Clearing here means the next getConnection runs newConnection on
                        // whatever connection XmppManager hands out.
                        connection = null;
                    }
                });
    }

    /**
     * Delegates to XmppManager; the packet-sending listener calls this after selected outgoing
     * stanzas while the session is marked authenticated.
     */
    public void checkLogin() {

        xmppManager.checkLogin();
    }

    /**
     * Clears XmppManager's stored auth info. The kick and password-change paths call it before
     * rebuilding the DAOs.
     */
    public void clearConnectionCache() {
        xmppManager.clearAuthInfo();
    }

    public void checkLogin(boolean force) {
        xmppManager.checkLogin();
    }

    /**
     * Delegates the available presence to XmppManager, passing force through.
     */
    public void sendAvailable(boolean force) {
        xmppManager.sendAvailable(force);
    }

    /**
     * Delegates the unavailable presence to XmppManager, passing force through; init() calls it
     * with true before disconnecting.
     */
    public void sendUnavailable(boolean force) {
        xmppManager.sendUnAvailable(force);
    }


    /**
     * Fire-and-forget send: subscribing runs XmppManager's send on io, and both the returned
     * packet id and any error are dropped.
     */
    public void sendPacket(Stanza packet) {

        xmppManager.sendPacket(packet).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                                                                            @Override
                                                                            public void call(String packetId) {

                                                                            }

                                                                        }

                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }
        );
    }

    /**
     * Reports the result to listener on the io thread, since there is no observeOn. Success passes
     * the packet id; failure passes false with the throwable's message in the same packetId
     * argument.
     */
    public void sendPacket(Stanza packet, final SendPacketListener listener) {

        xmppManager.sendPacket(packet).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
                                                                            @Override
                                                                            public void call(String packetId) {

                                                                                if (listener != null) {
                                                                                    listener.onSendResult(true, packetId);
                                                                                }
                                                                            }

                                                                        }

                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        if (listener != null) {
                            listener.onSendResult(false, throwable.getMessage());
                        }

                    }
                }
        );
    }

    /**
     * 初始化
     */
    public void init() {
        // Resets the session in order. Cached credentials are emptied, unavailable presence is
        // forced out while the link is still up, the connection is dropped, and getConnection then
        // attaches listeners to XmppManager's next connection.
        ACCOUNT = "";
        TOKEN = "";
        SEQUENCEID = "";
        JIDRESOURCE = "";
        // Presence must be sent before disconnect() clears the cached connection.
        sendUnavailable(true);
        disconnect();
        getConnection();
    }

    /**
     * Shared guard for all login calls. loginIn sets it when a login starts, and the success and
     * error callbacks clear it. While it is set, further login calls return without calling their
     * listener.
     */
    static boolean isLoginInRuning = false;
    /**
     * Receives true with "login success", or false with either the null-parameter text or the
     * login error's message.
     */
    public interface LoginListner {
        void onLoginResult(boolean success, String message);
    }
    /**
     * Reports whether a send succeeded, with the packet id on success or the error message on
     * failure; it extends Serializable, so implementations can be serialized.
     */
    public interface SendPacketListener extends Serializable {
        void onSendResult(boolean success, String packetId);
    }

    /**
     * Connection outcome callback with a success flag and a packet id string.
     */
    public interface ConnectListener {
        void onConnectResult(boolean success, String packetId);
    }

    /**
     * 登录
     */
    public synchronized void login(final Context context, final String phone, String password, XmppManager.LoginType loginType, final LoginListner listner) {
        // Any null argument fails at once through the listener. The isLoginInRuning guard is not
        // touched, so a later valid call can still proceed.
        if (phone == null || password == null || loginType == null) {
            if (listner != null) {
                listner.onLoginResult(false, "login params can't be null ");
            }
            return;
        }

        loginIn(context, phone, password, loginType, listner);

    }

    /**
     * Same as the typed overload, with the login type fixed to phone_password and only phone and
     * password checked for null.
     */
    public synchronized void login(final Context context, final String phone, String password, final LoginListner listner) {
        if (phone == null || password == null) {
            if (listner != null) {
                listner.onLoginResult(false, "login params can't be null ");
            }
            return;
        }
        // phone_password is the default login type when callers do not pass one.
        loginIn(context, phone, password, XmppManager.LoginType.phone_password, listner);
    }

    /**
     * Runs XmppManager's login on io and handles the outcome on the main thread. Success sets up
     * the chat managers, resets the ping counters, copies the credentials from the authentication
     * result, reports success and uploads terminal info. Failure marks the session unauthenticated
     * and reports the error message.
     */
    private synchronized void loginIn(final Context context, final String phone, String password, XmppManager.LoginType loginType, final LoginListner listner) {
        // A login started while another is in flight is dropped without a callback; the caller's
        // listener is never called for it.
        if(isLoginInRuning){
            return;
        }
        isLoginInRuning = true;
        // Login subscribes on Schedulers.io() and observes on AndroidSchedulers.mainThread(), so
        // both callbacks below run on the main thread.
        xmppManager.login(context, phone, password, loginType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                                                 @Override
                                                 public void call(Boolean aBoolean) {
                                                     // initXmpp calls getConnection, which may swap in a
                                                     // new connection. The credentials below are then
                                                     // read from the connection it left cached.
                                                     initXmpp();
                                                     MainApplication.isDebugMode = true;
                                                     MainApplication.failCount = 0;
                                                     MainApplication.isNetworkReady = false;
                                                     // TOKEN, ACCOUNT, SEQUENCEID and JIDRESOURCE are set
                                                     // the same way as in the LoginManager success
                                                     // callback; ACCOUNT is the jid text before '@'.
                                                     UAuthentication uAuthentication = connection.getuAuthentication();
                                                     TOKEN = uAuthentication.getToken();
                                                     ACCOUNT = uAuthentication.getJid().split("@")[0];
                                                     SEQUENCEID = uAuthentication.getSequenceId();
                                                     JIDRESOURCE = getAccount() + "@y/" + RESOURCE_NAME;
                                                     // The caller hears of success before terminal info
                                                     // is uploaded, and before the guard is cleared.
                                                     if (listner != null) {
                                                         listner.onLoginResult(true, "login success");
                                                     }
                                                     // The channel sent with the terminal info is the
                                                     // UMENG_CHANNEL meta-data value from the manifest,
                                                     // along with the app version; the upload result is
                                                     // ignored.
                                                     String channelID = CommonUtils.getMetaDataString("UMENG_CHANNEL",context);
                                                     LogUtil.log("channelID",channelID);
                                                     InteractService.uploadTerminalInfo(MainApplication.appVersion,channelID,new InteractService.OnInteractListener() {
                                                         @Override
                                                         public void onResult(boolean b, Object o) {

                                                         }
                                                     });
                                                     // The guard is cleared only after the whole success
                                                     // path has run.
                                                     isLoginInRuning = false;

                                                 }
                                             }

                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the session is marked unauthenticated, the caller gets the
                        // throwable's message, and the guard is released so another login may
                        // start.
                        MainApplication.isDebugMode = false;
                        if (listner != null) {
                            listner.onLoginResult(false, throwable.getMessage());
                        }
                        isLoginInRuning = false;
                    }
                }
        );

    }

    /**
     * 获取连接
     */
    public synchronized UXMPPTCPConnection getConnection() {
        // Asks XmppManager for its connection, retrying at once with no pause or limit while it
        // returns null, all while holding this object's lock. When the result differs from the
        // cached one, it is cached and newConnection attaches every listener to it; getting the
        // same object again attaches nothing.
        UXMPPTCPConnection temp = xmppManager.getConnection();
        // Loops until XmppManager returns a non-null connection, logging each retry.
        while (temp == null) {
            logger.info("xmmpplogin connection1 为 null时需要重新通过xmppManager 得到connection一次  Thread ==" + Thread.currentThread().getId() + ")(connection  == " + connection);
            temp = xmppManager.getConnection();
        }
        // Identity comparison: listeners are added only when the object changes, so repeated calls
        // on one connection do not stack duplicate listeners.
        if (temp != connection) {
            connection = temp;
            newConnection();
        }
        return connection;
    }

    public synchronized UXMPPTCPConnection getConnection(boolean re) {

        return getConnection();

    }

    /**
     * Attaches all handlers to the cached connection, which must already be set, as getConnection
     * ensures. The stanza listeners are added async, so Smack may run them on its own threads in
     * parallel and out of arrival order. That is why the system-message unread counts go through
     * updateFromNewest.
     */
    public void newConnection() {
        // Password-change push. A Registration stanza whose data form has FORM_TYPE
        // jabber:iq:register:changepassword clears the current account and its auth info, rebuilds
        // the DAOs and managers, and sends IndexActivity ACTION_CHANGE_PSW with the phone number.
        StanzaListener registrationListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                if (stanza != null && stanza instanceof Registration) {
                    Registration registration = (Registration) stanza;
                    // Only the extension named x in namespace jabber:x:data is inspected; a
                    // Registration stanza without it is ignored.
                    ExtensionElement extendElement = registration.getExtension("x", "jabber:x:data");
                    if (extendElement == null) {
                        return;
                    }
                    // Only DataForm extensions are examined, and a form without fields is ignored.
                    if (extendElement instanceof DataForm) {
                        DataForm dataForm = (DataForm) extendElement;
                        List<FormField> ffs = dataForm.getFields();
                        if (ffs == null) {
                            return;
                        }
                        for (FormField form : ffs) {
                            if (TextUtils.equals(form.getVariable(), "FORM_TYPE")) {
                                // Only the first value of FORM_TYPE is compared, and a null value
                                // list counts as empty text.
                                String content = form.getValues() == null ? "" : form.getValues().get(0);
                                if (TextUtils.equals(content, "jabber:iq:register:changepassword")) {
                                    Context context = MainApplication.getAppContext();
                                    // The phone number is read before the account is cleared, so
                                    // currentPerson must still be set when this push arrives.
                                    String phone = MainApplication.currentPerson.getMobile();
                                    try {
                                        AccountInfoDaoImpl.getInstance(context).clearCurrentAccount();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        getInstance().clearConnectionCache();
                                        AppDataManager.initAllDaos();
                                        AppDataManager.initManagers();

                                        if (ChatNotificationManager.uiHandler != null) {
                                            Message message = new Message();
                                            message.what = 1;
                                            ChatNotificationManager.uiHandler.sendMessage(message);
                                        }

                                        if (IndexActivity.handler != null) {
                                            Message message = new Message();
                                            message.what = IndexActivity.ACTION_CHANGE_PSW;
                                            message.obj = phone;
                                            IndexActivity.handler.sendMessage(message);
                                        }

                                    }
                                }
                            }

                        }
                    }
                }
            }
        };
        // The password-change listener only sees Registration stanzas.
        connection.addAsyncStanzaListener(registrationListener, new StanzaTypeFilter(Registration.class));

        // Presence handler. Each presence is mapped to a terminal type and state, fed into the
        // per-person state machine and the presence table, and then the organization, message and
        // contact lists refresh, plus the open chat if it is with the sender.
        StanzaListener stanzaFilter = new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                if (stanza != null && stanza instanceof Presence) {
                    Presence presence = (Presence) stanza;
                    // Presences without a from address are dropped before any state changes.
                    String fullJid = presence.getFrom();
                    if (TextUtils.isEmpty(fullJid)) {
                        return;
                    }

                    // A presence from this user's own pc_win resource sets the notification level:
                    // 0 when not available, otherwise chat 1, away 2, xa 3 and any other mode,
                    // such as dnd or none, 1. The level is saved to prefs and applied to
                    // NotifySettingManager.
                    if (TextUtils.equals(fullJid, GeneralManager.getUserJid() + "/" + "pc_win")) {
                        int level = 0;
                        if (Presence.Type.available.equals(presence.getType())) {
                            Presence.Mode mode = presence.getMode();

                            if (Presence.Mode.chat.equals(mode)) {
                                level = 1;
                            } else if (Presence.Mode.away.equals(mode)) {
                                level = 2;
                            } else if (Presence.Mode.xa.equals(mode)) {
                                level = 3;
                            } else {
                                level = 1;
                            }
                        }
                        PrefsUtil.put(MainApplication.appContext, "pc_status", level, "setting_info");
                        NotifySettingManager.getInstance(MainApplication.getAppContext()).setNotifyLevel(level);
                    }


                    // The mapping below splits the full jid at the resource marker; for example,
                    // 1001@y/mac gives bare jid 1001@y with terminal MAC.
                    PersonStateMachine.TerminalType terminalType = null;
                    PersonStateMachine.TerminalStateType terminalStateType = null;
                    String bareJid = null;
                    // Mac and pc_win share one mapping: chat is ONLINE, away and xa are AWAY, dnd
                    // is BUSY, and any other mode is ONLINE; unavailable is OFFLINE, and any other
                    // presence type leaves the state null.
                    if (fullJid.contains("/mac")) {
                        bareJid = fullJid.split("/mac")[0];
                        terminalType = PersonStateMachine.TerminalType.MAC;
                        if (Presence.Type.available.equals(presence.getType())) {
                            Presence.Mode mode = presence.getMode();
                            if (Presence.Mode.chat.equals(mode)) {
                                terminalStateType = PersonStateMachine.TerminalStateType.ONLINE;
                            } else if (Presence.Mode.away.equals(mode)) {
                                terminalStateType = PersonStateMachine.TerminalStateType.AWAY;
                            } else if (Presence.Mode.xa.equals(mode)) {
                                terminalStateType = PersonStateMachine.TerminalStateType.AWAY;
                            } else if (Presence.Mode.dnd.equals(mode)) {
                                terminalStateType = PersonStateMachine.TerminalStateType.BUSY;
                            } else {
                                terminalStateType = PersonStateMachine.TerminalStateType.ONLINE;
                            }

                        } else if (Presence.Type.unavailable.equals(presence.getType())) {
                            terminalStateType = PersonStateMachine.TerminalStateType.OFFLINE;
                        }
                    } else if (fullJid.contains("/pc_win")) {
                        bareJid = fullJid.split("/pc_win")[0];
                        terminalType = PersonStateMachine.TerminalType.PC;
                        if (Presence.Type.available.equals(presence.getType())) {
                            Presence.Mode mode = presence.getMode();
                            if (Presence.Mode.chat.equals(mode)) {
                                terminalStateType = PersonStateMachine.TerminalStateType.ONLINE;
                            } else if (Presence.Mode.away.equals(mode)) {
                                terminalStateType = PersonStateMachine.TerminalStateType.AWAY;
                            } else if (Presence.Mode.xa.equals(mode)) {
                                terminalStateType = PersonStateMachine.TerminalStateType.AWAY;
                            } else if (Presence.Mode.dnd.equals(mode)) {
                                terminalStateType = PersonStateMachine.TerminalStateType.BUSY;
                            } else {
                                terminalStateType = PersonStateMachine.TerminalStateType.ONLINE;
                            }

                        } else if (Presence.Type.unavailable.equals(presence.getType())) {
                            terminalStateType = PersonStateMachine.TerminalStateType.OFFLINE;
                        }
                    } else {
                        // Android and iOS ignore the mode: available is ONLINE and unavailable is
                        // OFFLINE. An unrecognised resource leaves bareJid empty and terminalType
                        // null.
                        if (fullJid.contains("/android")) {
                            terminalType = PersonStateMachine.TerminalType.ADNROID;
                            bareJid = fullJid.split("/android")[0];
                        } else if (fullJid.contains("/iOS")) {
                            terminalType = PersonStateMachine.TerminalType.IOS;
                            bareJid = fullJid.split("/iOS")[0];
                        } else {
                            bareJid = "";
                        }
                        if (Presence.Type.available.equals(presence.getType())) {
                            terminalStateType = PersonStateMachine.TerminalStateType.ONLINE;
                        } else if (Presence.Type.unavailable.equals(presence.getType())) {
                            terminalStateType = PersonStateMachine.TerminalStateType.OFFLINE;
                        }
                    }
                    // State machines are keyed by bare jid and created on first presence. An
                    // unrecognised resource still stores one under the empty key.
                    PersonStateMachine personStateMachine = MainApplication.personStateMachines.get(bareJid);
                    if (personStateMachine == null) {
                        personStateMachine = new PersonStateMachine();
                    }
                    personStateMachine.updateState(terminalStateType, terminalType);
                    // Only non-blank bare jids reach the presence table. A bare jid without '@'
                    // gets SERVICE_NAME appended, so profile 1001 is saved with jid 1001@y and
                    // profile id 1001.
                    if (!CommonUtils.isBlank(bareJid)) {
                        PresenceState state = new PresenceState();
                        // A bare jid with '@' keeps its jid, and the profile id is the text before
                        // '@', so 1001@y gives 1001.
                        if (bareJid.contains("@")) {
                            state.setJid(bareJid);
                            state.setProfileId(bareJid.substring(0, bareJid.indexOf("@")));
                        } else {
                            state.setJid(bareJid + "@" + GeneralManager.SERVICE_NAME);
                            state.setProfileId(bareJid);
                        }

                        state.setTerminal(terminalType.toString());
                        state.setTerminalstate(terminalStateType.toString());

                        try {
                            PresenceStateDaoImp.getInstance(MainApplication.appContext).updateWithJid(state);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }

                    }
                    // The state machine is written back after updating, which registers a newly
                    // created one.
                    MainApplication.personStateMachines.put(bareJid, personStateMachine);
                    // All three list screens are refreshed for every presence, as long as their
                    // static Handlers exist.
                    if (OrganizationFragment.handler != null) {
                        OrganizationFragment.handler.sendEmptyMessage(OrganizationFragment.RE_ORG_LIST_SUCESS);
                    }

                    if (MsgFragment.handler != null) {
                        MsgFragment.handler.sendEmptyMessage(MsgFragment.RE_MSG_LIST_SUCESS);
                    }
                    if (ContactListFragment.handler != null) {
                        ContactListFragment.handler.sendEmptyMessage(ContactListFragment.RE_CONTACT_LIST_SUCESS);
                    }
                    // ChatActivity gets what 18 only when its current chat jid equals this
                    // presence's bare jid.
                    if (ChatActivity.chatEntity != null && TextUtils.equals(ChatActivity.chatEntity.getJid(), bareJid)) {
                        if (ChatActivity.handler != null) {
                            ChatActivity.handler.sendEmptyMessage(18);
                        }
                    }
                }
            }
        };
        connection.addAsyncStanzaListener(stanzaFilter, new StanzaTypeFilter(Presence.class));

        // Notice packets are handed to NoticeHandler; account errors are only printed.
        StanzaListener stanzaNoticeListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                // The filter already limits this listener to NoticePacket; the instanceof check
                // guards the cast.
                if (stanza instanceof NoticePacket) {
                    NoticePacket noticePacket = (NoticePacket) stanza;
                    try {
                        NoticeHandler.handlerNotices(noticePacket, MainApplication.getAppContext());
                    } catch (UnloginException e) {
                        e.printStackTrace();
                    } catch (AccountException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        connection.addAsyncStanzaListener(stanzaNoticeListener, new StanzaTypeFilter(NoticePacket.class));

        // MembConferenceConfigPacket results: a non-zero notice value turns message notices on
        // for the stored group, zero turns them off (消息免打扰).
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                if (stanza instanceof MembConferenceConfigPacket) {
                    MembConferenceConfigPacket configPacket = (MembConferenceConfigPacket) stanza;
                    // Only result-type config packets are applied, and a group missing from the
                    // local table is left as is.
                    if (configPacket.getType() == IQ.Type.result) {
                        MembGroupConfigEntity entity = configPacket.getMembGroupConfigEntity();
                        try {
                            GroupInfoDaoImp groupInfoDaoImp = GroupInfoDaoImp.getInstance(MainApplication.getAppContext());
                            // The group is looked up by the jid carried in the config entity; the
                            // setting is saved only for a group already stored.
                            GroupInfo groupInfo = groupInfoDaoImp.getGroupInfoByJid(entity.getGroupJId());
                            if (groupInfo != null) {
                                groupInfo.setIsMsgNotice(entity.getNotice() != 0);
                                groupInfoDaoImp.updateGroupInfo(groupInfo);
                            }
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }, new StanzaTypeFilter(MembConferenceConfigPacket.class));

        // Read-state push. A set RegisterChatPacket lists conversations read on another device.
        // For each item with non-zero action whose conversation exists locally, unread counts are
        // zeroed in both the chat info and the messages, and MsgFragment and the notification
        // handler receive the cleared entity.
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                if (stanza instanceof RegisterChatPacket) {
                    RegisterChatPacket packet = (RegisterChatPacket) stanza;
                    // Only set-type packets are applied, and an empty or missing item list returns
                    // early.
                    if (packet.getType() == IQ.Type.set) {
                        List<RegisterChatPacket.Item> items = packet.getItems();
                        if (items == null || items.size() == 0) {
                            return;
                        }
                        try {
                            ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(MainApplication.getAppContext());
                            ChatMsgDaoImp chatMsgDaoImp = ChatMsgDaoImp.getInstance(MainApplication.getAppContext());

                            for (RegisterChatPacket.Item item : items) {
                                ChatInfo chatInfo = null;
                                // The conversation id is userJid/itemJid; user 1001@y and item
                                // 2002@y give 1001@y/2002@y. The service notice centre also gets
                                // /orgId appended, because its conversations are kept per
                                // organisation.
                                String conversationId = GeneralManager.getUserJid() + "/" + item.getJid();
                                if (TextUtils.equals(GeneralManager.getServiceNoticeCenter(), item.getJid())) {
                                    conversationId = conversationId + "/" + packet.getOrgId();
                                    chatInfo = chatInfoDaoImp.getChatInfoById(conversationId);
                                } else {
                                    chatInfo = chatInfoDaoImp.getChatInfoById(conversationId);
                                }
                                if (chatInfo != null) {
                                    // Action 0 leaves the conversation untouched, and
                                    // conversations unknown locally are skipped.
                                    if (item.getAction() != 0) {
                                        chatInfo.setUnreadCount(0);
                                        chatInfoDaoImp.modifyChatInfo(chatInfo);
                                        // Clearing both the chat info count and the per-message
                                        // unread flags keeps the list badge and the message view
                                        // consistent.
                                        chatMsgDaoImp.clearUnReadById(conversationId);
                                        ChatEntity entity = new ChatEntity();
                                        entity.setConversationId(conversationId);
                                        entity.setUnReadCount(0);
                                        if (MsgFragment.handler != null) {
                                            Message message = new Message();
                                            message.obj = entity;
                                            message.what = MsgFragment.HANDLER_CLEAR_UNREAD;
                                            MsgFragment.handler.sendMessage(message);
                                        }
                                        if (ChatNotificationManager.uiHandler != null) {
                                            Message message = new Message();
                                            message.obj = entity;
                                            message.what = 0;
                                            ChatNotificationManager.uiHandler.sendMessage(message);
                                        }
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
            }
        }, new StanzaTypeFilter(RegisterChatPacket.class));

        // Message handler. Error-type messages go to handlerErrorMessage only. Every other message
        // passes through handlerMessage, handlerRelNotice and handlerSystemMsg in turn, each
        // acting on the part MessageFactory or CarbonExtension can extract from it.
        StanzaListener messageListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                if (stanza != null && stanza instanceof org.jivesoftware.smack.packet.Message) {
                    org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) stanza;
                    // The error branch excludes the other three handlers, so an error message
                    // never creates notices or system messages.
                    if (org.jivesoftware.smack.packet.Message.Type.error.equals(message.getType())) {
                        handlerErrorMessage(message);
                    } else {
                        handlerMessage(message);
                        handlerRelNotice(message);
                        handlerSystemMsg(message);
                    }
                }
            }
        };
        connection.addAsyncStanzaListener(messageListener, new StanzaTypeFilter(org.jivesoftware.smack.packet.Message.class));
        //消息发送后联接状态监测
        connection.addPacketSendingListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {

                // Runs checkLogin after each sent stanza of the listed types, but only while
                // rejectLock is off and the session is marked authenticated. After a kick sets
                // isDebugMode false, sends no longer probe the login.
                if (!rejectLock && MainApplication.isDebugMode) {
                    checkLogin();
                }
            }
        }, new OrFilter(new StanzaTypeFilter(CommonInfoPacket.class), new StanzaTypeFilter(ExternsionPacket.class), new StanzaTypeFilter(CreateConferencePacket.class), new StanzaTypeFilter(GetSelfConferencesPacket.class), new StanzaTypeFilter(GetConferenceMembsPacket.class), new StanzaTypeFilter(RegisterChatPacket.class), new StanzaTypeFilter(org.jivesoftware.smack.packet.Message.class)));


        // Configuration pushes, dispatched by oper: notifyContentUpdate always broadcasts,
        // notifyServiceChange broadcasts only when some service was added, modified or deleted,
        // and notifyAdChange also when the interval time is positive. Each cast relies on the oper
        // matching the packet subclass.
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                if (stanza != null && stanza instanceof ConfigPacket) {
                    ConfigPacket configPacket = (ConfigPacket) stanza;
                    // The three oper checks are independent ifs, so each packet is tested against
                    // all of them.
                    if (TextUtils.equals(configPacket.getOper(), "notifyContentUpdate")) {
                        NotifyContentUpdatedPacket notifyContentUpdatedPacket = (NotifyContentUpdatedPacket) configPacket;
                        BroadcastSender.sendContentUpdate(MainApplication.getAppContext(), notifyContentUpdatedPacket.getItems());
                    }
                    if (TextUtils.equals(configPacket.getOper(), "notifyServiceChange")) {
                        NotifyServiceChangePacket notifyServiceChangePacket = (NotifyServiceChangePacket) configPacket;
                        List<GetServiceInfoPacket.ServiceItem> addItems = notifyServiceChangePacket.getAddServiceItems();
                        List<GetServiceInfoPacket.ServiceItem> changeItems = notifyServiceChangePacket.getModifyServiceItems();
                        List<GetServiceInfoPacket.ServiceItem> delItems = notifyServiceChangePacket.getDeleteServiceItems();
                        // All three lists must be non-null. For example, one added service and
                        // nothing else gives 1 + 0 + 0 > 0 and broadcasts.
                        if (addItems.size() + changeItems.size() + delItems.size() > 0) {
                            BroadcastSender.sendServiceUpdate(MainApplication.getAppContext(), addItems, changeItems, delItems);
                        }
                    }
                    if (TextUtils.equals(configPacket.getOper(), "notifyAdChange")) {
                        NotifyAdChangePacket notifyAdChangePacket = (NotifyAdChangePacket) configPacket;
                        List<GetADPacket.PicList.ADItem> addItems = notifyAdChangePacket.getAddItems();
                        List<GetADPacket.PicList.ADItem> changeItems = notifyAdChangePacket.getModifyItems();
                        List<GetADPacket.PicList.ADItem> delItems = notifyAdChangePacket.getDeleteItems();
                        // An ad push with no item changes still broadcasts when only the interval
                        // changed; for example, 0 changes with interval 30 broadcasts, and 0
                        // changes with interval 0 does not.
                        int time = notifyAdChangePacket.getIntervalTime();
                        if (addItems.size() + changeItems.size() + delItems.size() > 0 || time > 0) {
                            BroadcastSender.sendADUpdate(MainApplication.getAppContext(), addItems, changeItems, delItems, time);
                        }
                    }


                }
            }
        }, new StanzaTypeFilter(ConfigPacket.class));

        // Upgrade push, a set IQ for element upgrade in namespace upgrade.star. An UpgradePacket
        // asks IndexActivity to show the update dialog when it is present.
        connection.registerIQRequestHandler(new IQRequestHandler() {
            @Override
            public IQ handleIQRequest(IQ iqRequest) {
                if (iqRequest != null) {
                    if (iqRequest instanceof UpgradePacket) {
                        LogUtil.log("dvu", "收到推送升级更新");
                        if (IndexActivity.handler != null && MainApplication.hasIndexActivity()) {
                            IndexActivity.handler.sendEmptyMessage(IndexActivity.ACTION_UPDATE_DIALOG);
                        }

                    }
                }
                // A result IQ is returned for every request, so the server always gets an answer,
                // even when no dialog is shown.
                return IQ.createResultIQ(iqRequest);
            }

            @Override
            public IQ.Type getType() {
                return IQ.Type.set;
            }

            @Override
            public IQRequestHandler.Mode getMode() {
                return IQRequestHandler.Mode.async;
            }

            @Override
            public String getElement() {
                return "upgrade";
            }

            @Override
            public String getNamespace() {
                return "upgrade.star";
            }
        });
        // Chat-list sync result. New or updated items trigger history fetches, deleted items
        // remove their local messages, a synAlert type requests the next round, and the new anchor
        // is saved per user.
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                if (stanza != null && stanza instanceof ChatListEntityPacket) {
                    final Context context = MainApplication.getAppContext();
                    ChatListEntityPacket iq = (ChatListEntityPacket) stanza;
                    // The packet is parsed into a response first. A response that fails to parse
                    // or reports failure is dropped before the anchor is saved, so the next sync
                    // starts again from the old anchor.
                    ChatListEntityResponse chatListEntityResponse = (ChatListEntityResponse) (new ChatListEntityPespParaser()).paraseResponseData(iq);
                    if (chatListEntityResponse == null || !chatListEntityResponse.isRespState()) {
                        return;
                    }
                    ChatListEntityResponse.SynData synData = chatListEntityResponse.getSynData();
                    String lastAnchor = synData.getLastAnchor();
                    List<SynItem> delItems = synData.getSynDelDatas();
                    final List<SynItem> upItems = synData.getSynNewUpDatas();
                    if (upItems != null) {
                        List<String> relNotices = new ArrayList<String>();
                        List<QueryHistoryMsgPacket.RequestItem> messageItems = new ArrayList<QueryHistoryMsgPacket.RequestItem>();

                        // Items with jid relnotice.y collect their max sequences into one notice
                        // request; every other item becomes a message request for its own jid with
                        // role all. Both use the sequence formatted by DateUtil.formatDate.
                        for (SynItem item : upItems) {
                            if (TextUtils.equals(item.getJid(), "relnotice.y")) {
                                relNotices.add(DateUtil.formatDate(item.getMaxsequnece()));
                            } else {
                                List<String> list = new ArrayList<String>();
                                list.add(DateUtil.formatDate(item.getMaxsequnece()));
                                QueryHistoryMsgPacket.RequestItem requestItem = new QueryHistoryMsgPacket.RequestItem(item.getJid(), QueryHistoryMsgPacket.Role.all, list);
                                messageItems.add(requestItem);
                            }
                        }
                        //拉取通知列表
                        InteractService.getHistoryNotices(context,
                                null, relNotices, QueryHistoryMsgPacket.Role.receiver, new InteractService.OnInteractListener() {
                                    @Override
                                    public void onResult(boolean success, Object result) {
                                        // Each notice takes its unread count from every sync item
                                        // whose jid occurs within its conversation id, with no
                                        // break, so the last match in upItems wins. Notices are
                                        // saved one by one before MsgFragment is told.
                                        if (success && result != null) {
                                            HistoryNoticeResponse historyResponse = (HistoryNoticeResponse) result;
                                            List<ReliableNotice> list = historyResponse.getReliableNotices();
                                            for (ReliableNotice notice : list) {
                                                for (SynItem item : upItems) {
                                                    if (notice.getConversationId().contains(item.getJid())) {
                                                        notice.setUnReadCount(item.getStatus());
                                                    }
                                                }
                                                ChatMsgUtil.saveReliableNotice(context, notice);
                                            }
                                            // MsgFragment only gets HANDLER_CHAT_SYNC while
                                            // IndexActivity is open.
                                            if (MsgFragment.handler != null && MainApplication.isIndexActivityOpen()) {
                                                Message message = new Message();
                                                message.what = MsgFragment.HANDLER_CHAT_SYNC;
                                                message.obj = result;
                                                MsgFragment.handler.sendMessage(message);
                                            }

                                        }
                                    }
                                });
                        //拉去消息列表
                        InteractService.getHistoryMsgs(messageItems, MainApplication.getAppContext(), new InteractService.OnInteractListener() {
                            @Override
                            public void onResult(boolean b, Object o) {
                                // Unlike notices, a message takes the status of the first item
                                // whose userJid/jid matches its conversation id exactly, then the
                                // batch goes to ChatMsgUtil.receiveMsgs.
                                if (b) {
                                    HistoryMsgResponse response = (HistoryMsgResponse) o;
                                    List<ChatMsg> chatMsgs = response.getChatMsgs();
                                    if (chatMsgs != null && chatMsgs.size() > 0) {
                                        for (ChatMsg chatMsg : chatMsgs) {
                                            for (SynItem item : upItems) {
                                                if (TextUtils.equals(chatMsg.getConversationId(), GeneralManager.getUserJid() + "/" + item.getJid())) {
                                                    chatMsg.setUnReadCount(item.getStatus());
                                                    break;
                                                }
                                            }
                                        }
                                        ChatMsgUtil.receiveMsgs(chatMsgs, context);
                                    }
                                }
                            }
                        });

                    }

                    // Deleted items remove all local messages of conversation userJid/itemJid;
                    // MsgFragment is told only while IndexActivity is open.
                    if (delItems != null && delItems.size() > 0) {
                        try {
                            ChatMsgDaoImp chatMsgDaoImp = ChatMsgDaoImp.getInstance(MainApplication.getAppContext());
                            for (SynItem item : delItems) {
                                String conId = GeneralManager.getUserJid() + "/" + item.getJid();
                                chatMsgDaoImp.deleteChatMsgById(conId);
                            }
                            Message msg = new Message();
                            msg.what = MsgFragment.HANDLER_CHAT_SYNC_DEL;
                            msg.obj = delItems;
                            if (MsgFragment.handler != null && MainApplication.isIndexActivityOpen()) {
                                MsgFragment.handler.sendMessage(msg);
                            }
                        } catch (UnloginException e) {
                            e.printStackTrace();
                        } catch (AccountException e) {
                            e.printStackTrace();
                        }


                    }
                    // synAlert asks for the next round from the anchor just received.
                    String synType = synData.getSynType();
                    if (TextUtils.equals(synType, "synAlert")) {
                        InteractService.getChatListEntity("negotiate", "0004",
                                lastAnchor, MainApplication.appContext);
                    }
                    // The key matches the one read in onLoginSuccess, so the next negotiate after
                    // a reconnect continues from this anchor.
                    PrefsUtil.put(MainApplication.appContext, "chat_lastanchor" + MainApplication.currentPerson.getJid(), lastAnchor, "star_prefsname");

                }
            }
        }, new StanzaTypeFilter(ChatListEntityPacket.class));

        //同步联系人回调
        connection.registerIQRequestHandler(new IQRequestHandler() {
            @Override
            public IQ handleIQRequest(IQ iqRequest) {
                // Contact-upload request, a get IQ for element x in contact.star. If the stored
                // anchor is non-zero and equals the packet's, only contacts after it are sent as
                // partScale; otherwise every local contact is sent as fullScale. The handler
                // returns null in every case.
                if (iqRequest != null) {
                    if (iqRequest instanceof PhoneContactListPacket) {
                        Context context = MainApplication.getAppContext();
                        PhoneContactListPacket packet = (PhoneContactListPacket) iqRequest;
                        if (packet == null) {
                            return null;
                        }
                        PhoneContactDaoImp phoneContactDaoImp = null;

                        MultiDaoImp multiDaoImp = null;
                        try {
                            phoneContactDaoImp = PhoneContactDaoImp.getInstance(context);
                            multiDaoImp = MultiDaoImp.getInstance(context);
                        } catch (UnloginException e) {
                            e.printStackTrace();
                            multiDaoImp = null;
                        } catch (AccountException e) {
                            e.printStackTrace();
                            multiDaoImp = null;
                        }

                        if (phoneContactDaoImp != null) {
                            List<PhoneContact> contacts = null;
                            boolean batch = false;
                            // The default "0" means no earlier upload, which forces a full upload.
                            String flag = PrefsUtil.getString(context, "jkey_contact_lastanchor", "0", "star_prefsname");//上次锚点
                            String isMore = "";
                            // An anchor that does not match the server's, say local 500 and server
                            // 400, also falls back to fullScale.
                            if (!flag.equals("0") && flag.equals(packet.getLastAnchor())) {
                                isMore = "partScale";
                                contacts = phoneContactDaoImp.getPhoneContactByLastAnchor(flag);

                            } else {
                                isMore = "fullScale";
                                contacts = phoneContactDaoImp.getAllPhoneContact();
                            }
                            List<PhoneContact> sendContacts = null;
                            if (contacts != null && contacts.size() > 0) {
                                // Over batchSize contacts are split. The first batchSize are sent,
                                // and the rest get the current time as their date and are saved.
                                // The last anchor becomes the date of the last sent contact, the
                                // next anchor the date of the last remaining one, and batch is
                                // true. With batchSize 500 and 1200 contacts, 500 go now and 700
                                // wait.
                                if (contacts.size() > ContactLoader.batchSize) {


                                    sendContacts = contacts.subList(0, ContactLoader.batchSize);
                                    contacts = contacts.subList(ContactLoader.batchSize, contacts.size());
                                    if (contacts != null && contacts.size() > 0) {
                                        for (PhoneContact contactBean : contacts) {
                                            contactBean.setDate(System.currentTimeMillis());
                                        }
                                        phoneContactDaoImp.updatePhoneContacts(contacts);
                                    }
                                    // Because the remaining contacts all share the current time,
                                    // the next-anchor date is that time.
                                    PrefsUtil.put(context, "jkey_contact_lastanchor", "" + sendContacts.get(sendContacts.size() - 1).getDate(), "star_prefsname");//上次锚点
                                    PrefsUtil.put(context, "jkey_contact_nextanchor", "" + contacts.get(contacts.size() - 1).getDate(), "star_prefsname");
                                    batch = true;
                                } else {
                                    // A final or single batch promotes the saved next anchor, or
                                    // "0" when there is none, to last anchor, which closes the
                                    // batched upload.
                                    PrefsUtil.put(context, "jkey_contact_lastanchor", PrefsUtil.getString(context, "jkey_contact_nextanchor", "0", "star_prefsname"), "star_prefsname");
                                    sendContacts = contacts;
                                }
                                multiDaoImp.getPhoneContactBeanByList(sendContacts);
                                LogUtil.log("devuser", "开始同步数据到服务器");
                                InteractService.setSyncPhoneContact(batch, isMore, sendContacts);
                                // After sending, each contact not flagged 2 is flagged 4, and the
                                // whole batch is saved with those flags.
                                for (PhoneContact phoneContact : sendContacts) {
                                    if (phoneContact.getFlag() != 2) {
                                        phoneContact.setFlag(4);
                                    }
                                }
                                phoneContactDaoImp.updatePhoneContacts(sendContacts);
                            }

                        }
                    }

                }
                return null;
            }


            @Override
            public IQRequestHandler.Mode getMode() {
                return IQRequestHandler.Mode.async;
            }

            @Override
            public IQ.Type getType() {
                return IQ.Type.get;
            }

            @Override
            public String getElement() {
                return "x";
            }

            @Override
            public String getNamespace() {
                return "contact.star";
            }
        });
        // Registered for the same element and namespace as the contact handler above but for set
        // IQs, so the two are told apart by IQ type. Dataid 0003 starts a friend-list fetch; the
        // handler returns null.
        connection.registerIQRequestHandler(new IQRequestHandler() {
            @Override
            public IQ handleIQRequest(IQ iq) {
                if (iq != null) {
                    if (iq instanceof PhoneContactListPacket) {
                        MainApplication.getAppContext();
                        PhoneContactListPacket packet = (PhoneContactListPacket) iq;
                        if (packet == null) {
                            return null;
                        }
                        // Only dataid 0003 is acted on; other ids are ignored.
                        String dataID = packet.getDataid();
                        //好友列表回调
                        if ("0003".equals(dataID)) {
                            InteractService.getFriendBean();
                        }

                    }
                }
                return null;
            }

            @Override
            public IQRequestHandler.Mode getMode() {
                return IQRequestHandler.Mode.async;
            }

            @Override
            public IQ.Type getType() {
                return IQ.Type.set;
            }

            @Override
            public String getElement() {
                return "x";
            }

            @Override
            public String getNamespace() {
                return "contact.star";
            }
        });
        // Work-circle push, a set IQ for element workline in workline.star. It stores the unsent
        // and new-message counts and broadcasts so the mine page can show its red marker.
        connection.registerIQRequestHandler(new IQRequestHandler() {
            @Override
            public IQ handleIQRequest(IQ iq) {
                if (iq != null && iq instanceof WorklineNewMsgPacket) {
                    Context context = MainApplication.getAppContext();
                    WorklineNewMsgPacket packet = (WorklineNewMsgPacket) iq;
                    if (packet != null) {
                        // packet.item must be present. Both counts are written to prefs before the
                        // broadcast, so receivers read the new values.
                        int num = packet.item.getUnsend();
                        int workNum = packet.item.getNewMsg();
                        PrefsUtil.put(context, "jkey_workline_msg_unread", num, "star_prefsname");
                        PrefsUtil.put(context, "jkey_workline_new_work_msg", workNum, "star_prefsname");
                        // The broadcast carries no data; receivers read the counts from
                        // star_prefsname.
                        Intent broadcast = new Intent("action_show_mine_workline_red");
                        context.sendBroadcast(broadcast);
                    }


                }
                return null;
            }

            @Override
            public IQRequestHandler.Mode getMode() {
                return IQRequestHandler.Mode.async;
            }

            @Override
            public IQ.Type getType() {
                return IQ.Type.set;
            }

            @Override
            public String getElement() {
                return "workline";
            }

            @Override
            public String getNamespace() {
                return "workline.star";
            }
        });

        //通讯录加载完成回调
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                // Contact sync results, by dataid: 0002 is the phone-contact upload result and
                // 0003 the friend list; other ids are ignored.
                if (stanza != null && stanza instanceof SyncPhoneContactListPacket) {
                    Context context = MainApplication.getAppContext();
                    SyncPhoneContactListPacket packet = (SyncPhoneContactListPacket) stanza;
                    // dataid chooses between the phone-contact and friend-list responses carried
                    // by the same packet type.
                    String dataID = packet.getDataid();
                    //手机通讯录回调同步完成
                    if ("0002".equals(dataID)) {
                        LogUtil.log("devuser", "同步到服务器数据-----手机通讯录");
                        SynPhoneContactResponse synPhoneContactResponse = packet.getSynPhoneContactResponse();
                        // Phone-contact results are applied only when the response exists and
                        // reports success, the DAO opens and a non-blank last anchor came back.
                        if (synPhoneContactResponse != null && synPhoneContactResponse.isRespState()) {
                            PhoneContactDaoImp phoneContactDaoImp = null;
                            try {
                                phoneContactDaoImp = PhoneContactDaoImp.getInstance(context);
                            } catch (UnloginException e) {
                                phoneContactDaoImp = null;
                                e.printStackTrace();
                            } catch (AccountException e) {
                                phoneContactDaoImp = null;
                                e.printStackTrace();
                            }
                            // The anchor is saved before the contacts are merged.
                            if (phoneContactDaoImp != null && !CommonUtils.isBlank(synPhoneContactResponse.getLastAnchor())) {
                                String lastAnchor = synPhoneContactResponse.getLastAnchor();
                                PrefsUtil.put(MainApplication.getAppContext(), "jkey_phone_contact_lastanchor", lastAnchor,
                                        "star_prefsname");
                                List<PhoneContact> list = synPhoneContactResponse.getSynNewUpDatas();
                                if (list != null) {
                                    List<PhoneContact> addContact = new ArrayList<PhoneContact>();
                                    // Only returned contacts that already exist locally by contact
                                    // id are kept. Each keeps its local flag, name, sort keys,
                                    // contact id, date and row id, with the server's other fields,
                                    // and the merged list is inserted.
                                    for (PhoneContact phoneContactBean : list) {
                                        PhoneContact contactBean = phoneContactDaoImp.getPhoneContactByContactId(phoneContactBean.getContactId());
                                        if (contactBean != null) {
                                            phoneContactBean.setFlag(contactBean.getFlag());
                                            phoneContactBean.setName(contactBean.getName());
                                            phoneContactBean.setNameSortKey1(contactBean.getNameSortKey1());
                                            phoneContactBean.setNameSortKey2(contactBean.getNameSortKey2());
                                            phoneContactBean.setContactId(contactBean.getContactId());
                                            phoneContactBean.setDate(contactBean.getDate());
                                            phoneContactBean.setId(contactBean.getId());
                                            addContact.add(phoneContactBean);
                                        }
                                    }
                                    // Contacts the server returned that are not stored locally are
                                    // dropped, not inserted.
                                    phoneContactDaoImp.insertPhoneContacts(addContact);
                                }
                                // synAlert requests another round of phone contacts; any other
                                // action ends the sync with the action_phone_contact_loading
                                // broadcast.
                                if ("synAlert".equals(packet.getAction())) {
                                    InteractService.getPhoneContact();
                                } else {
                                    LogUtil.log("devuser", "同步结束发起广播-----手机通讯录");
                                    context.sendBroadcast(new Intent("action_phone_contact_loading"));
                                }
                            }

                        }
                        //好友列表同步完成
                    } else if ("0003".equals(dataID)) {
                        // Friend results are applied only when the response exists and reports
                        // success.
                        SynFriendBeanResponse friendBeanResponse = packet.getSynFriendBeanResponse();
                        if (friendBeanResponse != null && friendBeanResponse.isRespState()) {
                            FriendBeanDaoImp friendBeanDaoImp = null;
                            try {
                                friendBeanDaoImp = FriendBeanDaoImp.getInstance(context);
                            } catch (UnloginException e) {
                                friendBeanDaoImp = null;
                                e.printStackTrace();
                            } catch (AccountException e) {
                                friendBeanDaoImp = null;
                                e.printStackTrace();
                            }
                            if (friendBeanDaoImp != null) {
                                logger.info("好友拉取列表数据：-------------------------");
                                // The anchor is saved before the friend tables change.
                                PrefsUtil.put(MainApplication.getAppContext(), "jkey_friendbean_lastanchor",
                                        friendBeanResponse.getLastAnchor(), "star_prefsname");
                                ArrayList<FriendBean> insertItems = new ArrayList<FriendBean>();
                                ArrayList<FriendBean> updateItems = new ArrayList<FriendBean>();
                                // Added and modified friends are both upserted by profile id into
                                // the shared insert and update lists, and deleted ones are removed
                                // by profile id. The broadcast then carries the raw add, delete
                                // and modify lists, flagged true when the sync type is fullScale.
                                friendBeanDaoImp.updateWithProfileId(friendBeanResponse.getAddDatas(), insertItems, updateItems);
                                friendBeanDaoImp.updateWithProfileId(friendBeanResponse.getMidifyDatas(), insertItems, updateItems);
                                friendBeanDaoImp.deleteFriendBeansForProfileId(friendBeanResponse.getDeleteDatas());
                                BroadcastSender.sendFriendInfoChange(friendBeanResponse.getAddDatas(), friendBeanResponse.getDeleteDatas(), friendBeanResponse.getMidifyDatas(),
                                        friendBeanResponse.getSynType().equals("fullScale"), context);
                            }
                        }
                    }
                }
            }
        }, new StanzaTypeFilter(SyncPhoneContactListPacket.class));


        // School update pushes, InformIQ with action notify. classlistupdate reloads the classes
        // of param schoolid, classmemberupdate the members of param classid, and schoollistupdate
        // everything. Each result then asks OrganizationFragment to reload.
        StanzaListener moosnoticeStanzaListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
                logger.info("moosnotice 收到慕校更新通知");
                if (stanza != null && stanza instanceof InformIQ) {
                    InformIQ iq = (InformIQ) stanza;
                    // Only action notify is handled, and the stanza is cast to NotifyInformPacket
                    // on that basis.
                    if (TextUtils.equals(iq.getAction(), "notify")) {
                        NotifyInformPacket notifyPacket = (NotifyInformPacket) stanza;
                        ArrayList<InformItem> list = notifyPacket.getInformItems();
                        if (list != null && list.size() > 0) {
                            for (InformItem informItem : list) {
                                logger.info("moosnotice 收到慕校更新通知 informItem.getNotifytype() ==" + informItem.getNotifytype());
                                // Items are handled in list order, and each matching type starts
                                // its own HTTP load.
                                if (TextUtils.equals(informItem.getNotifytype(), "classlistupdate")) {
                                    MoosHttpManager.getInstance().loadMoosClassesById(informItem.getParam().get(
                                            "schoolid"), MainApplication.getAppContext(), new MoosHttpManager.OnResultListener<Boolean>() {
                                        @Override
                                        public void onResult(Boolean aBoolean) {
                                            if (OrganizationFragment.handler != null) {
                                                OrganizationFragment.handler.sendEmptyMessage(OrganizationFragment.MOOS_NOTIFY_RELOADING);

                                            }

                                        }
                                    });
                                } else if (TextUtils.equals(informItem.getNotifytype(), "classmemberupdate")) {
                                    MoosHttpManager.getInstance().loadMoosMembersById(informItem.getParam().get(
                                            "classid"), MainApplication.getAppContext(), new MoosHttpManager.OnResultListener<List<MoosMemberInfo>>() {
                                        @Override
                                        public void onResult(List<MoosMemberInfo> list) {
                                            if (OrganizationFragment.handler != null) {
                                                OrganizationFragment.handler.sendEmptyMessage(OrganizationFragment.MOOS_NOTIFY_RELOADING);

                                            }
                                        }
                                    });
                                } else if (TextUtils.equals(informItem.getNotifytype(), "schoollistupdate")) {
                                    MoosHttpManager.getInstance().loadAllMoosInfos(MainApplication.getAppContext(), new MoosHttpManager.OnResultListener<String>() {
                                        @Override
                                        public void onResult(String string) {
                                            if (OrganizationFragment.handler != null) {
                                                OrganizationFragment.handler.sendEmptyMessage(OrganizationFragment.MOOS_NOTIFY_RELOADING);

                                            }
                                        }
                                    });
                                }
                            }
                        }

                    }

                }
            }
        };
        connection.addAsyncStanzaListener(moosnoticeStanzaListener, new StanzaTypeFilter(InformIQ.class));
    }


    /**
     * Answers a log-collection command. It reads start-time, end-time and log-level, picks log
     * files in that time window from the crash-dump directory, the debug directory or both, zips
     * and uploads them on a new thread, and acks with the URL or an error. With no matching files,
     * or with a blank or unknown level, nothing is uploaded and no ack is sent.
     */
    private void handlerCollectionLog(final Context context, final CommandItem commandItem) {
        // The ack is a fresh item carrying only the command's id and name plus the result params,
        // so the request params are not echoed back.
        final CommandItem ackItem = new CommandItem();
        logger.info("收到上传日志的命令");
        //开始日期
        String startTime = "";
        //结束日期
        String endTime = "";
        //日志类别
        String logLevel = "";
        // Params missing from the map leave their value as empty text.
        Map<String, CommandItem.Params> pm = commandItem.getParamsMap();

        new HashMap<String, String>();
        for (Map.Entry<String, CommandItem.Params> param : pm.entrySet()) {
            if ("start-time".equals(param.getKey())) {
                startTime = param.getValue().getValue();
            } else if ("end-time".equals(param.getKey())) {
                endTime = param.getValue().getValue();
            } else if ("log-level".equals(param.getKey())) {
                logLevel = param.getValue().getValue();
            }
        }
        //设置回执中的id
        ackItem.setId(commandItem.getId());
        // The ack repeats the command's name beside its id.
        ackItem.setName(commandItem.getName());

        List<File> fileArray = new ArrayList<File>();
        // A blank level keeps fileArray empty, so the upload thread is never started.
        if (!CommonUtils.isBlank(logLevel)) {
            // crash-log takes dump files, run-log takes debug files, and all takes both, dump
            // first. The bounds are the times parsed by DateUtil.parseDate.
            if ("crash-log".equals(logLevel)) {

                fileArray = LogFileFinder.listLogFiles(DateUtil.parseDate(startTime).getTime(), DateUtil.parseDate(endTime).getTime(), LoggerManager.getDumpLogFilesDirAbs(context));

            } else if ("run-log".equals(logLevel)) {
                fileArray = LogFileFinder.listLogFiles(DateUtil.parseDate(startTime).getTime(), DateUtil.parseDate(endTime).getTime(), LoggerManager.getDebugLogFilesDirAbs(context));

            } else if ("all".equals(logLevel)) {
                List<File> dumpLogFiles = LogFileFinder.listLogFiles(DateUtil.parseDate(startTime).getTime(), DateUtil.parseDate(endTime).getTime(), LoggerManager.getDumpLogFilesDirAbs(context));
                List<File> debugLogFiles = LogFileFinder.listLogFiles(DateUtil.parseDate(startTime).getTime(), DateUtil.parseDate(endTime).getTime(), LoggerManager.getDebugLogFilesDirAbs(context));
                if (dumpLogFiles != null) {
                    fileArray.addAll(dumpLogFiles);
                }
                if (debugLogFiles != null) {
                    fileArray.addAll(debugLogFiles);
                }

            }
        }

        // Only a non-empty file list starts the upload thread; finalFiles gives the runnable a
        // final reference to it.
        if (fileArray != null && fileArray.size() > 0) {
            final List<File> finalFiles = fileArray;
            // A dedicated thread with its own Looper lets the upload callback run while
            // Looper.loop() below keeps the thread alive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Looper.prepare() throws if the thread
                        // already has a Looper, so a Looper is prepared only when none exists. The
                        // Looper lets the upload callback run on this thread while Looper.loop()
                        // below blocks.
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        // The timestamp in the name is the current millis minus userId when one is
                        // set; 5000 ms with userId 1000 gives 4000.
                        Long time = System.currentTimeMillis();
                        if (MainApplication.userId != null) {
                            time = time - MainApplication.userId;
                        }
                        // The zip name is star_android_ plus account plus timestamp plus _log.zip,
                        // for example star_android_1001_4000_log.zip, created in the zip log
                        // directory.
                        String zipFileName = "star_android_" + getAccount() + "_" + time + "_log.zip";
                        File zipFile = new File(LoggerManager.getZipLogFilesDirAbs(context) + zipFileName);
                        ZipUtil.zipFiles(finalFiles, zipFile);
                        // Uploads the zip to the file server from XmppManager, with directory type
                        // im and the person's profile id as owner. The callback acks and then
                        // quits this thread's Looper.
                        FileUploader.upload(getFileServer(), Uri.fromFile(zipFile).toString(), FileManager.DirType.im, "" + MainApplication.currentPerson.getProfileId(), 3, new FileUploader.UploadCallback() {
                            @Override
                            public void onResult(boolean isSucess, String url, int fileId) {

                                // Success needs both the flag and a non-blank URL. The URL is
                                // XML-escaped into param log-file-url with status 1; anything else
                                // acks param error 0200302 with status 0.
                                if (isSucess && !CommonUtils.isBlank(url)) {
                                    ackItem.addParams("log-file-url", new CommandItem.Params("pub", "log-file-url", CommonUtils.escapeXmlChars(url)));
                                    ackItem.setOperStatus("1");
                                } else {
                                    ackItem.addParams("error", new CommandItem.Params("pub", "error", "0200302"));
                                    ackItem.setOperStatus("0");
                                }
                                // Acking before quitting the Looper makes sure the reply is sent
                                // before the thread ends.
                                ack(ackItem);
                                Looper.myLooper().quit();
                            }
                        });
                        // Blocks here until the upload callback quits the Looper.
                        Looper.loop();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ackItem.addParams("error", new CommandItem.Params("pub", "error", "0200302"));
                        ackItem.setOperStatus("0");

                        ack(ackItem);
                    }
                }
            }).start();
        }

    }

    /**
     * Wraps a single ack item in a list and sends it through CommandAPI, ignoring the result.
     */
    private void ack(CommandItem ackItem) {
        ArrayList<CommandItem> itemList = new ArrayList<CommandItem>();
        itemList.add(ackItem);
        CommandAPI.getInstance().sendCommandAck(itemList, new AbstractModule.OnInteractListener() {
            @Override
            public void onResult(boolean b, Object o) {

            }
        });
    }

    /**
     * Logs in again with the stored current account when there is no cached connection, or when it
     * is not connected or not authenticated. Account lookup errors are only printed.
     */
    public synchronized void daemonLogin(final Context context, boolean isAutoLogin) {
        // A connected and authenticated connection is left alone, so calling this repeatedly while
        // online has no effect.
        if ((connection == null || !connection.isConnected() || !connection.isAuthenticated())) {
            try {
                AccountLoginUtil.loginWithAccount(AccountInfoDaoImpl.getInstance(MainApplication.getAppContext()).getCurrentAccount(), context, null);
            } catch (AccountException e) {
                e.printStackTrace();
            } catch (UnloginException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Bare user jid from XmppManager, used as the prefix of conversation ids such as
     * userJid/peerJid.
     */
    public static String getUserJid() {
        return XmppManager.getInstance().getUserJid();
    }

    /**
     * Full jid including the resource, as XmppManager reports it.
     */
    public static String getUserFullJid() {
        return XmppManager.getInstance().getUserFullJid();
    }

    /**
     * The static service getters below all read ServiceDomain directly and keep no copy here.
     */
    public static String getServiceName() {
        return ServiceDomain.getServiceName();
    }

    public static String getServiceSesstion() {
        return ServiceDomain.getServiceSesstion();
    }

    public static String getServiceSec() {
        return ServiceDomain.getServiceSec();
    }

    /**
     * Returns XmppManager's profile id, not the ACCOUNT field; it builds JIDRESOURCE and the log
     * zip name.
     */
    public static String getAccount() {
        return XmppManager.getInstance().getProfileId();
    }

    /**
     * Returns XmppManager's user name, not the PHONE field.
     */
    public static String getPHONE() {
        return XmppManager.getInstance().getUserName();
    }

    /**
     * Returns XmppManager's stored auth info, not the PWD field.
     */
    public static String getPWD() {
        return XmppManager.getInstance().getAuthInfo();
    }

    /**
     * Server address and port come from the XMPP module config, not from SERVICE_IP or
     * SERVER_PORT.
     */
    public static String getIP() {
        return XmppModuleManager.getInstance().getXmppModuleConfig().getIp();
    }

    public static int getPORT() {
        return XmppModuleManager.getInstance().getXmppModuleConfig().getPort();
    }

    public static String getServiceGroupName() {
        return ServiceDomain.getServiceGroupName();
    }

    public static String getServiceNoticeCenter() {
        return ServiceDomain.getServiceNoticeCenter();
    }

    /**
     * File server address from XmppManager; the log upload sends the zip there.
     */
    public static String getFileServer() {
        return XmppManager.getInstance().getFileServer();
    }

    /**
     * Sets up the peer, helper and group chat managers against the current connection; the group
     * manager also receives the user's jid. Each getConnection call may swap the cached connection
     * and attach listeners.
     */
    private void initXmpp() {
        P2PChatManager.init();
        P2PChatManager.getInstance(getConnection(), MainApplication.getAppContext());


        // Each manager's init is called before its getInstance, and all take the connection
        // returned by getConnection.
        HelperChatManager.init(getConnection());
        HelperChatManager.getInstance(getConnection(), MainApplication.getAppContext());

        GroupChatsManager.init(getConnection());
        GroupChatsManager.getInstance(getConnection(), MainApplication.getAppContext(), getUserJid());
    }

    /**
     * 处理错误消息,主要是服务器无法正常回应（请求错误回应）消息发送
     */
    private void handlerErrorMessage(org.jivesoftware.smack.packet.Message message) {
        // Failed sends. The error is matched to the stored outgoing message by stanza id, and
        // errors that do not parse or ids with no stored message are ignored.
        ErrorPacket errorPacket = ErrorPacket.from(message);
        if (errorPacket == null) {
            return;
        }
        // The stanza id of the error reply is the packet id of the original outgoing message.
        String packetId = message.getStanzaId();
        String code = errorPacket.getCode();
        String desc = errorPacket.getDesp();
        ChatMsgDaoImp chatMsgDaoImp = null;
        try {
            chatMsgDaoImp = ChatMsgDaoImp.getInstance(MainApplication.getAppContext());
            ChatMsg sendMsg = chatMsgDaoImp.getChatMsgByPacketId(packetId);
            if (sendMsg != null) {
                // The failing message is published as ChatMsgUtil.sendingMsg before either branch
                // runs.
                ChatMsgUtil.sendingMsg = sendMsg;
                List<ChatMsg> sMsgs = new ArrayList<ChatMsg>();
                // Both branches set sendFailedId to the conversation's max message id plus an
                // offset. Code 0001002 adds 0.01 and only tells ChatActivity (what 10001, desc as
                // obj), without saving or changing the send state. Other codes add 0.02, set the
                // state to -1, broadcast and save. Max id 40 gives 40.01 or 40.02.
                if (TextUtils.equals(code, "0001002")) {
                    sendMsg.setSendFailedId(chatMsgDaoImp.getMaxMessageId(sendMsg.getConversationId()) + Double.valueOf("0.01"));
                    if (ChatActivity.handler != null) {
                        Message messsage = new Message();
                        messsage.obj = desc;
                        messsage.what = 10001;
                        ChatActivity.handler.sendMessage(messsage);
                    }
                } else {
                    sendMsg.setSendFailedId(chatMsgDaoImp.getMaxMessageId(sendMsg.getConversationId()) + Double.valueOf("0.02"));
                    sendMsg.setSndRcvState(-1);
                    sMsgs.add(sendMsg);
                    BroadcastSender.sendChatMsgChange(null, null, sMsgs, false, MainApplication.getAppContext());
                    chatMsgDaoImp.updateChatMsg(sendMsg);
                }
            }
        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理消息转发消息
     */
    private void handlerMessage(org.jivesoftware.smack.packet.Message message) {
        // Only carbon copies are handled here. The forwarded chat, groupchat or headline message
        // is converted and passed to handleOutgoingMsg; a copy with unread count 0 gets send and
        // display state 1.
        CarbonExtension carbonExtension = CarbonExtension.from(message);
        if (carbonExtension != null) {
            // The forwarded stanza must itself be a Message; anything else is skipped.
            Stanza packet = carbonExtension.getForwarded().getForwardedPacket();
            if (packet != null && packet instanceof org.jivesoftware.smack.packet.Message) {
                org.jivesoftware.smack.packet.Message forwardMsg = (org.jivesoftware.smack.packet.Message) packet;
                if (forwardMsg != null) {
                    if (org.jivesoftware.smack.packet.Message.Type.chat.equals(forwardMsg.getType())
                            || org.jivesoftware.smack.packet.Message.Type.groupchat.equals(forwardMsg.getType())
                            || org.jivesoftware.smack.packet.Message.Type.headline.equals(forwardMsg.getType())) {
                        ChatMsg chatMsg = MessageFactory.messageToChatMsg(forwardMsg);
                        // Unread count 0 marks the copy as already delivered before it reaches
                        // handleOutgoingMsg.
                        if (chatMsg.getUnReadCount() == 0) {
                            chatMsg.setSndRcvState(1);
                            chatMsg.setShowSndRcvState(1);
                        }
                        ChatMsgUtil.handleOutgoingMsg(chatMsg, MainApplication.getAppContext());
                    }
                }
            }
        }
    }


    /**
     * Reliable notices are upserted by packet id, and the DAO fills the add and delete lists that
     * are broadcast afterwards. Notices with source type 0 also update their conversation's unread
     * count, from the newest notice as for system messages, and make it displayed. Notice info
     * records are upserted separately.
     */
    private void handlerRelNotice(org.jivesoftware.smack.packet.Message message) {
        // MessageFactory must return a NoticeList object for every non-error message, since it is
        // read without a null check.
        NoticeList noticeList = MessageFactory.assembleReliableNotice(message);
        List<ReliableNotice> reliableNotices = noticeList.getReliableNotices();
        List<ReliableNoticeInfo> noticeInfos = noticeList.getReliableNoticeInfos();
        if (reliableNotices != null && reliableNotices.size() > 0) {
            try {
                ReliableNoticeDaoImp reliableNoticeDaoImp = ReliableNoticeDaoImp.getInstance(MainApplication.getAppContext());
                ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(MainApplication.getAppContext());
                ArrayList<ReliableNotice> addItems = new ArrayList<ReliableNotice>();
                ArrayList<ReliableNotice> delItems = new ArrayList<ReliableNotice>();
                for (ReliableNotice notice : reliableNotices) {
                    // The sender's person info is looked up, with no callback, before each notice
                    // is saved.
                    PersonInfoLoader.findPersonInfoByJid(MainApplication.getAppContext(), notice.getFromUser(), null);
                    reliableNoticeDaoImp.updateWithPacketId(notice, addItems, delItems);
                    // Only source type 0 touches the conversation list, and the unread write is
                    // ordered by the notice's sequence.
                    if (notice.getSrcType() == 0) {
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setConversationId(notice.getConversationId());
                        chatInfo.setUnreadCount(notice.getUnReadCount());
                        chatInfo.setIsDisplay(true);
                        updateFromNewest(chatInfoDaoImp, chatInfo, notice.getSequence());
                    }

                }
                // One broadcast per message, after all notices are saved, carrying the add and
                // delete lists the DAO filled.
                BroadcastSender.sendReliableNoticeChange(addItems, null, delItems, false, MainApplication.getAppContext());

            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }

        if (noticeInfos != null && noticeInfos.size() > 0) {
            try {
                RelNoticeInfoDaoImp relNoticeInfoDaoImp = RelNoticeInfoDaoImp.getInstance(MainApplication.getAppContext());

                // The add and delete lists for notice infos are not kept, and nothing is broadcast
                // for them.
                relNoticeInfoDaoImp.updateWithId(noticeInfos, new ArrayList(), new ArrayList());

            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }
    }


    /** The sequence of the newest system message or notice handled, by conversation id (see handlerSystemMsg). */
    private final Map<String, Long> systemMsgSequences = new HashMap<String, Long>();

    /** Writes the conversation's unread count from a system message or notice at least as new as the newest handled for it. */
    private void updateFromNewest(ChatInfoDaoImp chatInfoDaoImp, ChatInfo chatInfo, long sequence) {
        // The lock makes the compare and the write one step across the parallel async listener
        // threads. Without it, two handlers could both pass the check and the older count could be
        // written last.
        synchronized (systemMsgSequences) {
            Long newest = systemMsgSequences.get(chatInfo.getConversationId());
            // An equal sequence also writes, so a repeated message rewrites its count. With newest
            // 7, sequence 7 or 9 writes and 6 is skipped.
            if (newest == null || sequence >= newest) {
                systemMsgSequences.put(chatInfo.getConversationId(), sequence);
                chatInfoDaoImp.updateWithId(chatInfo, null, null);
            }
        }
    }

    /**
     * System messages are upserted by packet id. Their conversation id is userJid + "/" +
     * systemService + "/" + orgId, and its unread count is taken from the newest message: the
     * async listener handles messages in parallel, so an older one may come last.
     */
    private void handlerSystemMsg(org.jivesoftware.smack.packet.Message message) {
        // Messages that do not assemble into a system message are ignored.
        SystemMsg systemMsg = MessageFactory.assembleSystemMsg(message);
        if (systemMsg == null) {
            return;

        }
        try {
            SystemMsgDaoImp systemMsgDaoImp = SystemMsgDaoImp.getInstance(MainApplication.getAppContext());
            ChatInfoDaoImp chatInfoDaoImp = ChatInfoDaoImp.getInstance(MainApplication.getAppContext());
            ArrayList<SystemMsg> addItems = new ArrayList<SystemMsg>();
            ArrayList<SystemMsg> delItems = new ArrayList<SystemMsg>();
            // The DAO fills addItems and delItems, which are broadcast at the end.
            systemMsgDaoImp.updateWithPacketId(systemMsg, addItems, delItems);

            ChatInfo chatInfo = new ChatInfo();
            // For user 1001@y, system service sys and org 5, the id is 1001@y/sys/5.
            chatInfo.setConversationId(GeneralManager.getUserJid() + "/" + GeneralManager.getServiceSystem() + "/" + systemMsg.getOrgid());
            chatInfo.setUnreadCount(systemMsg.getUnReadCount());
            chatInfo.setIsDisplay(true);
            // The conversation is marked displayed even when the sequence check skips the write.
            updateFromNewest(chatInfoDaoImp, chatInfo, systemMsg.getSequence());

            // The broadcast goes out after the unread count has been updated.
            BroadcastSender.sendSystemMsgChange(addItems, null, delItems, false, MainApplication.getAppContext());

        } catch (UnloginException e) {
            e.printStackTrace();
        } catch (AccountException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load-balance address and port come from XmppManager, not from LOAD_BALANCE_IP or
     * LOAD_BALANCE_PORT.
     */
    public static String getLoadBanlanceIP() {
        return XmppManager.getInstance().getLoadBalanceIp();
    }

    public static int getLoadBanlancePort() {
        return XmppManager.getInstance().getLoadBalancePort();
    }

    /**
     * Writes only the static SERVER_PORT field.
     */
    public static void setPORT(int PORT) {
        SERVER_PORT = PORT;
    }

    /**
     * Writes only the static SERVICE_IP field.
     */
    public static void setIP(String IP) {
        SERVICE_IP = IP;
    }

    /**
     * Writes only the static LOAD_BALANCE_PORT field.
     */
    public static void setLoadBanlancePort(int port) {
        GeneralManager.LOAD_BALANCE_PORT = port;
    }

    /**
     * Writes only the static LOAD_BALANCE_IP field.
     */
    public static void setLoadBananceIP(String loadBalanceIP) {
        GeneralManager.LOAD_BALANCE_IP = loadBalanceIP;
    }

    /**
     * The service getters below read ServiceDomain directly, like those above.
     */
    public static String getServiceHistory() {
        return ServiceDomain.getServiceHistory();
    }

    public static String getServicePublish() {
        return ServiceDomain.getServicePublish();
    }

    public static String getServiceSystem() {
        return ServiceDomain.getServiceSystem();
    }

    public static String getServiceConfig() {
        return ServiceDomain.getServiceServiceConfig();
    }


    public static String getServiceCommand() {
        return ServiceDomain.getServiceCommand();
    }

    public static String getServiceUpdate() {
        return ServiceDomain.getServiceUpdate();
    }

    public static String getServiceCollection() {
        return ServiceDomain.getServiceCollection();
    }

    public static String getServiceGroup() {
        return ServiceDomain.getServiceGroup();
    }


    public static String getServiceWorkline() {
        return ServiceDomain.getServiceWorkline();
    }

    public static String getServiceEcommerce() {
        return ServiceDomain.getServiceEcommerce();
    }

    public static String getServiceEpay() {
        return ServiceDomain.getServiceEpay();
    }

    public static String getServiceContact() {
        return ServiceDomain.getServiceContact();
    }

    public static String getServiceMedia() {
        return ServiceDomain.getServiceMedia();
    }


    public static String getServiceToken() {
        return ServiceDomain.getServiceToken();
    }

    public static String getPresenceName() {
        return ServiceDomain.getPresenceName();
    }

    public static String getServiceSystemConfig() {
        return ServiceDomain.getServiceSystemConfig();
    }

    public static String getServiceHttp() {
        return ServiceDomain.getServiceHttp();
    }

    public static String getServiceRecord() {
        return ServiceDomain.getServiceRecord();
    }

    /**
     * Token cached at the last login success, or empty after init().
     */
    public static String getTOKEN() {
        return TOKEN;
    }


}
