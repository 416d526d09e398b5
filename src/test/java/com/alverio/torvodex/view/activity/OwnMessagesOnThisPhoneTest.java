package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;

/** A user's own messages, sent from another phone, on this one after logging in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OwnMessagesOnThisPhoneTest extends ChatSteps {

    /** Job 26: what 李四 sent 张三 from his other phone is listed under 张三 here and shows in their chat, with no row of his own. */
    @Test
    public void ownMessagesAreFiledUnderTheirPeer() throws Exception {
        UXMPPTCPConnection other = peer("13800000002", "pc", new LinkedBlockingQueue<Message>());
        other.sendStanza(text("1002@y", "1001@y", "方案发你了"));
        other.sendStanza(text("1002@y", "1001@y", "请看一下"));
        Thread.sleep(500);
        other.disconnect();
        Intent index = signIn("13800000002");
        ListView rows = messageList(Robolectric.buildActivity(IndexActivity.class, index).setup().get());
        int row = waitForRow(rows, "张三");
        assertFalse(texts(rows), texts(rows).contains("李四|"));
        tapRow(rows, row);
        Intent opened = waitForStart(ChatActivity.class, 100);
        assertEquals("1002@y/1001@y", ((ChatEntity) opened.getSerializableExtra("chat_data")).getConversationId());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.activity_chat_list);
        for (int i = 0; i < 100 && !texts(list).contains("请看一下"); i++) {
            tick();
        }
        assertTrue(texts(list), texts(list).contains("方案发你了|") && texts(list).contains("请看一下|"));
    }
}
