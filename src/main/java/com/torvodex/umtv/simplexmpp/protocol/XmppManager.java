/*
 * Keeps one shared XMPP connection and drives connecting, logging in, disconnecting and sending
 * presence and stanzas through RxJava observables. connect builds a connection on first use and
 * opens it. loginCompose chains connect into loginIn, and a successful login stores the returned
 * token, sequence id and jid, then records the account through the account DAO. Connect, login and
 * the closing step of disconnect all run inside synchronized (lock), so they take turns across
 * scheduler threads while the connection field is read and replaced. A listener added to each new
 * connection forwards its events to the registered ConnectionListeners, and a stream conflict
 * clears the stored credentials and rebuilds the connection.
 */
package com.torvodex.umtv.simplexmpp.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.XmppModuleConfig;
import com.torvodex.umtv.simplexmpp.XmppModuleManager;
import com.torvodex.umtv.simplexmpp.connection.CRConnectManager;
import com.torvodex.umtv.simplexmpp.connection.LoadBalance;
import com.torvodex.umtv.simplexmpp.connection.UAuthentication;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.connection.entity.LoadBalanceInfo;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.PresenceInfo;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLErrorException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton: credentials, tokens and server endpoints live in instance fields that
 * every caller shares, and init must run before any connection is built, because newConnection
 * reads xmppModuleConfig.
 */
public class XmppManager {
    public String FILE_SERVER = "";
    private String LOAD_BALANCE_IP = "";
    private int LOAD_BALANCE_PORT = 0;
    /**
     * These four strings are the messages of the Exceptions that connect and loginIn pass to
     * onError, so subscribers tell failure kinds apart by comparing getMessage() with them.
     */
    public final static String ERROR_NET_EXCEPTION     = "net_exception";          //网络异常
    public final static String ERROR_DATA_PROTOCOL_EXCEPTION = "data_protocol_exception";//数据以及协议异常
    public final static String ERROR_AUTHORISED_ERROR   = "authorised_error";       //权限验证异常
    public final static String UNKNOW_EXCEPTION = "unknow_exception";       //未知异常
    static boolean isLoginInRuning;                                  //登录是否在执行中
    private Subscription mConnectsubscribe;
    /**
     * userName, authInfo and loginType are captured by loginCompose before the observable is
     * subscribed, so checkLogin can later log in again with them and saveAuthInfo can store them.
     */
    private String userName = "";        //用于自动登录
    private String authInfo = "";        //密码或token
    private LoginType loginType = LoginType.phone_password;    //用于手动登陆
    private String token = "";
    private String sequenceId = "";
    private String jid = "";
    private String profileId = "";

    /**
     * Monitor shared by the connect, loginIn, disconnect and disDiedconnect bodies. It is separate
     * from the object monitor that getConnection and disconnect synchronize on.
     */
    private Object lock = new Object();

    private CRConnectManager.PingStatusListener pingStatusListener;
    /**
     * 手动登陆的登陆类型
     */
    public enum LoginType {
        /**
         * 手机号密码登陆
         */
        phone_password("1"),
        /**
         * u账号密码登陆
         */
        uaccount_password("2"),
        /**
         * 手机验证码登陆
         */
        phone_vertify_code("3"),
        /**
         * 邮箱密码登陆
         */
        email_password("4"),

        /**
         * 手机验证码登陆
         */
        phone_code("5");

        /**
         * Wire code handed to connection.login as the login-type argument, for example "3" for
         * phone_vertify_code.
         */
        private String vaule;

        LoginType(String value) {
            this.vaule = value;
        }
        public String getVaule(){
            return vaule;
        }

        /**
         * Maps a wire code back to its constant: "2" gives uaccount_password, and any code outside
         * "1" to "5" gives null. A null argument throws NullPointerException, because switch on a
         * String dereferences it.
         */
        public static LoginType getLoginType(String state){
            switch (state){
                case "1":return phone_password;
                case "2":return uaccount_password;
                case "3":return phone_vertify_code;
                case "4":return email_password;
                case "5":return phone_code;
            }
            return null;
        }
    }

    private UXMPPTCPConnection connection;
    private XmppModuleConfig xmppModuleConfig;
    private static XmppManager instance;

    /**
     * Milliseconds each new connection waits for a reply packet, set in newConnection.
     */
    private static final long REPLY_TIMEOUT = 15000;
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = 1;

    private Logger logger = Logger.getLogger(XmppManager.class);
    /**
     * Listeners are notified by iterating this list from connection callback threads.
     * Copy-on-write iteration walks a snapshot, so adding or removing a listener meanwhile throws
     * no ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    /**
     * Copied into each connection when newConnection builds it, so changing it affects only
     * connections created afterwards.
     */
    private boolean isFakeLogin = false;

    private XmppManager() {}

    /**
     * Lazily creates the single instance; the class lock keeps two first callers from each
     * creating one.
     */
    public static synchronized XmppManager getInstance() {
        if (null == instance)
            instance = new XmppManager();
        return instance;
    }

    public void init(XmppModuleConfig xmppModuleConfig) {
        this.xmppModuleConfig = xmppModuleConfig;
    }

    public void addConnectListener(ConnectionListener connectListener) {
        if (connectListener != null) {
            connectionListeners.add(connectListener);
        }
    }

    public void removeConnectListener(ConnectionListener connectListener) {
        if (connectListener != null) {
            connectionListeners.remove(connectListener);
        }
    }

    /**
     * Returns the current connection at once, creating it if absent. It also starts a background
     * connect on the io scheduler, so the returned object may not be connected yet. Any earlier
     * background connect subscription is cancelled first, so repeated calls leave only one attempt
     * subscribed. Exceptions from newConnection are swallowed here, so a failed build returns
     * null.
     */
    public synchronized UXMPPTCPConnection getConnection() {
        if (connection == null) {
            try {
                newConnection();
            }catch (Exception e){

            }
        }
        logger.info("xmmpplogin getConnection() 进入 xmppManager.connect() Thread ==" + Thread.currentThread().getId() + ")(connection  == " + connection);
        if(mConnectsubscribe!=null && !mConnectsubscribe.isUnsubscribed()){
            logger.info("xmmpplogin mConnectsubscribe() 释放资源");
            mConnectsubscribe.unsubscribe();
        }
        // The subscriber ignores every outcome, so a failed background connect is visible only
        // through the connection listeners.
        mConnectsubscribe = connect().subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
        return connection;
    }

    public boolean isFakeLogin() {
        return isFakeLogin;
    }

    public void setFakeLogin(boolean fakeLogin) {
        isFakeLogin = fakeLogin;
    }

    /**
     * The cold observable emits true once the connection is open and authenticated; errors carry
     * the ERROR_ or UNKNOW_ messages or the original exception.
     */
    public Observable<Boolean> login(final Context context, final String userName, final String authInfo, final LoginType loginType) {
        return loginCompose(context, userName, authInfo, loginType);
    }

    public Observable<Boolean> login(final Context context, final String userName, final String authInfo) {
        return loginCompose(context, userName, authInfo, LoginType.phone_password);
    }

    /**
     * The credential fields are written when this method is called, not when the observable is
     * subscribed, so a later call overwrites what checkLogin and saveAuthInfo will use even if the
     * earlier observable never ran.
     */
    private Observable<Boolean> loginCompose(final Context context, final String userName, final String authInfo, final LoginType loginType) {
        this.userName = userName;
        this.authInfo = authInfo;
        this.loginType = loginType;
        logger.info("xmmpplogin loginCompose 进入 xmppManager.connect()  userName == " + userName + ")(loginType == " + loginType);
        // connect only emits true, so the filter passes that value on to flatMap, which swaps it
        // for the login observable; loginIn therefore runs only after the socket is open.
        return connect()
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return aBoolean;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        return loginIn(context, userName, authInfo, loginType);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean bool) {
                    }
                });
    }

    /**
     * Cold observable: nothing happens until subscription, and each subscription runs on the
     * subscribing thread while holding lock. It builds a connection if none exists and opens it if
     * it is not open. On success it reads server info from the load-balance answer, then emits
     * true and completes; an already open connection emits true at once.
     */
    public Observable<Boolean> connect() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                synchronized (lock) {
                    logger.info("xmmpplogin lock锁 connect Thread ==" + Thread.currentThread().getId() + ")(connection  == " + String.valueOf(connection));
                    if (connection == null) {
                        newConnection();
                    }
                    if (!connection.isConnected()) {
                        logger.info("connection未连接");
                        try {
                            connection.connect();
                            handleConnectSuccess();
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        } catch (SmackException e) {
                            // Failure mapping: a SmackException.ConnectionException becomes
                            // ERROR_NET_EXCEPTION, an IOException becomes
                            // ERROR_DATA_PROTOCOL_EXCEPTION, and a SASLErrorException becomes
                            // ERROR_AUTHORISED_ERROR. Other Smack or XMPP exceptions pass through
                            // unchanged, and anything else becomes UNKNOW_EXCEPTION.
                            if (e instanceof SmackException.ConnectionException) {
                                subscriber.onError(new Exception(ERROR_NET_EXCEPTION));
                            } else {
                                subscriber.onError(e);
                            }
                            e.printStackTrace();
                        } catch (IOException e) {
                            subscriber.onError(new Exception(ERROR_DATA_PROTOCOL_EXCEPTION));
                            e.printStackTrace();
                        } catch (XMPPException e) {
                            if (e instanceof SASLErrorException) {
                                subscriber.onError(new Exception(ERROR_AUTHORISED_ERROR));
                            } else {
                                subscriber.onError(e);
                            }
                            e.printStackTrace();
                        } catch (Exception e) {
                            subscriber.onError(new Exception(UNKNOW_EXCEPTION));
                            e.printStackTrace();
                        }
                    } else {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                }

            }
        });
    }

    /**
     * Runs under lock, so it cannot overlap a connect or the closing part of a disconnect. It
     * needs connect to have run first, since it uses the connection field without a null check.
     */
    private Observable<Boolean> loginIn(final Context context, final String userName, final String authInfo, final LoginType loginType) {

        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                synchronized (lock) {
                    logger.info("xmmpplogin lock锁 loginIn thread == " + Thread.currentThread().getId());
                    // An empty userName or authInfo, or a null loginType, fails before the network
                    // is touched. checkLogin reaches this after clearAuthInfo has emptied the
                    // fields.
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(authInfo) || loginType == null) {
                        subscriber.onError(new Exception("login params can't be null"));
                        return;
                    }
                    try {
                        // Login is skipped if the connection is already authenticated, so
                        // repeating a login on a live session just emits true.
                        if (!connection.isAuthenticated()) {
                            connection.login(userName, authInfo, xmppModuleConfig.getResource(), loginType.getVaule());
                        }
                        // If login returns without throwing but the connection is still not
                        // authenticated, the observable completes without emitting, and
                        // loginCompose's subscriber then sees only onCompleted.
                        if (connection.isAuthenticated()) {
                            subscriber.onNext(true);
                        }
                        subscriber.onCompleted();
                    } catch (XMPPException e) {
                        e.printStackTrace();
                        logger.info("xmmpplogin 登录异常 執行disconnect == " + Thread.currentThread().getId());
                        // On any failure the broken connection is dropped and a new one is built.
                        // disconnect clears the field so getConnection creates a fresh connection,
                        // and getConnection's background connect waits on lock until this block
                        // returns. The error is delivered only after that.
                        disconnect();
                        getConnection();
                        subscriber.onError(e);
                    } catch (SmackException e) {
                        e.printStackTrace();
                        logger.info("xmmpplogin 登录异常 執行disconnect == " + Thread.currentThread().getId());
                        disconnect();
                        getConnection();
                        // Same mapping as connect: a ConnectionException becomes
                        // ERROR_NET_EXCEPTION and other Smack errors pass through.
                        if (e instanceof SmackException.ConnectionException) {
                            subscriber.onError(new Exception(ERROR_NET_EXCEPTION));
                        } else {
                            subscriber.onError(e);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        logger.info("xmmpplogin 登录异常 執行disconnect == " + Thread.currentThread().getId());
                        disconnect();
                        getConnection();
                        subscriber.onError(new Exception(ERROR_DATA_PROTOCOL_EXCEPTION));
                    }
                }

            }


        });
    }

    private void handleConnectSuccess() {
        LoadBalance loadBalance = connection.getLoadBalance();
        if (loadBalance != null && loadBalance.getLoadBalanceInfo() != null) {
            LoadBalanceInfo.ServerInfo fileServerInfo = loadBalance.getLoadBalanceInfo().getFileServerInfo();
            if (fileServerInfo != null) {
                FILE_SERVER = String.format("http://%s:%d", fileServerInfo.getIp(),fileServerInfo.getPort());
            }
            LoadBalanceInfo.ServerInfo loadServerInfo = loadBalance.getLoadServerInfo();
            if (loadServerInfo != null) {
                LOAD_BALANCE_IP = loadServerInfo.getIp();
                LOAD_BALANCE_PORT = loadServerInfo.getPort();
            }
        }
    }

    /**
     * The close itself runs later on the io scheduler inside lock, so it waits for any connect or
     * login that holds lock. Its result and errors are ignored.
     */
    public synchronized void disconnect() {
        // the connection is dropped at once, so that a getConnection called after this makes a new one
        final UXMPPTCPConnection closing = connection;
        connection = null;
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                synchronized (lock) {
                    logger.info("xmmpplogin lock锁 disconnect Thread == " + Thread.currentThread().getId());
                    if (closing != null) {
                        closing.disconnect();
                    }
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }

            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Cold observable that does nothing until subscribed. It then shuts the connection down
     * abruptly with instantShutdown and clears the field, unlike disconnect, which clears the
     * field at the call.
     */
    public synchronized Observable disDiedconnect() {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                synchronized (lock) {
                    logger.info("xmmpplogin lock锁 disDiedconnect Thread == " + Thread.currentThread().getId());
                    if (connection != null) {
                        connection.instantShutdown();
                        connection = null;
                    }
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }

            }
        });
    }

    /**
     * Builds and registers a new connection but does not open it. Security mode is disabled, and
     * setSendPresence(false) stops login from announcing presence, so presence is sent only
     * through sendAvailable or after a reconnection.
     */
    public void newConnection() {
        UXMPPTCPConnectionConfiguration.Builder builder = UXMPPTCPConnectionConfiguration.builder();
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setLoadBalanceServers(xmppModuleConfig.getLoadBalanceServers())
                .setServiceName(xmppModuleConfig.getDomain())
                .setPort(xmppModuleConfig.getPort()).setHost(xmppModuleConfig.getIp()).setDebuggerEnabled(true)
                .setDebuggerEnabled(true)
                .setSendPresence(false);

        UXMPPTCPConnectionConfiguration config = builder.build();

        connection = new UXMPPTCPConnection(config);
        connection.setPacketReplyTimeout(REPLY_TIMEOUT);

        // The roster is not fetched as part of login.
        org.jivesoftware.smack.roster.Roster roster = Roster.getInstanceFor(connection);
        roster.setRosterLoadedAtLogin(false);

        connection.setFakeLogin(isFakeLogin);
        // Module hooks are attached before the connection exists for callers, so they see every
        // packet from the first connect.
        ModuleAPI.startAll(connection);
        CRConnectManager connectManager = new CRConnectManager(connection);
        logger.info("xmmpplogin newConnection 完成 开始 .start() 方法Thread == " + Thread.currentThread().getId() + "isFakeLogin == " + isFakeLogin);
        connectManager.start();
        // The forwarding listener reads pingStatusListener at each callback, so
        // setPingStatusListener also takes effect for connections built earlier.
        connectManager.setListener(new CRConnectManager.PingStatusListener() {
            @Override
            public void onPingStatus(boolean pingStatus) {
                if (pingStatusListener != null) {
                    pingStatusListener.onPingStatus(pingStatus);
                }
            }

            @Override
            public void onAuthenticated(boolean isAuthenticated) {
                if (pingStatusListener != null) {
                    pingStatusListener.onAuthenticated(isAuthenticated);
                }
            }
        });
        // Sets Smack's default for connections created from now on; reconnection after a drop is
        // left to the ping manager and to callers.
        ReconnectionManager.setEnabledPerDefault(false);
        logger.info("connection 怎么可能为空 " + connection);
        connection.addConnectionListener(new ConnectionListener() {

            // After a reconnection an available presence is sent first. The finally block notifies
            // the registered listeners even if that send fails.
            @Override
            public void reconnectionSuccessful() {
                try {
                    logger.info("xmmpplogin 重连 reconnectionSuccessful");
                    connection.sendStanza(new Presence(Presence.Type.available));
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    for (ConnectionListener cl : connectionListeners) {
                        cl.reconnectionSuccessful();
                    }
                }
            }

            @Override
            public void reconnectionFailed(Exception e) {
                for (ConnectionListener cl : connectionListeners) {
                    cl.reconnectionFailed(e);
                }
            }

            @Override
            public void reconnectingIn(int seconds) {
                for (ConnectionListener cl : connectionListeners) {
                    cl.reconnectingIn(seconds);
                }
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                // A conflict stream error clears the stored credentials and the current account,
                // then rebuilds the connection and reconnects in the background. The credentials
                // are empty, so no automatic login follows. Listeners are notified in every case,
                // including errors that are not stream errors.
                if (e instanceof XMPPException.StreamErrorException) {
                    XMPPException.StreamErrorException xe = (XMPPException.StreamErrorException) e;
                    if (StreamError.Condition.conflict.equals(xe.getStreamError().getCondition())) {
                        clearAuthInfo();
                        // The field is cleared directly, without closing the old connection, so
                        // getConnection is forced to build a new one.
                        connection = null;
                        logger.info("连接异常  connectionClosedOnError  getConnection(); 重新连接 Thread == " + Thread.currentThread().getId());
                        getConnection();
                    }
                    logger.error(e);
                }
                for (ConnectionListener cl : connectionListeners) {
                    cl.connectionClosedOnError(e);
                }
            }

            @Override
            public void connectionClosed() {
                for (ConnectionListener cl : connectionListeners) {
                    cl.connectionClosed();
                }

            }

            @Override
            public void connected(XMPPConnection connection) {
                for (ConnectionListener cl : connectionListeners) {
                    cl.connected(connection);
                }
            }

            // Credentials and tokens are saved before the listeners run, so their authenticated
            // callbacks can already read getToken, getUserJid and getProfileId.
            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                saveAuthInfo();
                for (ConnectionListener cl : connectionListeners) {
                    cl.authenticated(connection, resumed);
                }
            }

        });

        // Logs every outgoing stanza; the interceptor only observes and does not change the
        // packet.
        connection.addPacketInterceptor(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                if (packet == null)
                    return;
                Logger.getLogger(XmppManager.class).info(" Send:" + packet);
            }
        }, new StanzaTypeFilter(Stanza.class));

        // Logs every incoming stanza on Smack's async listener threads.
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                if (packet == null)
                    return;
                Logger.getLogger(XmppManager.class).info(" Recv:" + packet);
            }
        }, new StanzaTypeFilter(Stanza.class));

    }

    /**
     * Resets the connection's auth state, the "accountDetail" client parameter, every cached token
     * and credential, and the stored current account. loginType goes back to phone_password, the
     * same default the field starts with. Failures to clear the stored account are only printed.
     */
    public void clearAuthInfo() {
        if (connection != null) {
            connection.getuAuthentication().clearAuthenticationState();
        }
        XmppModuleManager.getInstance().getClientConfig().removeParam("accountDetail");
        this.token = "";
        this.sequenceId = "";
        this.jid = "";
        this.profileId = "";
        userName = "";
        authInfo = "";
        loginType = LoginType.phone_password;
        AccountInfoDaoImpl  instance =  AccountInfoDaoImpl.getInstance(XmppModuleManager.getContext());
        try {
            instance.clearCurrentAccount();
        } catch (AccountException e) {
            e.printStackTrace();
        } catch (UnloginException e) {
            e.printStackTrace();
        }
    }


    /**
     * 存储账号信息
     */
    public void saveAuthInfo() {
        // Reads from the connection field, so it expects the authenticated connection to still be
        // current; the authenticated callback calls it right after login.
        UAuthentication authentication = connection.getuAuthentication();
        this.token = authentication.getToken();
        this.sequenceId = authentication.getSequenceId();
        // The resource is stripped and the local part taken: a jid of "u1@d/r" gives jid "u1@d"
        // and profileId "u1". A jid with no "@" keeps the whole bare jid as profileId.
        this.jid = authentication.getJid().split("/")[0];
        this.profileId = jid.split("@")[0];
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserName(userName);
        accountInfo.setAuthInfo(authInfo);
        accountInfo.setLoginType(loginType.getVaule());
        accountInfo.setJid(jid);
        accountInfo.setProfileId(profileId);
        // The account is marked both current and recent, and the DAO records it as the current
        // account.
        accountInfo.setIsCurrentAccount(true);
        accountInfo.setIsRecent(true);
        AccountInfoDaoImpl.getInstance(XmppModuleManager.getContext()).setCurrentAccount(accountInfo);
    }

    /**
     * Starts a background login with the stored credentials when there is no connection, it is not
     * connected, or it is not authenticated. The outcome is ignored, and after clearAuthInfo the
     * attempt fails the empty-parameter check.
     */
    public void checkLogin() {
        if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
            logger.info("daemonLogin ==>> loginXmpp(context)");
            login(XmppModuleManager.getContext(), userName, authInfo, loginType).subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {

                        }
                    });
        }
    }

    /**
     * 设置登录者自身jid
     * @param jid
     */
    public void setJid(String jid){
        this.jid = jid;
    }

    public String getUserJid() {
        return jid;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId =  profileId;
    }

    /**
     * Bare jid plus this client's resource, for example "u1@d" becomes "u1@d/" followed by the
     * configured resource. Before saveAuthInfo or setJid the jid is empty, giving "/" followed by
     * the resource.
     */
    public String getUserFullJid() {
        return jid + "/" + xmppModuleConfig.getResource();
    }

    /**
     * Builds the full jid from a profile id and the service name rather than the stored jid, for
     * example "u2" becomes "u2@" + service name + "/" + resource.
     */
    public String getUserFullJid(String profileId) {
        return profileId + "@" + ServiceDomain.getServiceName() + "/" + xmppModuleConfig.getResource();
    }

    public String getUserName() {
        return userName;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getFileServer() {
        return FILE_SERVER;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public String getLoadBalanceIp() {
        return LOAD_BALANCE_IP;
    }

    public int getLoadBalancePort() {
        return LOAD_BALANCE_PORT;
    }

    public String getToken() {
        return token;
    }

    public String getLoadBalanceHostUrl() {
        return "http://" + getLoadBalanceIp() + ":" + getLoadBalancePort();
    }

    /**
     * With true, it first calls itself with false, which sends a plain available presence. It then
     * sends a second available presence carrying PresenceInfo(1). With false only the plain
     * presence goes out. Sends happen on io and any errors are ignored.
     */
    public void sendAvailable(boolean isForeGround) {
        Presence presence2 = new Presence(Presence.Type.available);
        if (isForeGround) {
            presence2.addExtension(new PresenceInfo(isForeGround ? 1 : 0));
            sendAvailable(false);
        }
        sendPacket(presence2).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String msg) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * With true the unavailable presence carries PresenceInfo(1); with false it is sent bare.
     * Errors are ignored.
     */
    public void sendUnAvailable(boolean isForeGround) {
        Presence presence2 = new Presence(Presence.Type.unavailable);
        if (isForeGround) {
            presence2.addExtension(new PresenceInfo(isForeGround ? 1 : 0));
        }
        sendPacket(presence2)  // queued at the call: the disconnect that follows it (GeneralManager.init) closes the connection
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String msg) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }


    /**
     * Fails with a plain Throwable when there is no connection or the packet is null. Otherwise it
     * sends when subscribed and emits "send packet success". Other runtime exceptions from
     * sendStanza are not caught here.
     */
    public Observable<String> sendPacket(final Stanza packet) {
        final UXMPPTCPConnection connection = this.connection;  // the one of this call: a disconnect right after it (GeneralManager.init) must not hand the packet to the next
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                if (connection == null || packet == null) {
                    subscriber.onError(new Throwable("can't connect server or packet is null"));
                } else {
                    try {
                        connection.sendStanza(packet);
                        subscriber.onNext("send packet success");
                        subscriber.onCompleted();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Replaced by any later call; the forwarding listener in newConnection reads the current value
     * when a ping or authentication status arrives.
     */
    public void setPingStatusListener(CRConnectManager.PingStatusListener pingStatusListener) {
        this.pingStatusListener = pingStatusListener;
    }
}
