package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;

/** The student voice chat against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceToStudentActivityTest extends ChatSteps {

    /** Job 28: a student's (person type 1) row opens the voice chat, which shows the student's message. */
    @Test
    public void studentsRowOpensTheVoiceChat() throws Exception {
        Intent index = login();
        UXMPPTCPConnection student = peer("13800000004", "swatch", new LinkedBlockingQueue<Message>());
        try {
            student.sendStanza(text("1004@y", "1001@y", "我到家了"));
            ListView list = messageList(Robolectric.buildActivity(IndexActivity.class, index).setup().get());
            tapRow(list, waitForRow(list, "我到家了"));
            Intent voice = waitForStart(ChatVoiceToStudentActivity.class, 100);
            ChatVoiceToStudentActivity chat = Robolectric.buildActivity(ChatVoiceToStudentActivity.class, voice).setup().get();
            ListView messages = (ListView) chat.findViewById(R.id.activity_chat_list);
            for (int i = 0; i < 200 && !texts(messages).contains("我到家了"); i++) {
                tick();
            }
            assertTrue(texts(messages), texts(messages).contains("我到家了|"));
            assertEquals("小明", ((TextView) chat.findViewById(R.id.common_title_middle_text)).getText().toString());
        } finally {
            student.disconnect();
        }
    }
}
