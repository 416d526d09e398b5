/*
 * Checks that forwarding a single message to a group reaches the group's members and that a
 * member's reply shows in the chat that opens. The test signs in, hands ForwardSelectActivity one
 * ChatMsg, switches to the group tab, picks the group row and confirms the dialog. It then waits
 * for ChatActivity to start. A second connection from peer() puts every message it receives into a
 * queue, so the test can check what the room sent. That peer then posts a reply to the room, and
 * the test ticks until the reply shows in the open chat's list.
 */
package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Forwarding a message against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ForwardSelectActivityTest extends ChatSteps {

    /**
     * Job 35: a message forwarded through ForwardSelectActivity's group tab reaches the group's members
     * from the room; a member's reply shows in the open group chat under the group's name.
     */
    @Test
    public void forwardedMessageReachesTheChosenGroup() throws Exception {
        // Only the side effects of starting the main screen with the login intent are needed, so
        // the built activity is not kept.
        Robolectric.buildActivity(IndexActivity.class, login()).setup();
        // The peer's connection fills this queue, and next(received) takes from it later; a test
        // that never calls next leaves its messages unread.
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        UXMPPTCPConnection peer = peer(received);
        try {
            // one message, as ChatSearchActivity hands it over
            ChatMsg forward = MessageFactory.messageToChatMsg(text("1001@y", "1002@y", "周报已发").toXML().toString());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardSelectActivity.class);
            // The extra must be Serializable; the singleton list is cast to satisfy putExtra's
            // overload, and it carries exactly one message.
            intent.putExtra(ForwardSelectActivity.CHAT_MSG_DATA, (java.io.Serializable) java.util.Collections.singletonList(forward));
            ForwardSelectActivity select = Robolectric.buildActivity(ForwardSelectActivity.class, intent).setup().get();
            // Tapping the tab header starts the pager's slide; the rows exist only after some
            // frames.
            click(select.findViewById(R.id.ll_group));
            ListView groups = null;
            // the pager slides to the group tab
            for (int i = 0; i < 100 && (groups == null || shownRow(groups, "项目讨论组") == null); i++) {
                frame(select);
                groups = find(ListView.class, select.findViewById(R.id.viewpager), "项目讨论组");
            }
            assertNotNull(groups);
            click(row(groups, "项目讨论组").findViewById(R.id.ll_group));
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
            Intent chat = waitForStart(ChatActivity.class, 20);
            ChatActivity open = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
            // next may return null when nothing arrives in time, so the null check comes before
            // any field is read.
            Message in = next(received);
            assertNotNull(in);
            assertEquals(Message.Type.groupchat, in.getType());
            // The peer sees the room's jid as sender, not the forwarding user's, because the
            // message was relayed by the room.
            assertEquals("5001@conference.y", in.getFrom());
            assertTrue(in.getBody(), in.getBody().contains("周报已发"));

            // 李四's reply shows in the open group chat, which keeps the group's name
            Message reply = text("1002@y", "5001@conference.y", "收到周报");
            // The type is set explicitly so the reply is sent as a room message.
            reply.setType(Message.Type.groupchat);
            peer.sendStanza(reply);
            ListView list = (ListView) open.findViewById(R.id.activity_chat_list);
            for (int i = 0; i < 200 && !texts(list).contains("收到周报"); i++) {
                tick();
            }
            assertTrue(texts(list), texts(list).contains("收到周报"));
            String title = ((android.widget.TextView) open.findViewById(R.id.common_title_middle_text)).getText().toString();
            // startsWith lets the title carry more text after the group's name.
            assertTrue(title, title.startsWith("项目讨论组"));
        } finally {
            // Disconnecting in finally closes the peer's connection even when an assertion above
            // fails.
            peer.disconnect();
        }
    }
}
