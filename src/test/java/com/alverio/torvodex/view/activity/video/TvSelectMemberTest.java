/*
 * Drives the phone app's member picker from a second XMPP session of the same account, logged in
 * with resource tv, against the server that startServer brings up once for the class and
 * stopServer ends. selectUserCommand builds the push IQ that both cases send. One case relaunches
 * the main screen first and checks that only one DetailActivity starts. The other sends the
 * meeting's member list before the command, walks SelectActivity's tabs, and waits for the TV's IQ
 * handler to receive the select request. Each case disconnects the tv connection in a finally
 * block, so a failed assertion does not leave that session logged in for the next case.
 */
package com.alverio.torvodex.view.activity.video;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.Steps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviryTest;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.CommandItem;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.SelectUserCommand;
import com.torvodex.umtv.simplexmpp.protocol.command.packet.CommandPacket;

import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Job 82: the user's meeting TV (the same account, resource tv), in meeting m9 with 王五, tells the
 * phone the meeting's members and sends a user-select command; the main screen opens the member
 * picker with them; 李四 is added and confirmed, and the selection reaches the TV through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TvSelectMemberTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Both cases share this one server, so sessions and records left by one case are still
        // there in the next.
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    /** The TV's user-select command for meeting m9, pushed to the phone. */
    private static CommandPacket selectUserCommand() {
        // A set IQ addressed to the phone's android resource of account 1001. The command item
        // carries meeting-id m9 and an oper-id naming the tv resource. The picker's intent is
        // later expected to carry operatorJid 1001@y, the bare form of that oper-id.
        CommandPacket command = new CommandPacket("push");
        command.setType(IQ.Type.set);
        command.setTo("1001@y/android");
        CommandItem select = new SelectUserCommand();
        select.setId("c1");
        select.setName(SelectUserCommand.NAME);
        select.addParams("meeting-id", new CommandItem.Params("string", "meeting-id", "m9"));
        select.addParams("oper-id", new CommandItem.Params("string", "oper-id", "1001@y/tv"));
        command.getItems().add(select);
        return command;
    }

    /**
     * The app launched again (its task removed while the process lives) closes its main screen and
     * opens a new one: the TV's user-select then opens one member picker, not one more for the closed
     * screen.
     */
    @Test
    public void afterTheAppIsLaunchedAgainTheTvsSelectionOpensOnePicker() throws Exception {
        // signIn gives the main screen's intent. The first IndexActivity built from it is taken
        // all the way to destroy, so the second one built from the same intent is the only live
        // main screen when the command arrives.
        Intent main = Steps.signIn("13800000001");
        Robolectric.buildActivity(com.alverio.torvodex.view.activity.IndexActivity.class, main).setup().pause().stop().destroy();
        org.robolectric.android.controller.ActivityController<com.alverio.torvodex.view.activity.IndexActivity> again =
                Robolectric.buildActivity(com.alverio.torvodex.view.activity.IndexActivity.class, main).setup();
        // The queue handed to meetingClient is not read in this case, which only watches which
        // activities start.
        UXMPPTCPConnection tv = MeetingCalledActiviryTest.meetingClient(new LinkedBlockingQueue<String>());
        try {
            tv.connect();
            tv.login("13800000001", "123456", "tv", XmppManager.LoginType.phone_password.getVaule());
            tv.sendStanza(selectUserCommand());

            // waitForStart takes the first DetailActivity start. The loop after it ticks 40 more
            // times, pulls each further started intent, and fails if any of them is another
            // DetailActivity; a null intent or one without a component passes.
            waitForStart(DetailActivity.class, 100);
            for (int i = 0; i < 40; i++) {
                tick();
                Intent next = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertTrue("a second picker opened", next == null || next.getComponent() == null
                        || !DetailActivity.class.getName().equals(next.getComponent().getClassName()));
            }
        } finally {
            tv.disconnect();
            // The relaunched main screen is torn down here so it does not outlive this case,
            // whichever way the case ends.
            again.pause().stop().destroy();
        }
    }

    @Test
    public void theTvsSelectionReachesTheTv() throws Exception {
        // A phone-book provider is registered under the contacts authority, one contact is added
        // and READ_CONTACTS is granted, so the picker's contacts tab has an entry to show later.
        org.robolectric.Robolectric.setupContentProvider(com.alverio.torvodex.start.Device.PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        com.alverio.torvodex.start.Device.PhoneBook.add("赵六", "13900000006");
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Steps.login("13800000001");
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        UXMPPTCPConnection tv = MeetingCalledActiviryTest.meetingClient(received);
        // the TV's meeting client answers a selection with a result holding the meeting element
        tv.registerIQRequestHandler(new AbstractIqRequestHandler("meeting", "meeting.star", IQ.Type.set, IQRequestHandler.Mode.async) {
            @Override
            public IQ handleIQRequest(IQ iq) {
                // Single quotes are turned into double quotes before queueing, so the contains
                // checks below can match attribute="value" whichever quoting the XML serializer
                // used.
                received.add(iq.toXML().toString().replace('\'', '"'));
                IQ answer = MeetingCalledActiviryTest.meetingIq("1001@y/tv", iq.getFrom(), "select", "m9", "");
                answer.setType(IQ.Type.result);
                // The result reuses the request's stanza id and goes back to the request's sender,
                // which is how an IQ result is matched to its request.
                answer.setStanzaId(iq.getStanzaId());
                return answer;
            }
        });
        try {
            tv.connect();
            tv.login("13800000001", "123456", "tv", XmppManager.LoginType.phone_password.getVaule());
            // The members IQ lists 1001's tv resource and 1003@y as the meeting's members; the
            // picker is expected to show the second of them.
            tv.sendStanza(MeetingCalledActiviryTest.meetingIq("1001@y/tv", "1001@y/android", "members", "m9",
                    "<member jid=\"1001@y\" resource=\"tv\" name=\"张三\" role=\"1\" enter=\"1\" audio=\"2\" video=\"2\"/>"
                    + "<member jid=\"1003@y\" resource=\"android\" name=\"王五\" role=\"0\" enter=\"2\" audio=\"2\" video=\"2\"/>"));
            tv.sendStanza(selectUserCommand());

            Intent picker = waitForStart(DetailActivity.class, 100);
            assertTrue(picker.getBooleanExtra("isTVSelectMember", false));
            assertEquals("m9", picker.getStringExtra("meetingId"));
            assertEquals("1001@y", picker.getStringExtra("operatorJid"));
            // Robolectric records a started activity but does not create it, so DetailActivity is
            // built by hand from the captured intent.
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, picker).setup().get();
            waitForText(detail.findViewById(R.id.rv_members), "王五");

            // Tapping the add entry starts SelectActivity for a result; its intent is taken from
            // the shadow and used to build the picker.
            Steps.tap(detail.findViewById(R.id.rv_members), "添加", false);
            ShadowActivity.IntentForResult add = Shadows.shadowOf(detail).getNextStartedActivityForResult();
            SelectActivity selectActivity = Robolectric.buildActivity(SelectActivity.class, add.intent).setup().get();
            // the organisation lists the meeting's 王五 ticked and out of reach, and the others can be ticked
            click(selectActivity.findViewById(R.id.tv_organization));
            android.widget.ListView org = Steps.find(android.widget.ListView.class, selectActivity.findViewById(R.id.fl_fragments));
            com.alverio.torvodex.view.activity.ChatSteps.open(selectActivity, org, "研发部", "测试组");
            com.alverio.torvodex.view.activity.ChatSteps.open(selectActivity, org, "测试组", "王五");
            // Each row is made through the adapter rather than read from the list's children, so
            // rows off screen are checked too. Any row showing the meeting member must be disabled
            // and ticked.
            for (int i = 0; i < org.getAdapter().getCount(); i++) {
                android.view.View member = org.getAdapter().getView(i, null, org);
                if (Steps.texts(member).contains("王五")) {
                    assertTrue(!member.isEnabled() && ((android.widget.CheckBox) member.findViewById(R.id.cb_select_people)).isChecked());
                }
            }
            // Ticking and then unticking this colleague leaves the selection as it was. The left
            // title button is then pressed before the next tab is opened.
            click(Steps.row(org, "吴十"));
            assertTrue(((android.widget.CheckBox) Steps.row(org, "吴十").findViewById(R.id.cb_select_people)).isChecked());
            click(Steps.row(org, "吴十"));
            click(selectActivity.findViewById(R.id.common_title_left_btn));
            // the phone book's tab opens with its contact
            click(selectActivity.findViewById(R.id.tv_contacts));
            waitForText(selectActivity.findViewById(R.id.fl_fragments), "赵六");
            click(selectActivity.findViewById(R.id.common_title_left_btn));
            click(selectActivity.findViewById(R.id.tv_friends));
            waitForText(selectActivity.findViewById(R.id.fl_fragments), "李四");
            // This is the one pick meant to reach the TV: the select request below must name
            // 1002@y.
            Steps.tap(selectActivity.findViewById(R.id.fl_fragments), "李四", false);
            click(selectActivity.findViewById(R.id.btn_ok));
            ShadowActivity chosen = Shadows.shadowOf(selectActivity);
            // The picker's result code and result intent are handed to DetailActivity by hand,
            // since the two activities were built separately and nothing else delivers the result.
            Shadows.shadowOf(detail).receiveResult(add.intent, chosen.getResultCode(), chosen.getResultIntent());
            click(detail.findViewById(R.id.btn_video_join));

            // Polls the queue up to 200 times, ticking while it is empty. selection keeps the
            // first request the handler saw, or null, and that value becomes the assertion's
            // message.
            String selection = null;
            for (int i = 0; i < 200 && (selection = received.poll()) == null; i++) {
                tick();
            }
            assertTrue(String.valueOf(selection), selection != null && selection.contains("action=\"select\"")
                    && selection.contains("meetingid=\"m9\"") && selection.contains("jid=\"1002@y\""));
            // After the TV's result the picker is expected to finish itself; this waits up to 200
            // ticks for it.
            for (int i = 0; i < 200 && !detail.isFinishing(); i++) {
                tick();
            }
            assertTrue("the picker did not end on the TV's answer", detail.isFinishing());
        } finally {
            tv.disconnect();
        }
    }
}
