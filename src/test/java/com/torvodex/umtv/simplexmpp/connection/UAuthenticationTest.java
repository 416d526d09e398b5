package com.torvodex.umtv.simplexmpp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UAuthenticationTest {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static {
        // As when the app creates its connection: Smack's start-up sets up the Android Base64.
        SmackConfiguration.getVersion();
    }

    /** What UXMPPTCPConnection.login hands to the mechanism before Smack sends the auth. */
    private static UAuthentication forLogin(final String user, final String authInfo, String loginType) {
        UAuthentication auth = new UAuthentication() {
            {
                authenticationId = user;
                password = authInfo;
            }
        };
        auth.setLoginType(loginType);
        return auth;
    }

    @Test
    public void smackAuthenticatesWithTheConnectionsOwnMechanism() {
        UXMPPTCPConnection connection = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setServiceName("y").setHost("127.0.0.1").setPort(5222).build());
        assertSame(connection.getuAuthentication(), new UAuthentication().instanceForAuthentication(connection));
    }

    @Test
    public void authCarriesLoginTypeUserAndAuthInfoAndSuccessYieldsTokenSequenceAndJid() throws Exception {
        UAuthentication auth = forLogin("13800000000", "secret", "1");
        assertEquals("1\u000013800000000\u0000secret", new String(auth.getAuthenticationText(), UTF8));

        auth.challengeReceived(Base64.encode("token=tk42,sequenceId=7,jid=1001@y/android"), true);
        auth.checkIfSuccessfulOrThrow();
        assertEquals("tk42", auth.getToken());
        assertEquals("7", auth.getSequenceId());
        assertEquals("1001@y/android", auth.getJid());

        auth.clearAuthenticationState();
        assertEquals("", auth.getToken());
        assertEquals("", auth.getJid());
    }

    @Test
    public void successWithoutTokenIsRefused() throws Exception {
        UAuthentication auth = forLogin("u", "p", "2");
        auth.challengeReceived(Base64.encode("jid=1001@y/android"), true);
        try {
            auth.checkIfSuccessfulOrThrow();
            fail("a success without token must not count as a login");
        } catch (SmackException expected) {
        }
    }
}
