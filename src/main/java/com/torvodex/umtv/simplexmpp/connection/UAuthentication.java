package com.torvodex.umtv.simplexmpp.connection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.sasl.SASLMechanism;

import javax.security.auth.callback.CallbackHandler;

/**
 * 登录认证: the SASL mechanism "UAUTH" that carries the login type with the user name and the
 * password, verification code or token, and takes the session token, sequence id and bound JID
 * from the server's success.
 * <p>
 * Client: {@code <auth mechanism="UAUTH">base64(loginType NUL userName NUL authInfo)</auth>}.<br>
 * Server: {@code <success>base64("token=…,sequenceId=…,jid=…")</success>}, or a
 * {@code <failure>} whose {@code <text>} is the error code (for example 0210101).
 * <p>
 * Each connection keeps one instance (getuAuthentication()); Smack uses that instance when it
 * authenticates the connection.
 */
public class UAuthentication extends SASLMechanism {
    public static final String NAME = "UAUTH";

    private String loginType = "";
    private String token = "";
    private String sequenceId = "";
    private String jid = "";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Preferred over the stock mechanisms when the server offers it.
     */
    @Override
    public int getPriority() {
        return 100;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType == null ? "" : loginType;
    }

    @Override
    protected void authenticateInternal(CallbackHandler cbh) throws SmackException {
        throw new UnsupportedOperationException("UAUTH needs user name and auth info");
    }

    @Override
    protected byte[] getAuthenticationText() throws SmackException {
        return toBytes(loginType + '\0' + authenticationId + '\0' + password);
    }

    /**
     * Only the data of the final success arrives here.
     */
    @Override
    protected byte[] evaluateChallenge(byte[] challenge) throws SmackException {
        String data = new String(challenge, java.nio.charset.Charset.forName("UTF-8"));
        for (String pair : data.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if ("token".equals(key)) {
                token = value;
            } else if ("sequenceId".equals(key)) {
                sequenceId = value;
            } else if ("jid".equals(key)) {
                jid = value;
            }
        }
        return null;
    }

    @Override
    public void checkIfSuccessfulOrThrow() throws SmackException {
        if (token.isEmpty() || jid.isEmpty()) {
            throw new SmackException("UAUTH success without token or jid");
        }
    }

    @Override
    public SASLMechanism instanceForAuthentication(XMPPConnection connection) {
        if (connection instanceof UXMPPTCPConnection) {
            UAuthentication authentication = ((UXMPPTCPConnection) connection).getuAuthentication();
            authentication.connection = connection;
            return authentication;
        }
        return super.instanceForAuthentication(connection);
    }

    @Override
    protected SASLMechanism newInstance() {
        return new UAuthentication();
    }

    public void clearAuthenticationState() {
        token = "";
        sequenceId = "";
        jid = "";
    }

    public String getToken() {
        return token;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    /**
     * The full JID the server gave this login, e.g. 1001@y/android.
     */
    public String getJid() {
        return jid;
    }
}
