package com.alverio.torvodex.view.activity.meeting;

import com.alverio.torvodex.Steps;
import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest.meetingClient;
import static com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest.next;
import static com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest.online;
import static com.alverio.torvodex.Steps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import com.alverio.torvodex.util.meeting.MemberState;
import android.widget.ListView;

import com.alverio.torvodex.R;
import com.torvodex.coreum.meeting.audio.AudioManager;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import org.jivesoftware.smack.packet.IQ;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Starting a video meeting: user 1001 logs in through LoginActivity and opens MeetingVideoModeActivity
 * as ConfirmActivity does, with 1002 and 1003 chosen; 1002's client, logged in beside it, is called through
 * the server with the meeting stand-in's invite IQ and enters, and is told the members again when 1003 enters. The screen asks the system for the
 * camera and the microphone (allowed) before it starts. Then the in-meeting controls: the member
 * count, the microphone and camera switches, and ending the call, each told to 1002's client.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingVideoModeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void chosenContactIsCalledIntoTheMeetingAndTheControlsWork() throws Exception {
        signIn("13800000001");

        final BlockingQueue<String> called = new LinkedBlockingQueue<>();
        UXMPPTCPConnection other = meetingClient(called);
        UXMPPTCPConnection third = meetingClient(new LinkedBlockingQueue<String>());
        try {
            online(other, "13800000002");
            online(third, "13800000003");

            MeetingVideoModeActivity meeting = openMeeting("1002@y", "1003@y");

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
            assertTrue(memberList, memberList.contains("meetingid=\"" + meetingId + "\"") && memberList.contains("jid=\"1001@y\"")
                    && memberList.matches("(?s).*<called [^>]*jid=\"1003@y\".*"));

            // the host's screen counts both members in the meeting and 1003, called, among all ("in/all")
            TextView count = (TextView) meeting.findViewById(R.id.tv_show_members_number);
            for (int i = 0; i < 200 && !"2/3".contentEquals(count.getText()); i++) {
                tick();
            }
            assertEquals("2/3", count.getText().toString());
            // 1003 enters later: 1002, already in, is told the members with 1003
            third.sendStanza(MeetingCalledActiviryTest.meetingIq("1003@y/android", "1001@y/android", "enter", meetingId, " name=\"王五\"", ""));
            assertNotNull(next(called, "action=\"members\"", "jid=\"1003@y\" resource"));

            // the microphone, opened at the start, is closed and opened again; 1002 is told each time
            View mic = meeting.findViewById(R.id.tv_off_no_microphone);
            assertMic(meeting, mic, R.drawable.bg_meeting_tv_on_microphone);
            called.clear();
            Thread.sleep(600);  // CommonUtils.isDoubleClick drops a second click within 500 ms
            mic.performClick();
            assertMic(meeting, mic, R.drawable.bg_meeting_tv_off_microphone);
            assertTrue(next(called, "action=\"audio\"").contains("jid=\"1001@y\" status=\"2\""));
            Thread.sleep(600);
            mic.performClick();
            assertMic(meeting, mic, R.drawable.bg_meeting_tv_on_microphone);
            assertTrue(next(called, "action=\"audio\"").contains("jid=\"1001@y\" status=\"3\""));
            // the camera, opened at the start, is closed; 1002 is told
            View camera = meeting.findViewById(R.id.tv_off_no_camera);
            MeetingSpeechModeActivityTest.assertMic(meeting, camera, R.drawable.bg_meeting_tv_on_camera);
            Thread.sleep(600);
            camera.performClick();
            MeetingSpeechModeActivityTest.assertMic(meeting, camera, R.drawable.bg_meeting_tv_off_camera);
            assertNotNull(next(called, "action=\"video\"", "jid=\"1001@y\" status=\"2\""));

            // the host removes 1002 from the member list (移出会议): 1002 is told and leaves the list
            if (!meeting.findViewById(R.id.rl_show_members).isShown()) {  // the bars hide 5 s (wall clock) after a control's tap; a tap on the picture shows them
                click(meeting.findViewById(R.id.rl_layout));
            }
            click(meeting.findViewById(R.id.rl_show_members));
            MeetingMberManageActivity manage = Robolectric.buildActivity(MeetingMberManageActivity.class,
                    waitForStart(MeetingMberManageActivity.class, 20)).setup().get();
            ListView in = (ListView) manage.findViewById(R.id.list_connected_member);
            // the host's row, the first, shows his last changes: the microphone opened again, the camera closed
            MeetingSpeechModeActivityTest.assertMic(manage, in.getChildAt(0).findViewById(R.id.img_member_mic), R.drawable.bg_meeting_mic_open);
            MeetingSpeechModeActivityTest.assertMic(manage, in.getChildAt(0).findViewById(R.id.img_member_camera), R.drawable.bg_meeting_camera_close);
            int lisi = -1;
            for (int i = 0; i < in.getAdapter().getCount(); i++) {
                lisi = ((MemberState) in.getAdapter().getItem(i)).getMember().getJid().startsWith("1002@y") ? i : lisi;
            }
            Thread.sleep(600);
            in.performItemClick(null, lisi, lisi);
            tick();  // the dialog's window is laid out
            View shiftOut = null;
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                View item = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewWithTag(MeetingMberManageActivity.MEETING_SHIFT_OUT) : null;
                shiftOut = item != null ? item : shiftOut;
            }
            click(shiftOut);
            assertTrue(next(called, "action=\"kickout\"").contains("jid=\"1002@y\""));
            for (int i = 0; i < 100 && in.getAdapter().getCount() > 2; i++) {
                tick();
            }
            assertEquals(2, in.getAdapter().getCount());

            // the host ends the call (confirming the dialog) and the screen goes
            Thread.sleep(600);
            meeting.findViewById(R.id.tv_colsemeeting).performClick();
            Thread.sleep(600);
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
            for (int i = 0; i < 200 && !meeting.isFinishing(); i++) {
                tick();
            }
            assertTrue(meeting.isFinishing());
        } finally {
            other.disconnect();
            third.disconnect();
        }
    }

    /** The logged-in user's video meeting "weekly" with the given members chosen, opened as ConfirmActivity opens it. */
    public static MeetingVideoModeActivity openMeeting(String... jids) throws InterruptedException {
        ArrayList<SelectContactBean> members = new ArrayList<>();
        for (String jid : jids) {
            PersonInfo person = new PersonInfo();
            person.setJid(jid);
            SelectContactBean chosen = new SelectContactBean();
            chosen.setPersonInfo(person);
            members.add(chosen);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingVideoModeActivity.class);
        intent.putExtra("subject", "weekly");
        intent.putExtra("selectMembers", members);
        MeetingVideoModeActivity meeting = Robolectric.buildActivity(MeetingVideoModeActivity.class, intent).setup().get();
        allow(meeting, Manifest.permission.CAMERA);
        allow(meeting, Manifest.permission.RECORD_AUDIO);
        return meeting;
    }

    /** The system's prompt for the permission, once the screen asks for it, answered with allow. */
    private static void allow(MeetingVideoModeActivity meeting, String permission) throws InterruptedException {
        ShadowActivity screen = Shadows.shadowOf(meeting);
        for (int i = 0; i < 200 && (screen.getLastRequestedPermission() == null
                || !permission.equals(screen.getLastRequestedPermission().requestedPermissions[0])); i++) {
            tick();
        }
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        meeting.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /** The microphone control shows the given state once the stand-in's status change has reached the screen. */
    private static void assertMic(MeetingVideoModeActivity meeting, View mic, int drawable) throws InterruptedException {
        MeetingSpeechModeActivityTest.assertMic(meeting, mic, drawable);
        boolean open = drawable == R.drawable.bg_meeting_tv_on_microphone;
        assertEquals(open, meeting.microphone_status);
        assertEquals(open ? 3 : 2, AudioManager.getAudioStatus("1001@y"));
    }
}
