/*
 * Checks that a friend request sent by a second user can be accepted from the helper's card. That
 * user's connection sends an "add" InviteBuddyPacket to 1001@y. The test then waits for the
 * request row in the main screen's message list and opens the helper chat from it. It taps the
 * card's pass button and checks that the card's text changes and that the server's store records
 * the friendship.
 */
package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.protocol.relation.packet.InviteBuddyPacket;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;

/** The helper's card of a friend request, answered in the helper's chat. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestCardTest extends ChatSteps {

    /** Job 20: 王五's phone asks 张三 to be friends; 张三 taps 通过 on the helper's card: the two are friends and the card says 已通过. */
    @Test
    public void aFriendRequestIsAcceptedOnTheHelpersCard() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
        // The queue is never read; messages sent to this peer are simply collected and dropped.
        UXMPPTCPConnection wangwu = peer("13800000003", "android", new LinkedBlockingQueue<Message>());
        try {
            InviteBuddyPacket request = new InviteBuddyPacket("add", "1001@y");
            request.getItem().setJid("1001@y");
            // The sender is set as a full jid with its resource, matching the resource the peer
            // connected with.
            request.setFrom("1003@y/android");
            wangwu.sendStanza(request);
            ListView rows = messageList(index);
            waitForRow(rows, "请求添加你为好友");
            tap(rows, "请求添加你为好友", false);
            // The intent ChatActivity was started with is reused to build the helper chat screen.
            ChatActivity helper = Robolectric.buildActivity(ChatActivity.class, waitForStart(ChatActivity.class, 100)).setup().get();
            ListView cards = (ListView) helper.findViewById(R.id.activity_chat_list);
            waitForText(cards, "通过");
            click(row(cards, "通过").findViewById(R.id.chat_item_left_helper_helper_pass));
            waitForText(cards, "已通过");
            // Both key orders must be present, so the friendship is stored for each side.
            assertTrue(server.store.friends.contains("1001:1003") && server.store.friends.contains("1003:1001"));
        } finally {
            wangwu.disconnect();
        }
    }
}
