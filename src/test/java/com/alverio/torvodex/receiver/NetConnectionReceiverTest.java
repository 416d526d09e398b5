package com.alverio.torvodex.receiver;

import static com.alverio.torvodex.Steps.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alverio.torvodex.Steps;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.util.PrefsUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 81: a lost connection is logged in again when the network comes back (the main screen's
 * NetConnectionReceiver), and the screen turning off tells the server the user is away.
 */
@RunWith(RobolectricTestRunner.class)
public class NetConnectionReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void theNetworkComingBackLogsInAgainAndTheScreenTurningOffIsSent() throws Exception {
        Steps.login("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // watched on the connection itself: each getConnection call starts a connect of its own and cuts off the one before
        XMPPConnection connection = GeneralManager.getInstance().getConnection(false);
        ((XMPPTCPConnection) connection).instantShutdown();
        assertFalse(connection.isConnected());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 200 && !loggedIn(connection); i++) {
            tick();
        }
        assertTrue(loggedIn(connection));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        tick();
        assertEquals(2, PrefsUtil.getInt(app, "phone_status", 0, "setting_info"));
    }

    private static boolean loggedIn(XMPPConnection connection) {
        return connection.isConnected() && connection.isAuthenticated();
    }
}
