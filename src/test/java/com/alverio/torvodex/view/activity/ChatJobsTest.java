package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory;
import com.alverio.torvodex.service.InitializeService;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.StubServer;

/**
 * Chat jobs against the stand-in server: 1001 (张三) logs in through LoginActivity; 1002 (李四) is a
 * plain connection that sends and receives as another client would.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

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

    /** Job 26: a message from 李四 makes a row in the message list; tapping it opens the chat with him. */
    @Test
    public void incomingMessageIsListedAndItsRowOpensTheChat() throws Exception {
        Intent index = login();
        UXMPPTCPConnection peer = peer(new LinkedBlockingQueue<Message>());
        try {
            peer.sendStanza(text("1002@y", "1001@y", "下午开会"));
            IndexActivity indexActivity = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
            Fragment msg = indexActivity.getSupportFragmentManager().findFragmentByTag("msgFragment");
            ListView list = (ListView) msg.getView().findViewById(R.id.fragment_msg_list);
            int row = -1;
            for (int i = 0; i < 200 && row < 0; i++) {
                tick();
                row = rowWith(list, "下午开会");
            }
            assertTrue(texts(list), row >= 0);
            assertTrue(texts(list.getAdapter().getView(row, null, list)).contains("李四|"));
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent chat = waitForStart(ChatActivity.class, 100);
            ChatEntity entity = (ChatEntity) chat.getSerializableExtra("chat_data");
            assertEquals("1002@y", entity.getJid());
            assertEquals("1001@y/1002@y", entity.getConversationId());
        } finally {
            peer.disconnect();
        }
    }

    /** Job 27: text typed in the chat reaches 李四, and a picture chosen in the album goes to him by its file server url; his answer shows in the chat. */
    @Test
    public void textGoesOutAndTheAnswerIsShown() throws Exception {
        login();
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        UXMPPTCPConnection peer = peer(received);
        try {
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent("1002@y", "李四")).setup().get();
            tick();
            ((EditText) chat.findViewById(R.id.activity_chat_input)).setText("明天见");
            click(chat.findViewById(R.id.activity_chat_send_btn));
            Message in = next(received);
            assertNotNull(in);
            assertTrue(in.getBody(), in.getBody().contains("明天见"));

            // the album (SelectImageActivity) hands back one picture, as the original
            click(chat.findViewById(R.id.activity_chat_image_btn));
            Intent album = waitForStart(SelectImageActivity.class, 20);
            java.io.File picture = java.io.File.createTempFile("pic", ".png");
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
            com.alverio.torvodex.entity.ImageBean image = new com.alverio.torvodex.entity.ImageBean();
            image.setImagePath(picture.getAbsolutePath());
            Intent chosen = new Intent();
            chosen.putParcelableArrayListExtra(SelectImageActivity.SELECTED_IMAGES, new java.util.ArrayList<>(java.util.Collections.singletonList(image)));
            chosen.putExtra(SelectImageActivity.IS_COMPRESS, false);
            Shadows.shadowOf(chat).receiveResult(album, android.app.Activity.RESULT_OK, chosen);
            in = next(received);
            assertNotNull(in);
            assertTrue(in.getBody(), in.getBody().contains("http://127.0.0.1:" + server.httpPort + "/"));

            peer.sendStanza(text("1002@y", "1001@y", "好的"));
            ListView list = (ListView) chat.findViewById(R.id.activity_chat_list);
            for (int i = 0; i < 200 && !texts(list).contains("好的"); i++) {
                tick();
            }
            String shown = texts(list);
            assertTrue(shown, shown.contains("明天见|") && shown.contains("好的|"));
        } finally {
            peer.disconnect();
        }
    }

    /** Job 28: a student's (person type 1) row opens the voice chat, which shows the student's message. */
    @Test
    public void studentsRowOpensTheVoiceChat() throws Exception {
        Intent index = login();
        UXMPPTCPConnection student = peer("13800000004", "swatch", new LinkedBlockingQueue<Message>());
        try {
            student.sendStanza(text("1004@y", "1001@y", "我到家了"));
            IndexActivity indexActivity = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
            Fragment msg = indexActivity.getSupportFragmentManager().findFragmentByTag("msgFragment");
            ListView list = (ListView) msg.getView().findViewById(R.id.fragment_msg_list);
            int row = -1;
            for (int i = 0; i < 200 && row < 0; i++) {
                tick();
                row = rowWith(list, "我到家了");
            }
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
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

    /** Job 33: the chat's settings show 李四; its add button starts a discussion group with him chosen. */
    @Test
    public void chatSettingsShowThePersonAndStartADiscussionWithHim() throws Exception {
        ChatSettingActivity settings = chatSettings();
        assertEquals("李四", ((TextView) settings.findViewById(R.id.chat_person_name)).getText().toString());
        click(settings.findViewById(R.id.chat_person_add));
        Intent select = waitForStart(SelectContactActivity.class, 20);
        assertEquals(SelectContactActivity.CREATE_DIS, select.getStringExtra("create_type"));
        SelectContactActivity selectActivity = Robolectric.buildActivity(SelectContactActivity.class, select).setup().get();
        tick();
        assertEquals(1, SelectContactActivity.selectContact.size());
        assertEquals("1002@y", SelectContactActivity.selectContact.get(0).getPersonInfo().getJid());
    }

    /** Job 34: the chat history search of the settings finds 李四's message, and its row opens the chat at it. */
    @Test
    public void historySearchFindsTheMessage() throws Exception {
        ChatSettingActivity settings = chatSettings();
        click(settings.findViewById(R.id.tv_search_history));
        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class,
                waitForStart(ChatHistoryActivity.class, 20)).setup().get();
        EditText keyword = (EditText) history.findViewById(R.id.search_keyword);
        keyword.setText("进度");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) history.findViewById(R.id.chat_history);
        int row = -1;
        for (int i = 0; i < 100 && row < 0; i++) {
            tick();
            row = rowWith(found, "项目进度");
        }
        assertTrue(texts(found), row >= 0);
        found.performItemClick(found.getAdapter().getView(row, null, found), row, row);
        Intent chat = waitForStart(ChatActivity.class, 20);
        assertEquals(6, chat.getIntExtra("type_chat", 0));
        assertEquals("1002@y", ((ChatEntity) chat.getSerializableExtra("chat_data")).getJid());
    }

    /** Job 35: a message forwarded through ForwardSelectActivity's group tab reaches the group's members. */
    @Test
    public void forwardedMessageReachesTheChosenGroup() throws Exception {
        Robolectric.buildActivity(IndexActivity.class, login()).setup();
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        UXMPPTCPConnection peer = peer(received);
        try {
            // one message, as ChatSearchActivity hands it over
            ChatMsg forward = MessageFactory.messageToChatMsg(text("1001@y", "1002@y", "周报已发").toXML().toString());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardSelectActivity.class);
            intent.putExtra(ForwardSelectActivity.CHAT_MSG_DATA, (java.io.Serializable) java.util.Collections.singletonList(forward));
            ForwardSelectActivity select = Robolectric.buildActivity(ForwardSelectActivity.class, intent).setup().get();
            click(select.findViewById(R.id.ll_group));
            ListView groups = null;
            for (int i = 0; i < 100 && groups == null; i++) {
                tick();
                groups = GroupJobsTest.find(ListView.class, select.findViewById(R.id.viewpager), "项目讨论组");
            }
            assertNotNull(groups);
            click(GroupJobsTest.row(groups, "项目讨论组").findViewById(R.id.ll_group));
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
            Intent chat = waitForStart(ChatActivity.class, 20);
            Robolectric.buildActivity(ChatActivity.class, chat).setup();
            Message in = next(received);
            assertNotNull(in);
            assertEquals(Message.Type.groupchat, in.getType());
            assertTrue(in.getBody(), in.getBody().contains("周报已发"));
        } finally {
            peer.disconnect();
        }
    }

    /** Job 46: 李四 adds 张三 to his group; the server's system message is listed, and its row opens WatchSysMsgActivity showing it. */
    @Test
    public void systemMessageIsListedAndShown() throws Exception {
        stubserver.Store.Group group = new stubserver.Store.Group();
        group.roomId = "5003";
        group.name = "销售群";
        group.owner = "1002";
        group.members.add("1002");
        server.store.groups.put(group.roomId, group);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
        UXMPPTCPConnection peer = peer(new LinkedBlockingQueue<Message>());
        try {
            com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item me = new com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item();
            me.setAffiliation("member");
            me.setMemberJid("1001@y");
            peer.sendStanza(new com.torvodex.umtv.simplexmpp.protocol.conference.packet.ManageMemberPacket("conference.y",
                    "5003@conference.y", "", java.util.Collections.singletonList(me)));
            Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
            ListView list = (ListView) msg.getView().findViewById(R.id.fragment_msg_list);
            int row = -1;
            for (int i = 0; i < 200 && row < 0; i++) {
                tick();
                row = rowWith(list, "销售群");
            }
            assertTrue(texts(list), row >= 0);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            WatchSysMsgActivity watch = Robolectric.buildActivity(WatchSysMsgActivity.class,
                    waitForStart(WatchSysMsgActivity.class, 20)).setup().get();
            ListView shown = (ListView) watch.findViewById(R.id.activity_notice_list);
            for (int i = 0; i < 100 && !texts(shown).contains("销售群"); i++) {
                tick();
            }
            assertTrue(texts(shown), texts(shown).contains("李四 邀请你加入了群组「销售群」"));
        } finally {
            peer.disconnect();
        }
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
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent("1002@y", "李四")).setup().get();
            ListView list = (ListView) chat.findViewById(R.id.activity_chat_list);
            for (int i = 0; i < 200 && !texts(list).contains("项目进度"); i++) {
                tick();
            }
            click(chat.findViewById(R.id.common_title_right_btn));
            return Robolectric.buildActivity(ChatSettingActivity.class, waitForStart(ChatSettingActivity.class, 20)).setup().get();
        } finally {
            peer.disconnect();
        }
    }

    static Intent chatIntent(String jid, String name) {
        ChatEntity entity = new ChatEntity();
        entity.setConversationId("1001@y/" + jid);
        entity.setConversationType("chat");
        entity.setJid(jid);
        entity.setName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("type_chat", 0);
        intent.putExtra("chat_data", entity);
        return intent;
    }

    /** A text message as the app builds one (MessageFactory), from one user to another. */
    static Message text(String from, String to, String content) {
        ChatMsg msg = new ChatMsg();
        msg.setPacketId("t" + System.nanoTime());
        msg.setFromUser(from);
        msg.setToUser(to);
        msg.setMsgType("chat");
        msg.setType(1);
        msg.setDate(new Date());
        TextPicAtMsg body = new TextPicAtMsg();
        TextPicAtMsg.Section section = new TextPicAtMsg.Section();
        section.setType(0);
        section.setContent(content);
        body.addSection(section);
        msg.setMsgObject(body);
        msg.setContent(XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(1), body));
        return MessageFactory.chatMsgToMessage(msg);
    }

    /** 李四's client: a plain connection whose incoming messages go to the queue. */
    static UXMPPTCPConnection peer(final BlockingQueue<Message> received) throws Exception {
        return peer("13800000002", "android", received);
    }

    static UXMPPTCPConnection peer(String phone, String resource, final BlockingQueue<Message> received) throws Exception {
        UXMPPTCPConnection peer = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1")
                .setPort(Integer.parseInt(StubServer.settings("stubs/server/server.properties").getProperty("xmppPort"))).setSendPresence(false).build());
        peer.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) {
                received.add((Message) packet);
            }
        }, new StanzaTypeFilter(Message.class));
        peer.connect();
        peer.login(phone, "123456", resource, XmppManager.LoginType.phone_password.getVaule());
        peer.sendStanza(new Presence(Presence.Type.available));
        return peer;
    }

    /** 张三 logs in through the login screen; the main screen's intent. */
    static Intent login() throws Exception {
        Intent init = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (init != null) {
            Robolectric.buildIntentService(InitializeService.class, init).handleIntent();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        return waitForStart(IndexActivity.class, 200);
    }

    /** The next message the peer gets, the main looper running meanwhile (the app's sends go through it). */
    static Message next(BlockingQueue<Message> received) throws InterruptedException {
        Message in = null;
        for (int i = 0; i < 200 && in == null; i++) {
            tick();
            in = received.poll();
        }
        return in;
    }

    static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static String texts(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            StringBuilder all = new StringBuilder();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                all.append(texts(list.getAdapter().getView(i, null, list)));
            }
            return all.toString();
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps a view as a user does: taps closer than the app's double-click guard (500 ms) are dropped. */
    static void click(View view) throws InterruptedException {
        Thread.sleep(600);
        assertTrue(view.performClick());
        tick();
    }

    static Intent waitForStart(Class<?> activity, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            tick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(activity.getName() + " was not started");
    }

    /** Replies come on the connections' threads; the main looper runs what they post. */
    static void tick() throws InterruptedException {
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
