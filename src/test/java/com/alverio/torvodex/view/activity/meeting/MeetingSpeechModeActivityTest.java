package com.alverio.torvodex.view.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.StubServer;

/**
 * Answering a meeting call by voice: the app (1002) is called by 1001's plain client as in
 * MeetingCalledActiviryTest, answers with the voice button and runs the audio-only meeting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingSpeechModeActivityTest {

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
    public void answeredByVoiceTheMicrophoneSwitchesAndExitLeaves() throws Exception {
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
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

            host.sendStanza(meetingIq("1002@y", "invite", "m1", ""));
            Intent ringing = started(MeetingCalledActiviry.class, 200);
            assertNotNull(ringing);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();  // a device lists the app's top task
            task.topActivity = ringing.getComponent();
            Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.revcall)), new ShadowMediaPlayer.MediaInfo(1000, 0));
            MeetingCalledActiviry called = Robolectric.buildActivity(MeetingCalledActiviry.class, ringing).setup().get();
            called.findViewById(R.id.rl_speech_answered_the_call).performClick();
            Intent answered = Shadows.shadowOf(called).getNextStartedActivity();
            assertEquals(MeetingSpeechModeActivity.class.getName(), answered.getComponent().getClassName());
            MeetingSpeechModeActivity speech = Robolectric.buildActivity(MeetingSpeechModeActivity.class, answered).setup().get();

            assertNotNull(next(received, "action=\"accept\" meetingid=\"m1\""));
            assertNotNull(next(received, "action=\"enter\" meetingid=\"m1\"", "from=\"1002@y/"));

            // the host's client answers with the meeting's members; the screen counts both
            host.sendStanza(meetingIq("1002@y", "members", "m1",
                    "<member jid=\"1001@y\" resource=\"android\" name=\"张三\" role=\"1\" enter=\"1\" audio=\"2\" video=\"2\"/>"));
            TextView count = (TextView) speech.findViewById(R.id.tv_meeting_members);
            for (int i = 0; i < 200 && !"共有2个人在会议中".contentEquals(count.getText()); i++) {
                tick();
            }
            assertEquals("共有2个人在会议中", count.getText().toString());

            // the members screen, opened as the meeting screen's members button opens it, lists both, the host first
            Intent manage = new Intent(RuntimeEnvironment.getApplication(), MeetingMberManageActivity.class);
            manage.putExtra("meetingId", "m1");
            manage.putExtra("subject", "weekly");
            MeetingMberManageActivity members = Robolectric.buildActivity(MeetingMberManageActivity.class, manage).setup().get();
            TextView connected = (TextView) members.findViewById(R.id.tv_connected_member);
            for (int i = 0; i < 200 && !"已接入(2)".contentEquals(connected.getText()); i++) {
                tick();
            }
            assertEquals("已接入(2)", connected.getText().toString());
            ListView list = (ListView) members.findViewById(R.id.list_connected_member);
            assertEquals("张三", name(list, 0));
            assertEquals("李四", name(list, 1));
            members.finish();

            // the microphone, opened on entering, is closed and opened again; 1001 is told each time
            View mic = speech.findViewById(R.id.img_mic);
            assertMic(speech, mic, R.drawable.bg_meeting_speech_mic_open);
            received.clear();
            speech.findViewById(R.id.rl_mic).performClick();
            assertMic(speech, mic, R.drawable.bg_meeting_speech_mic_close);
            assertNotNull(next(received, "action=\"audio\"", "jid=\"1002@y\" status=\"2\""));
            received.clear();
            speech.findViewById(R.id.rl_mic).performClick();
            assertMic(speech, mic, R.drawable.bg_meeting_speech_mic_open);
            assertNotNull(next(received, "action=\"audio\"", "jid=\"1002@y\" status=\"3\""));

            // hanging up (confirming the dialog) leaves the meeting: 1001 is told, and the screen goes
            speech.findViewById(R.id.rl_close_meeting).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
            assertNotNull(next(received, "action=\"exit\" meetingid=\"m1\""));
            assertTrue(speech.isFinishing());
        } finally {
            host.disconnect();
        }
    }

    /** The microphone icon shows the given state once the stand-in's status change has reached the screen. */
    private static void assertMic(MeetingSpeechModeActivity speech, View mic, int drawable) throws InterruptedException {
        Drawable.ConstantState shown = speech.getResources().getDrawable(drawable, null).getConstantState();
        for (int i = 0; i < 200 && (mic.getBackground() == null || mic.getBackground().getConstantState() != shown); i++) {
            tick();
        }
        assertNotNull(mic.getBackground());
        assertEquals(shown, mic.getBackground().getConstantState());
    }

    /** The name a row of the members list shows. */
    private static String name(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tv_member_name)).getText().toString();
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

    /**
     * The first meeting IQ holding all the given parts that has reached the host's client, taken off the queue.
     * The app sends each IQ on its own I/O thread, so they may arrive in any order.
     */
    private static String next(BlockingQueue<String> received, String... parts) throws InterruptedException {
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
