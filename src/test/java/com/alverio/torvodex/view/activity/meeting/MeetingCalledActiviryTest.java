package com.alverio.torvodex.view.activity.meeting;

import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.signIn;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.content.Intent;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.service.InitializeService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Receiving a meeting call: user 1002 logs in through LoginActivity; 1001's client, logged in beside
 * it, calls 1002 with the meeting stand-in's invite IQ through the server. The app rings in
 * MeetingCalledActiviry; answering opens MeetingVideoModeActivity, which enters the meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingCalledActiviryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void calledUserAnswersAndEntersTheMeeting() throws Exception {
        loginCalledUser();

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        UXMPPTCPConnection host = meetingClient(received);
        try {
            online(host, "13800000001");
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);

            Intent ringing = ring(host);
            assertEquals("m1", ringing.getStringExtra("meetingId"));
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

            assertNotNull(next(received, "action=\"accept\""));
            String enter = next(received, "action=\"enter\"");
            assertNotNull(enter);
            assertTrue(enter, enter.contains("meetingid=\"m1\"") && enter.contains("from=\"1002@y/"));

            // the host's client answers with the meeting's members, itself first, and 1003, called and not in it; the screen
            // shows the host in the meeting and counts 1003 among all ("in/all")
            host.sendStanza(meetingIq("1002@y", "members", "m1",
                    "<member jid=\"1001@y\" resource=\"android\" name=\"张三\" role=\"1\" enter=\"1\" audio=\"2\" video=\"2\"/>"
                    + "<member jid=\"1002@y\" resource=\"android\" name=\"李四\" role=\"0\" enter=\"2\" audio=\"2\" video=\"2\"/><called jid=\"1003@y\"/>"));
            TextView entered = (TextView) meeting.findViewById(R.id.tv_enter_or_quit_name);
            for (int i = 0; i < 200 && !"张三".equals(entered.getText().toString()); i++) {
                tick();
            }
            assertEquals("张三", entered.getText().toString());
            TextView count = (TextView) meeting.findViewById(R.id.tv_show_members_number);
            for (int i = 0; i < 200 && !"2/3".contentEquals(count.getText()); i++) {
                tick();
            }
            assertEquals("2/3", count.getText().toString());
        } finally {
            host.disconnect();
        }
    }

    @Test
    public void callHandledOnAnotherTerminalStopsRinging() throws Exception {
        loginCalledUser();

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        UXMPPTCPConnection host = meetingClient(received);
        try {
            online(host, "13800000001");
            ActivityController<MeetingCalledActiviry> ringing = Robolectric.buildActivity(MeetingCalledActiviry.class, ring(host)).setup();
            // 1002's TV answered: the host tells each of 1002's terminals, and the phone stops ringing
            host.sendStanza(meetingIq("1001@y/android", "1002@y", "handled", "m1", " jid=\"1002@y/tv\" status=\"1\"", ""));
            for (int i = 0; i < 200 && !ringing.get().isFinishing(); i++) {
                tick();
            }
            assertTrue(ringing.get().isFinishing());
            // the system destroys the finished screen; its 60 s timeout then refuses nothing
            ringing.pause().stop().destroy();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            for (int i = 0; i < 40; i++) {
                tick();
                assertTrue(received.toString(), !received.toString().contains("action=\"reject\""));
            }
        } finally {
            host.disconnect();
        }
    }

    /** User 1002 logs in through LoginActivity, after InitializeService has run as MainApplication starts it. */
    static void loginCalledUser() throws InterruptedException {
        signIn("13800000002");
    }

    /** A plain client of the stand-in server (not yet connected); the meeting IQs it receives go to received. */
    public static UXMPPTCPConnection meetingClient(final BlockingQueue<String> received) {
        UXMPPTCPConnection client = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1").setPort(Steps.server.xmppPort).setSendPresence(false).build());
        client.registerIQRequestHandler(new AbstractIqRequestHandler("meeting", "meeting.star", IQ.Type.set, IQRequestHandler.Mode.async) {
            @Override
            public IQ handleIQRequest(IQ iq) {
                received.add(iq.toXML().toString().replace('\'', '"'));  // Smack writes the unknown child back with single quotes
                return IQ.createResultIQ(iq);
            }
        });
        return client;
    }

    /** Connects the client, logs the seeded user in on resource android and sends its presence. */
    static void online(UXMPPTCPConnection client, String phone) throws Exception {
        client.connect();
        client.login(phone, "123456", "android", XmppManager.LoginType.phone_password.getVaule());
        client.sendStanza(new Presence(Presence.Type.available));
    }

    /**
     * 1001's client (host) invites 1002 to meeting m1; the app starts its ringing screen, which the device
     * lists as the app's top task, its ring tone ready to play. Returns the ringing screen's intent.
     */
    static Intent ring(UXMPPTCPConnection host) throws Exception {
        host.sendStanza(meetingIq("1002@y", "invite", "m1", ""));
        Intent ringing = waitForStart(MeetingCalledActiviry.class, 200);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();  // a device lists the app's top task
        task.topActivity = ringing.getComponent();
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.revcall)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return ringing;
    }

    /** The meeting stand-in's IQ as 1001's client (the host, on resource android) writes it. */
    static IQ meetingIq(String to, final String action, final String meetingId, final String children) {
        return meetingIq("1001@y/android", to, action, meetingId, children);
    }

    public static IQ meetingIq(final String from, String to, final String action, final String meetingId, final String children) {
        return meetingIq(from, to, action, meetingId, "", children);
    }

    /** The same with more attributes, written as they go (` name="value"`). */
    static IQ meetingIq(final String from, String to, final String action, final String meetingId, final String attributes, final String children) {
        IQ iq = new IQ("meeting", "meeting.star") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.attribute("action", action).attribute("meetingid", meetingId).attribute("subject", "weekly")
                        .attribute("from", from).append(attributes).rightAngleBracket();
                xml.append(children);
                return xml;
            }
        };
        iq.setType(IQ.Type.set);
        iq.setTo(to);
        return iq;
    }

    /**
     * The first meeting IQ holding all the given parts that has reached the client, taken off the queue.
     * The app sends each IQ on its own I/O thread, so they may arrive in any order.
     */
    static String next(BlockingQueue<String> received, String... parts) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            tick();
            for (String iq : received) {
                boolean all = true;
                for (String part : parts) {
                    all &= iq.contains(part);
                }
                if (all && received.remove(iq)) {
                    return iq;
                }
            }
        }
        throw new AssertionError("no IQ with " + java.util.Arrays.toString(parts) + " in " + received);
    }
}
