/*
 * Runs the voice-answer path of a meeting call under Robolectric. The app logs in as 1002, and a
 * plain XMPP client logged in as 1001 rings it. The test then checks the meeting IQs the app sends
 * back and what its screens show. Client setup, ringing, and the queue of received IQs come from
 * MeetingCalledActiviryTest helpers. The test must log in before it builds the client, and must
 * bring the client online before ringing. assertMic polls a view's background until it matches a
 * drawable, and name reads the text of one member row.
 */
package com.alverio.torvodex.view.activity.meeting;

import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest.loginCalledUser;
import static com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest.meetingClient;
import static com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest.meetingIq;
import static com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest.next;
import static com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest.online;
import static com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest.ring;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Answering a meeting call by voice: the app (1002) is called by 1001's plain client as in
 * MeetingCalledActiviryTest, answers with the voice button and runs the audio-only meeting screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingSpeechModeActivityTest {

    /**
     * JUnit runs this once before any test in the class, so every test here shares one server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void answeredByVoiceTheMicrophoneSwitchesAndExitLeaves() throws Exception {
        loginCalledUser();

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        UXMPPTCPConnection host = meetingClient(received);
        try {
            online(host, "13800000001");
            // Only the microphone permission is granted here; the video test grants the camera as
            // well.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

            // ring waits until the app starts the ringing screen and returns its intent; setup
            // takes that screen through create, start and resume.
            MeetingCalledActiviry called = Robolectric.buildActivity(MeetingCalledActiviry.class, ring(host)).setup().get();
            called.findViewById(R.id.rl_speech_answered_the_call).performClick();
            // getNextStartedActivity only hands back the intent the click started, so the test
            // builds the speech screen itself on the next line.
            Intent answered = Shadows.shadowOf(called).getNextStartedActivity();
            assertEquals(MeetingSpeechModeActivity.class.getName(), answered.getComponent().getClassName());
            MeetingSpeechModeActivity speech = Robolectric.buildActivity(MeetingSpeechModeActivity.class, answered).setup().get();

            // The accept and enter IQs may arrive in either order; next finds each one by its own
            // parts.
            assertNotNull(next(received, "action=\"accept\" meetingid=\"m1\""));
            assertNotNull(next(received, "action=\"enter\" meetingid=\"m1\"", "from=\"1002@y/"));

            // the host's client answers with the meeting's members; the screen counts both
            host.sendStanza(meetingIq("1002@y", "members", "m1",
                    "<member jid=\"1001@y\" resource=\"android\" name=\"张三\" role=\"1\" enter=\"1\" audio=\"2\" video=\"2\"/>"));
            TextView count = (TextView) speech.findViewById(R.id.tv_meeting_members);
            // The member IQ reaches the screen through other threads, so the test ticks up to 200
            // times; if the text never arrives, the assertion below reports the last text shown.
            for (int i = 0; i < 200 && !"共有2个人在会议中".contentEquals(count.getText()); i++) {
                tick();
            }
            assertEquals("共有2个人在会议中", count.getText().toString());

            // the members screen, opened as the meeting screen's members button opens it, lists both, the host first
            Intent manage = new Intent(RuntimeEnvironment.getApplication(), MeetingMberManageActivity.class);
            manage.putExtra("meetingId", "m1");
            manage.putExtra("subject", "weekly");
            // The members screen looks the meeting up by the meetingId extra, so it shows the
            // member list the app has already received for m1.
            MeetingMberManageActivity members = Robolectric.buildActivity(MeetingMberManageActivity.class, manage).setup().get();
            TextView connected = (TextView) members.findViewById(R.id.tv_connected_member);
            for (int i = 0; i < 200 && !"已接入(2)".contentEquals(connected.getText()); i++) {
                tick();
            }
            assertEquals("已接入(2)", connected.getText().toString());
            ListView list = (ListView) members.findViewById(R.id.list_connected_member);
            assertEquals("张三", name(list, 0));
            assertEquals("李四", name(list, 1));
            // Finishing the members screen leaves the speech screen to receive the microphone
            // clicks that follow.
            members.finish();

            // the microphone, opened on entering, is closed and opened again; 1001 is told each time
            View mic = speech.findViewById(R.id.img_mic);
            assertMic(speech, mic, R.drawable.bg_meeting_speech_mic_open);
            // Clearing drops earlier IQs, so next can only match the audio IQ that this click
            // sends.
            received.clear();
            speech.findViewById(R.id.rl_mic).performClick();
            assertMic(speech, mic, R.drawable.bg_meeting_speech_mic_close);
            // The closed icon is paired with status 2, and the reopened icon below with status 3.
            assertNotNull(next(received, "action=\"audio\"", "jid=\"1002@y\" status=\"2\""));
            received.clear();
            speech.findViewById(R.id.rl_mic).performClick();
            assertMic(speech, mic, R.drawable.bg_meeting_speech_mic_open);
            assertNotNull(next(received, "action=\"audio\"", "jid=\"1002@y\" status=\"3\""));

            // hanging up (confirming the dialog) leaves the meeting: 1001 is told, and the screen goes
            speech.findViewById(R.id.rl_close_meeting).performClick();
            // The latest dialog is the confirmation that the hang-up click has just opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
            assertNotNull(next(received, "action=\"exit\" meetingid=\"m1\""));
            assertTrue(speech.isFinishing());
        } finally {
            // Disconnecting in finally closes the 1001 client even when an assertion fails.
            host.disconnect();
        }
    }

    /** The microphone icon shows the given state once the stand-in's status change has reached the screen. */
    static void assertMic(Activity screen, View mic, int drawable) throws InterruptedException {
        // Drawables loaded from the same resource normally share one ConstantState, so an identity
        // match shows that the background came from that resource.
        Drawable.ConstantState shown = screen.getResources().getDrawable(drawable, null).getConstantState();
        // The loop stops as soon as the background matches, or after 200 ticks; the assertions
        // below then fail showing the last background.
        for (int i = 0; i < 200 && (mic.getBackground() == null || mic.getBackground().getConstantState() != shown); i++) {
            tick();
        }
        assertNotNull(mic.getBackground());
        assertEquals(shown, mic.getBackground().getConstantState());
    }

    /** The name a row of the members list shows. */
    private static String name(ListView list, int row) {
        // With a null convertView, the adapter inflates a new row, so this reads any position,
        // including rows that are not laid out.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tv_member_name)).getText().toString();
    }
}
