/*
 * Runs the device side of a QR-code login over XMPP. getTVLoginInfo asks the server for the QR
 * content. handlerPacket takes set-type QrLoginPacket commands from the mobile, records the
 * sender's JID and passes each command to the registered listeners. login signs in through
 * LoginManager with the mobile id and auth code, then moves from the mobile JID to a logged-in
 * profile id and device JID. The notification senders address replies from those three shared
 * string fields, and clear resets all of them after a reject or logout. A single instance is
 * reached through a holder class.
 */
package com.torvodex.umtv.simplexmpp.protocol.qrlogin.d;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;
import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.profile.ProfileService;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.d.entity.LoginInfoEntity;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginException;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginPacket;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginProvider;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginRequest;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginResponse;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginUtils;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginXmppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 登录客户端
 */
public class DQrLoginAPI extends ModuleAPI {
    private Logger logger = Logger.getLogger(DQrLoginAPI.class);

    /**
     * 手机的JID
     */
    private String mobileJid = "";
    /**
     * 设备登录的JID
     */
    private String deviceJid = "";
    /**
     * 登录用户的ID
     */
    private String loginedProfileId = "";

    /**
     * Kept so the next login call can unregister it first; this way only the most recent login's
     * subject gets LoginManager results.
     */
    LoginManager.LoginStatusListener statusListener = null;
    /**
     * handlerPacket walks this list by index in insertion order, once per incoming command.
     */
    private List<OnDQrLoginCommandListener> commandListeners = new ArrayList<>();

    public String getLoginedProfileId() {
        return loginedProfileId;
    }

    public void setLoginedProfileId(String loginedProfileId) {
        this.loginedProfileId = loginedProfileId;
    }

    public String getMobileJid() {
        return mobileJid;
    }

    public void setMobileJid(String mobileJid) {
        this.mobileJid = mobileJid;
    }

    /**
     * Returns the text before '@', so "123@y/phone" gives "123". A non-empty value with no '@'
     * makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    public String getMobileProfileId() {
        if (mobileJid.equals("")) {
            return "";
        }
        return mobileJid.substring(0, mobileJid.indexOf('@'));
    }

    public String getDeviceJid() {
        return deviceJid;
    }

    public void setDeviceJid(String deviceJid) {
        this.deviceJid = deviceJid;
    }

    /**
     * Same split as getMobileProfileId, applied to deviceJid, with the same exception when '@' is
     * absent.
     */
    public String getDeviceProfileId() {
        if (deviceJid.equals("")) {
            return "";
        }
        return deviceJid.substring(0, deviceJid.indexOf('@'));
    }

    public void initialize() {
        clear();
    }

    @Override
    protected Class getFilter() {
        return QrLoginPacket.class;
    }

    @Override
    protected void register() {
        ProviderManager.addIQProvider(getElement(), getNameSpace(), new QrLoginProvider());
    }

    @Override
    protected void unregister() {
        ProviderManager.removeIQProvider(getElement(), getNameSpace());
    }

    @Override
    protected void handlerPacket(Stanza p) {
        // Only set-type QrLoginPacket stanzas are commands; get and result IQs leave the state
        // unchanged.
        if (!(p instanceof QrLoginPacket)) {
            return;
        }
        QrLoginPacket iq = (QrLoginPacket) p;
        if (iq.getType() != IQ.Type.set) {
            return;
        }

        QrLoginRequest request = new QrLoginRequest(iq);
        // The sender is stored before dispatch, even for unknown actions, so later notifications
        // are addressed to this JID.
        String from = request.getPacket().getItemValue("from", "");
        setMobileJid(from);
        String action = request.getPacket().getItemHeader("action");
        String login = request.getPacket().getItemValue("login", "");
        logger.debug("[qrl]收到命令消息" + action + "," + p.toString());
        for (int i = 0; i < commandListeners.size(); i++) {
            // For "auth-pass", the login value must be two space-separated tokens. For example,
            // "138 9876" calls onAuthPassCommand(from, "138", "9876"); any other token count calls
            // nothing.
            if (action.equals("auth-pass")) {
                String[] s = login.split(" ");
                if (s.length == 2) {
                    commandListeners.get(i).onAuthPassCommand(from, s[0], s[1]);
                }
            } else if (action.equals("wait-auth")) {
                commandListeners.get(i).onWaitAuthCommand(from);
            } else if (action.equals("auth-reject")) {
                commandListeners.get(i).onAuthRejectCommand();
            } else if (action.equals("logout")) {
                commandListeners.get(i).onLogoutCommand();
            }
        }

        // State is cleared only after every listener has run, so callbacks can still read
        // mobileJid.
        if (action.equals("auth-reject") || action.equals("logout")) {
            clear();
        }
        logger.debug("[qrl]处理命令消息后参数:" + toString());
    }

    public static DQrLoginAPI getInstance() {
        return TVQrLoginServerHolder.instance;
    }

    public Observable<Boolean> login(String mobileId, String authCode) {
        logger.debug("[qrl]登录:" + QrLoginUtils.getString("mobile", mobileId));
        PublishSubject<Boolean> subject = PublishSubject.create();
        Context context = QrLoginXmppConfig.getInstance().getContext();
        // Taken at call time, before the callback clears mobileJid, because the device JID is
        // built from it on success.
        final String tvJid = getMobileProfileId();

        // Without this removal, each call would add another listener, and earlier subjects would
        // keep receiving results.
        if (statusListener != null) {
            LoginManager.getInstance().removeLoginStatusListeners(statusListener);
        }
        statusListener = new LoginManager.LoginStatusListener() {
            @Override
            public void onLoginSuccess(int result) {
                logger.debug("[qrl]登录成功:" + QrLoginUtils.getString("type", result));
                // Only result 0 emits. For example, mobileJid "123@y/phone" with resource "tv"
                // gives loginedProfileId "123" and deviceJid "123@y/tv". Other results leave the
                // subject open.
                if (result == 0) {
                    String mobileProfileId = getMobileProfileId();
                    setLoginedProfileId(mobileProfileId);
                    setMobileJid("");
                    setDeviceJid(tvJid + "@y/" + QrLoginXmppConfig.getInstance().getResource());
                    // PublishSubject does not replay, so a caller must subscribe before
                    // LoginManager reports back.
                    subject.onNext(true);
                    subject.onCompleted();
                }
            }

            @Override
            public void onLoginFailed(LoginManager.LoginError errorCode, String errorInfo) {
                logger.debug("[qrl]登录失败" + QrLoginUtils.getString("errorCode", errorCode, "errorInfo", errorInfo));
                subject.onNext(false);
                subject.onCompleted();
            }

            // Disconnect is only logged and neither emits nor completes the subject.
            @Override
            public void onDisconnect(int result) {
                logger.debug("[qrl]登录失败onDisconnect" + QrLoginUtils.getString("type", result));
            }

            @Override
            public void onConnected() {
                logger.debug("[qrl]连接到服务器");
            }

            @Override
            public void onLogout(String type) {

            }
        };
        LoginManager.getInstance().addLoginStatusListeners(statusListener);
        LoginManager.getInstance().login(context, mobileId, authCode, XmppManager.LoginType.phone_code);
        return subject;
    }

    public void logout() {
        logger.debug("[qrl]登出");
        // The notification is built while deviceJid and loginedProfileId are still set;
        // sendLogoutNotification clears them, and only then does LoginManager log out.
        sendLogoutNotification();
        LoginManager.getInstance().logout();
    }

    public Observable<LoginInfoEntity> getTVLoginInfo() {
        logger.debug("[qrl]获取二维码");
        PublishSubject<LoginInfoEntity> subject = PublishSubject.create();
        final QrLoginRequest request = new QrLoginRequest(IQ.Type.get);
        request.setAction("get_tvlogin_info");
        interactWithServer(request.getPacket(), new AbstractModule.OnInteractResult() {
            @Override
            public void onResult(boolean result, Stanza data, Object userData) {
                if (result) {
                    if (data instanceof QrLoginPacket) {
                        QrLoginResponse response = new QrLoginResponse((QrLoginPacket) data);
                        String code = response.getCode();
                        logger.debug("[qrl]获取二维码信息成功" + QrLoginUtils.getString("code", code));

                        // "000000" is the only code treated as success; any other code errors the
                        // stream through create500.
                        if (!code.equals("000000")) {
                            subject.onError(QrLoginException.create500(code));
                            return;
                        }
                        LoginInfoEntity loginEntity = new LoginInfoEntity();
                        // A missing "tvlogin" value yields an empty QR string rather than an
                        // error.
                        String qrcode = response.getPacket().getItemValue("tvlogin", "");
                        loginEntity.setQrCode(qrcode);
                        logger.debug("[qrl]获取到二维码信息" + QrLoginUtils.getString("tvlogin", qrcode));
                        subject.onNext(loginEntity);
                        subject.onCompleted();
                        return;
                    }


                }
                // Reached when the exchange failed or the reply was not a QrLoginPacket.
                logger.debug("[qrl]获取二维码信息失败");
                subject.onError(new Throwable("获取二维码信息失败"));
            }
        });
        return subject;
    }

    public Observable<UserInfo> getUserInfo(String sfrom, Context context) {
        logger.debug("[qrl]获取用户信息" + QrLoginUtils.getString("userJid", sfrom));
        PublishSubject<UserInfo> subject = PublishSubject.create();
        String proflid = QrLoginUtils.GetProfileIdByJid(sfrom);
        List<UserInfo> list = new ArrayList<UserInfo>();
        UserInfo user = new UserInfo();
        // A non-numeric profile id makes Long.parseLong throw here, synchronously, before any
        // subject is returned.
        user.setProfileId(Long.parseLong(proflid));
        list.add(user);
        // OnlyNet fetches from the network, and the subject errors if that fetch fails.
        ProfileService.getInstance().getUserInfo(context, sfrom, ProfileService.GetType.OnlyNet, new ProfileService.OnGetUserInfoResult() {
            @Override
            public void onResult(boolean result, UserInfo info) {
                if (result) {
                    logger.debug("[qrl]获取用户信息成功" + QrLoginUtils.getString("state", result));
                    subject.onNext(info);
                    subject.onCompleted();
                } else {
                    logger.debug("[qrl]获取用户信息失败 " + QrLoginUtils.getString("state", result));
                    subject.onError(new RuntimeException("获取用户信息失败" + QrLoginUtils.getString("state", result)));
                }
            }
        });

        return subject;
    }

    /**
     * Sent to deviceJid with "from" set to it. While a scan is pending, "to" is mobileJid tagged
     * type "jid". After a login has cleared mobileJid, "to" is loginedProfileId tagged
     * "profileid", for example "123".
     */
    private QrLoginRequest getNotificationReq() {
        String device = getDeviceJid();
        QrLoginRequest request = new QrLoginRequest(device, IQ.Type.set);
        request.setAction("tv_commond");
        request.getPacket().setItemValue("from", device);
        String mobile = getMobileJid();
        if (mobile.equals("")) {
            mobile = getLoginedProfileId();
            request.getPacket().setItemValueHeader("to", "type", "profileid");
        } else {
            request.getPacket().setItemValueHeader("to", "type", "jid");
        }
        request.getPacket().setItemValue("to", mobile);
        return request;
    }

    private void sentNotifyReq(QrLoginRequest request) {
        logger.debug("[qrl]发送通知消息" + request.getPacket().getItemHeader("action") + "," + request.getPacket().toString());
        // The reply callback is empty, so sending is fire-and-forget and failures are not reported
        // to callers.
        interactWithServer(request.getPacket(), new AbstractModule.OnInteractResult() {
            @Override
            public void onResult(boolean result, Stanza data, Object userData) {

            }
        });
        logger.debug("[qrl]发送通知消息后参数:" + toString());
    }

    public void sendWaitAuthNotification(String profileId) {
        // Stored first, so getNotificationReq can fall back to it when no mobile JID is pending.
        setLoginedProfileId(profileId);
        QrLoginRequest request = getNotificationReq();
        request.getPacket().setItemHeader("action", "wait-auth");
        sentNotifyReq(request);

    }

    public void sendAuthRejectNotification() {
        QrLoginRequest request = getNotificationReq();
        request.getPacket().setItemHeader("action", "auth-reject");
        sentNotifyReq(request);
        // Cleared after sending, because the request is built from the fields this resets.
        clear();
    }

    public void sendLogoutNotification() {

        QrLoginRequest request = getNotificationReq();
        request.getPacket().setItemHeader("action", "logout");
        sentNotifyReq(request);
        clear();
    }

    /**
     * Unlike reject and logout, neither result notification clears state.
     */
    public void sendLoginFailedNotification() {
        QrLoginRequest request = getNotificationReq();
        request.getPacket().setItemHeader("action", "login-fail");
        sentNotifyReq(request);
    }

    public void sendLoginSuccessNotification() {
        QrLoginRequest request = getNotificationReq();
        request.getPacket().setItemHeader("action", "login-success");
        sentNotifyReq(request);
    }

    public void addCommandListenter(OnDQrLoginCommandListener listener) {
        commandListeners.add(listener);
    }

    public void removeCommandListenter(OnDQrLoginCommandListener listener) {
        commandListeners.remove(listener);
    }

    /**
     * Drops every existing listener and keeps only this one.
     */
    public void setCommandListener(OnDQrLoginCommandListener listener) {
        commandListeners.clear();
        commandListeners.add(listener);
    }

    public void clear() {
        mobileJid = "";
        deviceJid = "";
        loginedProfileId = "";
    }

    @Override
    public String toString() {
        return QrLoginUtils.getString("mobileJid", mobileJid, "deviceJid", deviceJid, "loginedProfileId", loginedProfileId);
    }

    @Override
    protected String getElement() {
        return "scan";
    }


    @Override
    protected String getNameSpace() {
        return "scan.star";
    }


    private DQrLoginAPI() {

    }

    static class TVQrLoginServerHolder {
        /**
         * JVM class initialization creates this once, when getInstance first touches the holder.
         */
        public static DQrLoginAPI instance = new DQrLoginAPI();
    }
}
