package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;

/** 1:1 chat settings and history search against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest extends ChatSteps {

    /**
     * Job 33: the chat's settings show 李四; its add button starts a discussion group with him chosen.
     * Job 34: their history search finds his message, a second word finds its own, and a row opens the chat at it.
     */
    @Test
    public void chatSettingsStartADiscussionAndSearchTheHistory() throws Exception {
        ChatSettingActivity settings = chatSettings();
        assertEquals("李四", ((TextView) settings.findViewById(R.id.chat_person_name)).getText().toString());
        click(settings.findViewById(R.id.chat_person_add));
        Intent select = waitForStart(SelectContactActivity.class, 20);
        assertEquals(SelectContactActivity.CREATE_DIS, select.getStringExtra("create_type"));
        SelectContactActivity selectActivity = Robolectric.buildActivity(SelectContactActivity.class, select).setup().get();
        tick();
        assertEquals(1, SelectContactActivity.selectContact.size());
        assertEquals("1002@y", SelectContactActivity.selectContact.get(0).getPersonInfo().getJid());
        click(settings.findViewById(R.id.tv_search_history));
        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class,
                waitForStart(ChatHistoryActivity.class, 20)).setup().get();
        EditText keyword = (EditText) history.findViewById(R.id.search_keyword);
        keyword.setText("进度");
        tick();
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) history.findViewById(R.id.chat_history);
        int row = -1;
        for (int i = 0; i < 100 && row < 0; i++) {
            tick();
            row = rowWith(found, "项目进度");
        }
        assertTrue(texts(found), row >= 0);
        // a second word, typed after the hits: the list lays out while it is typed, then lists the new hit
        keyword.setText("开会");
        tick();
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 100 && rowWith(found, "明天开会") < 0; i++) {
            tick();
        }
        assertTrue(texts(found), rowWith(found, "明天开会") >= 0 && rowWith(found, "项目进度") < 0);
        keyword.setText("进度");
        tick();
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 100 && (row = rowWith(found, "项目进度")) < 0; i++) {
            tick();
        }
        found.performItemClick(found.getAdapter().getView(row, null, found), row, row);
        Intent chat = waitForStart(ChatActivity.class, 20);
        assertEquals(6, chat.getIntExtra("type_chat", 0));
        assertEquals("1002@y", ((ChatEntity) chat.getSerializableExtra("chat_data")).getJid());
    }

    /** Logs in; 李四 sends a message; the chat with him opens and its title button opens ChatSettingActivity. */
    private static ChatSettingActivity chatSettings() throws Exception {
        Robolectric.buildActivity(IndexActivity.class, login()).setup();
        // the main screen syncs the organisation's members
        PersonInfoDaoImp people = PersonInfoDaoImp.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && people.getPersonInfoByJid("1002@y") == null; i++) {
            tick();
        }
        UXMPPTCPConnection peer = peer(new LinkedBlockingQueue<Message>());
        try {
            peer.sendStanza(text("1002@y", "1001@y", "项目进度"));
            peer.sendStanza(text("1002@y", "1001@y", "明天开会"));
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent("1002@y", "李四")).setup().get();
            ListView list = (ListView) chat.findViewById(R.id.activity_chat_list);
            for (int i = 0; i < 200 && !texts(list).contains("明天开会"); i++) {
                tick();
            }
            click(chat.findViewById(R.id.common_title_right_btn));
            return Robolectric.buildActivity(ChatSettingActivity.class, waitForStart(ChatSettingActivity.class, 20)).setup().get();
        } finally {
            peer.disconnect();
        }
    }

}
