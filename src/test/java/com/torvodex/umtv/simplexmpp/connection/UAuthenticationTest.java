/*
 * Hands UAuthentication the Base64 data of a SASL success directly through challengeReceived. It
 * checks the token, sequence id and JID parsed from the comma-separated key=value pairs, and that
 * clearAuthenticationState resets token and JID to empty strings. It also checks that a success
 * without a token makes checkIfSuccessfulOrThrow throw SmackException.
 */
package com.torvodex.umtv.simplexmpp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UAuthenticationTest {
    static {
        // As when the app creates its connection: Smack's start-up sets up the Android Base64.
        SmackConfiguration.getVersion();
    }

    /** The data of the server's SASL success, as Smack hands it to the mechanism. */
    @Test
    public void successYieldsTokenSequenceAndJid() throws Exception {
        UAuthentication auth = new UAuthentication();
        // The second argument marks this data as the final success rather than an intermediate
        // challenge.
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
        UAuthentication auth = new UAuthentication();
        // Only a jid is given, so the token check must fail even though the data parsed.
        auth.challengeReceived(Base64.encode("jid=1001@y/android"), true);
        try {
            auth.checkIfSuccessfulOrThrow();
            fail("a success without token must not count as a login");
        } catch (SmackException expected) {
        }
    }
}
