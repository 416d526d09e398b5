package com.torvodex.umtv.simplexmpp.connection;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import com.alverio.torvodex.protocol.exception.provider.ErrorProvider;
import com.torvodex.umtv.simplexmpp.connection.entity.LoadBalanceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.dns.HostAddress;

/**
 * The app's XMPP connection: asks the load-balance servers for the XMPP server before each
 * connect, and logs in through UAuthentication with a login type.
 */
public class UXMPPTCPConnection extends XMPPTCPConnection {

    static {
        SASLAuthentication.registerSASLMechanism(new UAuthentication());
        ProviderManager.addExtensionProvider(ErrorPacket.ELEMENT, ErrorPacket.NAME_SPACE, new ErrorProvider());
    }

    private final UXMPPTCPConnectionConfiguration uConfig;
    private final UAuthentication uAuthentication = new UAuthentication();
    private LoadBalance loadBalance;
    private boolean fakeLogin;

    public UXMPPTCPConnection(UXMPPTCPConnectionConfiguration config) {
        super(config.getTcpConfiguration());
        this.uConfig = config;
    }

    /**
     * Logs in with user name, password/code/token and the login type
     * (XmppManager.LoginType.getVaule()). A refusal by the server is thrown as a
     * {@link LoginFailedException} whose message is the server's error code.
     */
    public synchronized void login(String userName, String authInfo, String resource, String loginType)
            throws XMPPException, SmackException, IOException {
        uAuthentication.clearAuthenticationState();
        uAuthentication.setLoginType(loginType);
        try {
            login(userName, authInfo, resource);
        } catch (SASLErrorException e) {
            String code = e.getSASLFailure().getDescriptiveText();
            if (code == null) {
                // A <text> without xml:lang is kept under the null language.
                code = e.getSASLFailure().getDescriptiveText(null);
            }
            throw new LoginFailedException(code == null || code.isEmpty() ? e.getSASLFailure().getSASLErrorString() : code, e);
        }
    }

    /**
     * With load-balance servers configured, the XMPP address comes from the first one that
     * answers; otherwise (or when none answers) the configured host and port are used.
     */
    @Override
    protected List<HostAddress> populateHostAddresses() {
        List<LoadBalanceInfo.ServerInfo> servers = uConfig.getLoadBalanceServers();
        if (servers != null && !servers.isEmpty()) {
            loadBalance = new LoadBalance(servers);
            LoadBalanceInfo info = loadBalance.query(getServiceName());
            if (info != null) {
                hostAddresses = new ArrayList<>(1);
                hostAddresses.add(new HostAddress(info.getXmppServerInfo().getIp(), info.getXmppServerInfo().getPort()));
                return new LinkedList<>();
            }
        }
        return super.populateHostAddresses();
    }

    /**
     * The server's error.star detail becomes each incoming stanza's error before any listener or
     * collector sees it, so that callers' {@code getError() instanceof ErrorPacket} checks hold.
     */
    @Override
    protected void processPacket(Stanza packet) throws InterruptedException {
        ErrorPacket.attach(packet);
        super.processPacket(packet);
    }

    public UAuthentication getuAuthentication() {
        return uAuthentication;
    }

    /**
     * The load balance of the last connect, or null when no load-balance server is configured.
     */
    public LoadBalance getLoadBalance() {
        return loadBalance;
    }

    public boolean isFakeLogin() {
        return fakeLogin;
    }

    public void setFakeLogin(boolean fakeLogin) {
        this.fakeLogin = fakeLogin;
    }

    /**
     * A login the server refused; the message is the server's error code.
     */
    public static class LoginFailedException extends XMPPException {
        private static final long serialVersionUID = 1L;

        public LoginFailedException(String code, Throwable cause) {
            super(code, cause);
        }
    }
}
