package com.torvodex.umtv.simplexmpp.protocol;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;

import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 登录管理: logs in and out through XmppManager and tells the LoginStatusListeners what happens
 * to the login.
 * <ul>
 * <li>onLoginSuccess(0): first login after start, logout or being kicked; onLoginSuccess(1): the
 * same account logged in again (reconnect).</li>
 * <li>onDisconnect(0): connection closed; 1: kicked (stream error conflict, the account logged in
 * elsewhere); 2: connection lost on another error.</li>
 * </ul>
 */
public class LoginManager {

    public enum LoginError {
        /** 网络异常 */
        net_exception,
        /** 数据以及协议异常 */
        data_protocol_exception,
        /** 权限验证异常: the message is the server's error code */
        authorised_error,
        /** 未知异常 */
        unknow_exception
    }

    public interface LoginStatusListener {
        void onConnected();

        void onLoginSuccess(int loginId);

        void onLoginFailed(LoginError loginError, String message);

        void onDisconnect(int type);

        /** @param account the user name that logged out */
        void onLogout(String account);
    }

    private static LoginManager instance;
    private final CopyOnWriteArrayList<LoginStatusListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean loggedIn = false;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private LoginManager() {
        XmppManager.getInstance().addConnectListener(new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {
                for (LoginStatusListener l : listeners) {
                    l.onConnected();
                }
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                int loginId = loggedIn ? 1 : 0;
                loggedIn = true;
                for (LoginStatusListener l : listeners) {
                    l.onLoginSuccess(loginId);
                }
            }

            @Override
            public void connectionClosed() {
                notifyDisconnect(0);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                boolean kicked = e instanceof XMPPException.StreamErrorException
                        && StreamError.Condition.conflict.equals(((XMPPException.StreamErrorException) e).getStreamError().getCondition());
                if (kicked) {
                    loggedIn = false;
                }
                notifyDisconnect(kicked ? 1 : 2);
            }

            @Override
            public void reconnectionSuccessful() {
            }

            @Override
            public void reconnectingIn(int seconds) {
            }

            @Override
            public void reconnectionFailed(Exception e) {
            }
        });
    }

    private void notifyDisconnect(int type) {
        for (LoginStatusListener l : listeners) {
            l.onDisconnect(type);
        }
    }

    public void addLoginStatusListeners(LoginStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLoginStatusListeners(LoginStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Success is reported through onLoginSuccess when the connection is authenticated; failure
     * through onLoginFailed.
     */
    public void login(Context context, String userName, String authInfo, XmppManager.LoginType loginType) {
        XmppManager.getInstance().login(context, userName, authInfo, loginType)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoginError error = toLoginError(e);
                        for (LoginStatusListener l : listeners) {
                            l.onLoginFailed(error, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Boolean success) {
                    }
                });
    }

    static LoginError toLoginError(Throwable e) {
        if (e instanceof UXMPPTCPConnection.LoginFailedException
                || XmppManager.ERROR_AUTHORISED_ERROR.equals(e.getMessage())) {
            return LoginError.authorised_error;
        } else if (XmppManager.ERROR_NET_EXCEPTION.equals(e.getMessage())) {
            return LoginError.net_exception;
        } else if (XmppManager.ERROR_DATA_PROTOCOL_EXCEPTION.equals(e.getMessage())) {
            return LoginError.data_protocol_exception;
        }
        return LoginError.unknow_exception;
    }

    /**
     * Forgets the account of this login and tells the listeners; the connection is the callers' (their
     * AppDataManager.initManagers, called first, closes it and connects anew for the login screen).
     */
    public void logout() {
        loggedIn = false;
        String account = XmppManager.getInstance().getUserName();
        XmppManager.getInstance().clearAuthInfo();
        for (LoginStatusListener l : listeners) {
            l.onLogout(account);
        }
    }
}
