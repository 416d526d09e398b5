package com.alverio.torvodex.view.activity.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.torvodex.coreum.meeting.audio.AudioManager;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.StubServer;

/**
 * Starting a video meeting: user 1001 logs in through LoginActivity and opens MeetingVideoModeActivity
 * as ConfirmActivity does, with 1002 chosen; 1002's client, logged in beside it, is called through
 * the server with the meeting stand-in's invite IQ and enters. Then the in-meeting controls: the
 * member count, the microphone switch, and ending the call, each told to 1002's client.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingVideoModeActivityTest {

    private static StubServer server;
    /** The settings' fixed ports are shared with the other test that uses them; test forks take turns. */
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
    public void chosenContactIsCalledIntoTheMeetingAndTheControlsWork() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        String started = null;
        for (int i = 0; i < 200 && !IndexActivity.class.getName().equals(started); i++) {
            tick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started = next.getComponent().getClassName();
            }
        }
        assertEquals(IndexActivity.class.getName(), started);

        UXMPPTCPConnection other = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1").setPort(server.xmppPort).setSendPresence(false).build());
        final BlockingQueue<String> called = new LinkedBlockingQueue<>();
        other.registerIQRequestHandler(new AbstractIqRequestHandler("meeting", "meeting.star", IQ.Type.set, IQRequestHandler.Mode.async) {
            @Override
            public IQ handleIQRequest(IQ iq) {
                called.add(iq.toXML().toString().replace('\'', '"'));  // Smack writes the unknown child back with single quotes
                return IQ.createResultIQ(iq);
            }
        });
        try {
            other.connect();
            other.login("13800000002", "123456", "android", XmppManager.LoginType.phone_password.getVaule());
            other.sendStanza(new Presence(Presence.Type.available));

            PersonInfo person = new PersonInfo();
            person.setJid("1002@y");
            SelectContactBean chosen = new SelectContactBean();
            chosen.setPersonInfo(person);
            ArrayList<SelectContactBean> members = new ArrayList<>();
            members.add(chosen);
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingVideoModeActivity.class);
            intent.putExtra("subject", "weekly");
            intent.putExtra("selectMembers", members);
            MeetingVideoModeActivity meeting = Robolectric.buildActivity(MeetingVideoModeActivity.class, intent).setup().get();

            String invite = null;
            for (int i = 0; i < 400 && invite == null; i++) {
                tick();
                for (String iq; (iq = called.poll()) != null; ) {
                    if (iq.contains("meeting.star") && iq.contains("action=\"invite\"")) {
                        invite = iq;
                    }
                }
            }
            assertNotNull(invite);
            assertTrue(invite, invite.contains("subject=\"weekly\"") && invite.contains("from=\"1001@y/"));

            // 1002 answers: its client enters the meeting, and 1001's client sends it the member list, host included
            final String meetingId = invite.replaceAll("(?s).*meetingid=\"([^\"]*)\".*", "$1");
            IQ enter = new IQ("meeting", "meeting.star") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    xml.attribute("action", "enter").attribute("meetingid", meetingId).attribute("subject", "weekly")
                            .attribute("from", "1002@y/android").attribute("name", "1002");
                    xml.setEmptyElement();
                    return xml;
                }
            };
            enter.setType(IQ.Type.set);
            enter.setTo("1001@y/android");
            other.sendStanza(enter);
            String memberList = null;
            for (int i = 0; i < 200 && memberList == null; i++) {
                tick();
                for (String iq; (iq = called.poll()) != null; ) {
                    if (iq.contains("action=\"members\"")) {
                        memberList = iq;
                    }
                }
            }
            assertNotNull(memberList);
            assertTrue(memberList, memberList.contains("meetingid=\"" + meetingId + "\"") && memberList.contains("jid=\"1001@y\""));

            // the host's screen counts both members in the meeting ("in/all")
            TextView count = (TextView) meeting.findViewById(R.id.tv_show_members_number);
            for (int i = 0; i < 200 && !"2/2".contentEquals(count.getText()); i++) {
                tick();
            }
            assertEquals("2/2", count.getText().toString());

            // the microphone, opened at the start, is closed and opened again; 1002 is told each time
            View mic = meeting.findViewById(R.id.tv_off_no_microphone);
            assertMic(meeting, mic, R.drawable.bg_meeting_tv_on_microphone);
            called.clear();
            Thread.sleep(600);  // CommonUtils.isDoubleClick drops a second click within 500 ms
            mic.performClick();
            assertMic(meeting, mic, R.drawable.bg_meeting_tv_off_microphone);
            assertTrue(next(called, "audio").contains("jid=\"1001@y\" status=\"2\""));
            Thread.sleep(600);
            mic.performClick();
            assertMic(meeting, mic, R.drawable.bg_meeting_tv_on_microphone);
            assertTrue(next(called, "audio").contains("jid=\"1001@y\" status=\"3\""));

            // the host ends the call (confirming the dialog): 1002 is told the meeting is closed and the screen goes
            Thread.sleep(600);
            meeting.findViewById(R.id.tv_colsemeeting).performClick();
            Thread.sleep(600);
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
            assertTrue(next(called, "close").contains("meetingid=\"" + meetingId + "\""));
            for (int i = 0; i < 200 && !meeting.isFinishing(); i++) {
                tick();
            }
            assertTrue(meeting.isFinishing());
        } finally {
            other.disconnect();
        }
    }

    /** The next meeting.star IQ with this action that 1002's connection receives. */
    private static String next(BlockingQueue<String> called, String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            tick();
            for (String iq; (iq = called.poll()) != null; ) {
                if (iq.contains("action=\"" + action + "\"")) {
                    return iq;
                }
            }
        }
        throw new AssertionError("no " + action + " IQ");
    }

    /** The microphone control shows the given state once the stand-in's status change has reached the screen. */
    private static void assertMic(MeetingVideoModeActivity meeting, View mic, int drawable) throws InterruptedException {
        Drawable.ConstantState shown = meeting.getResources().getDrawable(drawable, null).getConstantState();
        for (int i = 0; i < 200 && mic.getBackground().getConstantState() != shown; i++) {
            tick();
        }
        assertEquals(shown, mic.getBackground().getConstantState());
        boolean open = drawable == R.drawable.bg_meeting_tv_on_microphone;
        assertEquals(open, meeting.microphone_status);
        assertEquals(open ? 3 : 2, AudioManager.getAudioStatus("1001@y"));
    }

    /** Replies come on the connections' threads; the main looper runs what they post. */
    private static void tick() throws InterruptedException {
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
