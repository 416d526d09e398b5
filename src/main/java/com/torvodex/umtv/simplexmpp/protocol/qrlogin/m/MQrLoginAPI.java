/*
 * Handles the scan-to-login exchange between this client and a large-screen device over XMPP IQ
 * stanzas of the scan element in the scan.star namespace. register installs QrLoginProvider so
 * that incoming stanzas are parsed as QrLoginPacket, and handlerPacket turns set-type
 * notifications into listener callbacks while recording the sender as the device jid.
 * getTVLoginStatus queries the current login state and also stores the jid it returns. The
 * send*Command methods address their commands to whatever jid is stored at that moment. deviceJid
 * is therefore shared state: each notification and each successful status reply overwrites it, and
 * stop resets it to empty.
 */
package com.torvodex.umtv.simplexmpp.protocol.qrlogin.m;

import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;
import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginException;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginPacket;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginProvider;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginRequest;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginResponse;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.dm.QrLoginUtils;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.m.entity.LoginStatusEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * <pre>
 *    desc   : 扫码登陆业务
 * </pre>
 */

public class MQrLoginAPI extends ModuleAPI {
    private Logger logger = Logger.getLogger(MQrLoginAPI.class);

    /** 大屏设备标识 */
    private String deviceJid = "";

    /**
     * Every listener receives every notification in list order. addNotifyListener appends, so a
     * listener added twice is called twice, while setNotifyListener replaces the whole list.
     */
    private List<OnMQrLoginNotifyListener> notifyListeners = new ArrayList<>();

    private MQrLoginAPI() {
    }

    public String getDeviceJid() {
        return deviceJid;
    }

    public void setDeviceJid(String deviceJid) {
        this.deviceJid = deviceJid;
    }

    /**
     * 获取大屏设备的profileId
     */
    public String getDeviceProfileId() {
        // Empty means no device is known yet, so an empty id is returned without parsing.
        // Otherwise the jid is expected to contain a '/', and the part before the first one is
        // returned; for example 'tv01@host/box' gives 'tv01@host'.
        if (deviceJid.equals("")) {
            return "";
        }
        return deviceJid.substring(0, deviceJid.indexOf('/'));
    }

    @Override
    protected Class getFilter() {
        return QrLoginPacket.class;
    }

    @Override
    protected void register() {
        // The element and namespace here match getElement and getNameSpace, and unregister removes
        // the same pair.
        ProviderManager.addIQProvider("scan", "scan.star", new QrLoginProvider());
    }

    @Override
    protected void unregister() {
        ProviderManager.removeIQProvider("scan", "scan.star");
    }

    @Override
    protected void handlerPacket(Stanza packet) {
        //处理扫码登录通知消息
        if (!(packet instanceof QrLoginPacket)) {
            return;
        }

        QrLoginPacket qrLoginPacket = (QrLoginPacket) packet;
        //只处理通知消息
        if (qrLoginPacket.getType() != IQ.Type.set) {
            return;
        }

        //获取大屏设备的jid
        QrLoginRequest request = new QrLoginRequest(qrLoginPacket);
        // The device jid comes from the 'from' item rather than the stanza sender. It is stored
        // before any callback runs, so listeners that call the send methods address this device; a
        // missing item stores ''.
        String from = request.getPacket().getItemValue("from", "");
        setDeviceJid(from);

        String action = request.getPacket().getItemHeader("action");

        logger.debug("[qrl]收到通知消息" + action + "," + packet.toString());
        //回调对应方法
        for (int i = 0; i < notifyListeners.size(); i++) {
            if (action.equals("wait-auth")) {
                notifyListeners.get(i).onWaitAuthNotify(from);
            } else if (action.equals("auth-reject")) {
                notifyListeners.get(i).onAuthRejectNotify();
            } else if (action.equals("login-success")) {
                notifyListeners.get(i).onLoginSuccessNotify();
            } else if (action.equals("login-fail")) {
                notifyListeners.get(i).onLoginFailedNotify();
            } else if (action.equals("logout")) {
                notifyListeners.get(i).onLogoutNotify();
            }
        }

        logger.debug("[qrl]处理通知消息后参数:" + toString());
    }

    static class MQrLoginServerHolder {
        /**
         * Holder idiom: the JVM creates the instance when the holder class is first initialized,
         * which happens on the first getInstance call, and class initialization runs only once.
         */
        public static MQrLoginAPI instance = new MQrLoginAPI();
    }

    public static MQrLoginAPI getInstance() {
        return MQrLoginServerHolder.instance;
    }

    /**
     * 获取大屏当前登录状态
     */
    public Observable<LoginStatusEntity> getTVLoginStatus() {
        logger.debug("[qrl]获取大屏登录状态");
        // The reply may come before the caller subscribes (IndexActivity subscribes on the io
        // scheduler): AsyncSubject keeps the result for a later subscriber.
        final AsyncSubject subject = AsyncSubject.create();

        QrLoginRequest request = new QrLoginRequest(IQ.Type.get);
        request.setAction("get_tvlogin_status");
        interactWithServer(request.getPacket(), new AbstractModule.OnInteractResult() {
            @Override
            public void onResult(boolean success, Stanza error, Object data) {
                if (success) {
                    // On success the callback's Stanza parameter carries the server reply, which
                    // is parsed here as a QrLoginPacket.
                    QrLoginResponse response = new QrLoginResponse((QrLoginPacket) error);
                    String codeStr = response.getCode();
                    logger.debug("[qrl]获取大屏登录状态成功" + QrLoginUtils.getString("code", codeStr));
                    // '000000' is the only accepted code. Any other code ends the subject with a
                    // QrLoginException and leaves deviceJid unchanged.
                    if (!codeStr.equals("000000")) {
                        subject.onError(QrLoginException.create500(codeStr));
                        return;
                    }
                    LoginStatusEntity data1 = new LoginStatusEntity();
                    // A missing status item defaults to 500, and a missing jid defaults to '',
                    // which then also clears the stored device jid.
                    data1.setStatus(response.getPacket().getItemIntValue("status", 500));
                    data1.setJid(response.getPacket().getItemValue("jid", ""));
                    setDeviceJid(data1.getJid());

                    logger.debug("[qrl]获取到大屏登录状态:" + QrLoginUtils.getString("jid", data1.getJid(), "status", data1.getStatus()));
                    // AsyncSubject emits only its last value, and only after onCompleted, so both
                    // calls are needed for subscribers to receive the entity.
                    subject.onNext(data1);
                    subject.onCompleted();
                } else {
                    logger.debug("[qrl]获取大屏登录状态失败");
                    subject.onError(new Exception("[qrl]获取大屏登录状态失败"));
                }
            }
        });

        return subject;
    }

    /**
     * 创建命令消息
     */
    private QrLoginRequest createCommandReq() {
        QrLoginRequest request = new QrLoginRequest(IQ.Type.set);
        request.setAction("mobile_commond");
        // Each command carries from, to and an empty login item. The to value is read from
        // deviceJid when the request is built, so it is '' if no device has been learned yet or
        // after stop.
        request.getPacket().setItemValue("from", request.getPacket().getFrom());
        request.getPacket().setItemValue("to", getDeviceJid());
        request.getPacket().setItemValue("login", "");
        return request;
    }

    /**
     * 发送命令消息
     */
    private void sendCommandReq(QrLoginRequest request) {
        logger.debug("[qrl]发送命令消息" + request.getPacket().getItemHeader("action") + "," + request.getPacket().toString());
        // The reply is ignored, so commands are fire-and-forget and a failed send is not reported
        // to the caller.
        interactWithServer(request.getPacket(), new AbstractModule.OnInteractResult() {
            @Override
            public void onResult(boolean success, Stanza error, Object data) {
                //无返回结果
            }
        });
    }

    /**
     * 发送待验证命令消息
     */
    public void sendWaitAuthCommand() {
        QrLoginRequest request = createCommandReq();
        // Each public send method builds a fresh request from createCommandReq and differs from
        // the others only in this action header value.
        request.getPacket().setItemHeader("action", "wait-auth");
        sendCommandReq(request);
    }

    /**
     * 发送验证成功命令消息
     */
    public void sendAuthPassCommand() {
        QrLoginRequest request = createCommandReq();
        request.getPacket().setItemHeader("action", "auth-pass");
        sendCommandReq(request);
    }

    /**
     * 发送验证失败命令消息
     */
    public void sendAuthRejectCommand() {
        QrLoginRequest request = createCommandReq();
        request.getPacket().setItemHeader("action", "auth-reject");
        sendCommandReq(request);
    }

    /**
     * 发送登出命令
     */
    public void sendLogoutCommand() {
        QrLoginRequest request = createCommandReq();
        request.getPacket().setItemHeader("action", "logout");
        sendCommandReq(request);
    }

    @Override
    public void stop() {
        // The base stop runs first, and then the device jid is cleared so that later commands and
        // getDeviceProfileId see no device.
        super.stop();
        setDeviceJid("");
    }

    public void addNotifyListener(OnMQrLoginNotifyListener notifyListener) {
        notifyListeners.add(notifyListener);
    }

    /**
     * Drops all current listeners, leaving this one as the only recipient of notifications.
     */
    public void setNotifyListener(OnMQrLoginNotifyListener notifyListener) {
        notifyListeners.clear();
        notifyListeners.add(notifyListener);
    }

    public void removeNotifyListener(OnMQrLoginNotifyListener notifyListener) {
        notifyListeners.remove(notifyListener);
    }

    @Override
    public String toString() {
        // Used by the debug log at the end of handlerPacket to show the stored device jid.
        return QrLoginUtils.getString("deviceJid", deviceJid);
    }

    @Override
    protected String getElement() {
        return "scan";
    }

    @Override
    protected String getNameSpace() {
        return "scan.star";
    }
}
