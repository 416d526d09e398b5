package com.alverio.torvodex.view.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.service.InitializeService;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.StubServer;

/**
 * Receiving a meeting call: user 1002 logs in through LoginActivity; 1001's client, logged in beside
 * it, calls 1002 with the meeting stand-in's invite IQ through the server. The app rings in
 * MeetingCalledActiviry; answering opens MeetingVideoModeActivity, which enters the meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingCalledActiviryTest {

    private static StubServer server;
    /** The settings' fixed ports are shared with the other tests that use them; test forks take turns. */
    private static java.nio.channels.FileLock ports;

    @BeforeClass
    public static void startServer() throws Exception {
        ports = java.nio.channels.FileChannel.open(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "stub-server-ports.lock"),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock();
        server = new StubServer(StubServer.settings("stubs/server/server.properties"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        ports.channel().close();
    }

    @Test
    public void calledUserAnswersAndEntersTheMeeting() throws Exception {
        // MainApplication starts InitializeService (image loader); it runs here in place of the service thread.
        Robolectric.buildIntentService(InitializeService.class, Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).handleIntent();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(started(IndexActivity.class, 200));

        UXMPPTCPConnection host = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1").setPort(server.xmppPort).setSendPresence(false).build());
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        host.registerIQRequestHandler(new AbstractIqRequestHandler("meeting", "meeting.star", IQ.Type.set, IQRequestHandler.Mode.async) {
            @Override
            public IQ handleIQRequest(IQ iq) {
                received.add(iq.toXML().toString().replace('\'', '"'));  // Smack writes the unknown child back with single quotes
                return IQ.createResultIQ(iq);
            }
        });
        try {
            host.connect();
            host.login("13800000001", "123456", "android", XmppManager.LoginType.phone_password.getVaule());
            host.sendStanza(new Presence(Presence.Type.available));
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);

            host.sendStanza(meetingIq("1002@y", "invite", "m1", ""));
            Intent ringing = started(MeetingCalledActiviry.class, 200);
            assertNotNull(ringing);
            assertEquals("m1", ringing.getStringExtra("meetingId"));
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();  // a device lists the app's top task
            task.topActivity = ringing.getComponent();
            Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.revcall)), new ShadowMediaPlayer.MediaInfo(1000, 0));
            MeetingCalledActiviry called = Robolectric.buildActivity(MeetingCalledActiviry.class, ringing).setup().get();
            TextView caller = (TextView) called.findViewById(R.id.tv_host_name);
            for (int i = 0; i < 250 && !"张三".equals(caller.getText().toString()); i++) {
                tick();
            }
            assertEquals("张三", caller.getText().toString());
            called.findViewById(R.id.rl_answered_the_call).performClick();
            Intent answered = Shadows.shadowOf(called).getNextStartedActivity();
            assertEquals(MeetingVideoModeActivity.class.getName(), answered.getComponent().getClassName());
            MeetingVideoModeActivity meeting = Robolectric.buildActivity(MeetingVideoModeActivity.class, answered).setup().get();

            assertNotNull(next(received, "accept"));
            String enter = next(received, "enter");
            assertNotNull(enter);
            assertTrue(enter, enter.contains("meetingid=\"m1\"") && enter.contains("from=\"1002@y/"));

            // the host's client answers with the meeting's members, itself first; the screen shows the host in the meeting
            host.sendStanza(meetingIq("1002@y", "members", "m1",
                    "<member jid=\"1001@y\" resource=\"android\" name=\"张三\" role=\"1\" enter=\"1\" audio=\"2\" video=\"2\"/>"
                    + "<member jid=\"1002@y\" resource=\"android\" name=\"李四\" role=\"0\" enter=\"2\" audio=\"2\" video=\"2\"/>"));
            TextView entered = (TextView) meeting.findViewById(R.id.tv_enter_or_quit_name);
            for (int i = 0; i < 200 && !"张三".equals(entered.getText().toString()); i++) {
                tick();
            }
            assertEquals("张三", entered.getText().toString());
        } finally {
            host.disconnect();
        }
    }

    /** The meeting stand-in's IQ as 1001's client (the host, on resource android) writes it. */
    private static IQ meetingIq(String to, final String action, final String meetingId, final String children) {
        IQ iq = new IQ("meeting", "meeting.star") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.attribute("action", action).attribute("meetingid", meetingId).attribute("subject", "weekly")
                        .attribute("from", "1001@y/android").rightAngleBracket();
                xml.append(children);
                return xml;
            }
        };
        iq.setType(IQ.Type.set);
        iq.setTo(to);
        return iq;
    }

    /** The first meeting IQ of the given action that reaches the host's client; the others stay for later calls. */
    private static String next(BlockingQueue<String> received, String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            tick();
            for (String iq : received) {  // the client sends each IQ on its own thread: any order
                if (iq.contains("action=\"" + action + "\"") && received.remove(iq)) {
                    return iq;
                }
            }
        }
        return null;
    }

    /** The next activity the app starts, if it is of the given class within the given ticks. */
    private static Intent started(Class<?> activity, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            tick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Replies come on the connections' threads; the main looper runs what they post. */
    private static void tick() throws InterruptedException {
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
