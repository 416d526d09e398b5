/*
 * Starts StubServer with its seed data and binds its XMPP and HTTP listeners to free ports. That
 * server is registered as the only load-balance server in the XMPP module settings. Logins then go
 * through XmppManager, blocking on each observable. The manager is a process-wide singleton, so
 * every test begins and ends with disDiedconnect. The tests cover the seeded user's profile id,
 * JID and file server, and the error code for a wrong password. The last test sends a chat message
 * from the logged-in connection to a second connection opened directly on the XMPP port, and
 * checks the sender's echo with its sequence field.
 */
package com.torvodex.umtv.simplexmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.connection.entity.LoadBalanceInfo;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The app's login and chat against the stand-in server (stubs/server), started here on free ports:
 * XmppManager asks the load balance for the XMPP and file servers and logs in with UAUTH.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppLoginTest {
    /**
     * Created afresh for each test in startServer and stopped in stopServer.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        Properties p = new Properties();
        // Port 0 makes the server bind free ports. The ports it chose are read back from its
        // xmppPort and httpPort fields.
        p.setProperty("xmppPort", "0");
        p.setProperty("httpPort", "0");
        p.setProperty("data", "stubs/server/data.txt");
        // A new temporary directory for each run keeps file storage from different runs apart.
        p.setProperty("files", Files.createTempDirectory("stub-files").toString());
        server = new StubServer(p);
        XmppModuleConfig.Builder builder = XmppModuleConfig.builder();
        builder.setResource("android");
        // Only the server's HTTP port is configured here. The XMPP address and file server are
        // learned from the load-balance query at login.
        builder.setLoadBalanceServers(Collections.singletonList(new LoadBalanceInfo.ServerInfo("127.0.0.1", server.httpPort)));
        ClientManager.getInstance().setModuleConfig("xmppmodule", builder.build());
        // The configuration must be stored under the module key before initial reads it.
        XmppModuleManager.getInstance().initial(RuntimeEnvironment.getApplication(), ClientManager.getInstance());
        // the manager is a process-wide singleton: drop a connection an earlier run left behind
        XmppManager.getInstance().disDiedconnect().toBlocking().first();
    }

    @After
    public void stopServer() throws Exception {
        // The connection is dropped before the server stops, so the next test does not start with
        // a live connection to a stopped server.
        XmppManager.getInstance().disDiedconnect().toBlocking().first();
        server.stop();
    }

    private boolean login(String user, String password) {
        // first() blocks until the login emits. A failed login comes out as a RuntimeException,
        // which the wrong-password test unwraps.
        return XmppManager.getInstance().login(RuntimeEnvironment.getApplication(), user, password)
                .toBlocking().first();
    }

    @Test
    public void seededUserLogsIn() {
        assertTrue(login("13800000001", "123456"));
        XmppManager manager = XmppManager.getInstance();
        assertEquals("1001", manager.getProfileId());
        assertEquals("1001@y", manager.getUserJid());
        // FILE_SERVER is filled from the load-balance reply, which here names the same HTTP port.
        assertEquals("http://127.0.0.1:" + server.httpPort, manager.FILE_SERVER);
    }

    @Test
    public void wrongPasswordGivesTheAppsErrorCode() {
        try {
            login("13800000001", "wrong");
            fail("logged in with a wrong password");
        } catch (RuntimeException e) {
            // The login error may arrive wrapped in a RuntimeException. The cause is used when
            // there is one, and the exception itself otherwise.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            assertTrue(cause instanceof UXMPPTCPConnection.LoginFailedException);
            assertEquals("0210101", cause.getMessage());
        }
    }

    @Test
    public void twoUsersExchangeAMessage() throws Exception {
        assertTrue(login("13800000001", "123456"));
        UXMPPTCPConnection mine = XmppManager.getInstance().getConnection();
        // The second user connects straight to the XMPP port, with security off and no automatic
        // presence, and skips the load balance.
        UXMPPTCPConnection other = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1").setPort(server.xmppPort).setSendPresence(false).build());
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        final BlockingQueue<Message> echoed = new LinkedBlockingQueue<>();
        // Both listeners are added before connect and send, so no message is missed. They run
        // asynchronously on other threads, which is why the stanzas are handed over through
        // blocking queues.
        other.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) {
                received.add((Message) packet);
            }
        }, new StanzaTypeFilter(Message.class));
        mine.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) {
                echoed.add((Message) packet);
            }
        }, new StanzaTypeFilter(Message.class));
        try {
            other.connect();
            // The login type string comes from the same LoginType enum that XmppManager uses.
            other.login("13800000002", "123456", "android", XmppManager.LoginType.phone_password.getVaule());
            // Automatic presence is off in this configuration, so the available presence is sent
            // by hand.
            other.sendStanza(new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available));
            Message m = new Message("1002@y", Message.Type.chat);
            m.setBody("hello");
            mine.sendStanza(m);
            // Waits up to 10 seconds. poll returns null on timeout, which the next assertion
            // reports.
            Message in = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(in);
            assertEquals("hello", in.getBody());
            // The sender's address may carry a resource, so only the part before the slash is
            // compared.
            assertEquals("1001@y", in.getFrom().split("/")[0]);
            Message echo = echoed.poll(10, TimeUnit.SECONDS);
            assertNotNull("the sender's delivery echo", echo);
            // The echo keeps the stanza id of the sent message, which ties it to that packet.
            assertEquals(m.getStanzaId(), echo.getStanzaId());
            DataForm x = echo.getExtension(DataForm.ELEMENT, DataForm.NAMESPACE);
            // The echo must carry a data form whose sequence field has 1 as its first value for
            // this message.
            assertEquals("1", x.getField("sequence").getValues().get(0));
        } finally {
            // Runs even when an assertion fails, so the second connection is always closed. The
            // first one is dropped by stopServer.
            other.disconnect();
        }
    }
}
