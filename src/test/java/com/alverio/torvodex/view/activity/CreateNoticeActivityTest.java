package com.alverio.torvodex.view.activity;

import static com.alverio.torvodex.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.mine.SettingActivity;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.db.impl.ReliableNoticeDaoImp;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.DestUser;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.RelNoticeExtensionPacket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Map;

/**
 * Jobs 42-45: reliable notices, for user 1001 logged in against the stand-in server: sending one,
 * reading received ones, reviewing sent ones and who read them, searching them.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateNoticeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    /** The app's process ends between tests: its connection closes (the next login would wait for it). */
    @After
    public void closeConnection() throws Exception {
        com.alverio.torvodex.protocol.origin.imp.GeneralManager.getInstance().disconnect();
        Thread.sleep(500);
    }

    /** Job 42: a notice written to 李四 and 测试组 reaches the server for 1002 and the department's 1003 and 1009. */
    @Test
    public void noticeIsSentToTheChosenContact() throws Exception {
        login();
        send("周会", "周五下午三点", true);
        Map<String, String> stored = null;
        for (Map<String, String> r : server.store.records("notices")) {
            stored = "周会".equals(r.get("subject")) ? r : stored;
        }
        assertEquals("1003,1009,1002", stored.get("to"));
        assertEquals("1001", stored.get("from"));
    }

    /** Job 42's picker: a friend ticked on its 好友 tab stays chosen when the picker comes back to the front (its search had covered it). */
    @Test
    public void friendTickedStaysChosenWhenThePickerResumes() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        // the 好友 tab lists the friends the login's sync stores (李四 is 张三's)
        for (int i = 0; i < 200 && com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp.getInstance(index).searchWithLimit("李四", 1).isEmpty(); i++) {
            tick();
        }
        CreateNoticeActivity create = Robolectric.buildActivity(CreateNoticeActivity.class).setup().get();
        click(create.findViewById(R.id.rl_send_person));
        Intent select = Shadows.shadowOf(create).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<SelectContactActivity> picker =
                Robolectric.buildActivity(SelectContactActivity.class, select).setup();
        click(picker.get().findViewById(R.id.ll_contact));
        android.widget.ListView friends = null;
        for (int i = 0; i < 200 && (friends == null || shownRow(friends, "李四") == null); i++) {
            ChatSteps.frame(picker.get());
            friends = ChatSteps.find(android.widget.ListView.class, picker.get().findViewById(R.id.viewpager), "李四");
        }
        tap(friends, "李四", false);
        tick();
        assertEquals(1, SelectContactActivity.selectContact.size());
        picker.pause().stop().restart().start().resume();
        assertEquals(1, SelectContactActivity.selectContact.size());
        assertTrue(SelectContactActivity.selectContact.get(0).isChecked());
    }

    /** Job 44: the sent notice is listed; its details show its text (not its CDATA wrapping) and count its three receivers as not read, and the unread list names 李四. */
    @Test
    public void sentNoticeShowsWhoHasNotReadIt() throws Exception {
        login();
        NoticeShowSendedActivity sent = Robolectric.buildActivity(NoticeShowSendedActivity.class, send("周报", "请交周报", true)).setup().get();
        AbsListView list = (AbsListView) sent.findViewById(R.id.list_notice_sended_show);
        waitForText(list, "周报");
        tapRow(list, "周报");

        DetailsNoticeActivity details = Robolectric.buildActivity(DetailsNoticeActivity.class, waitForStart(DetailsNoticeActivity.class, 20)).setup().get();
        assertEquals("周报", ((TextView) details.findViewById(R.id.tv_notice_title)).getText().toString());
        assertEquals("请交周报", ((TextView) details.findViewById(R.id.tv_notice_content)).getText().toString());
        TextView unread = (TextView) details.findViewById(R.id.tv_unread_person);
        for (int i = 0; i < 100 && !unread.getText().toString().contains("3"); i++) {
            tick();
        }
        assertTrue(unread.getText().toString(), unread.getText().toString().contains("3"));
        click(details.findViewById(R.id.rl_unread_person));

        NoticePersonReadActivity readers = Robolectric.buildActivity(NoticePersonReadActivity.class, waitForStart(NoticePersonReadActivity.class, 20)).setup().get();
        waitForText((AbsListView) readers.findViewById(R.id.notice_contactlistview), "李四");
    }

    /**
     * Jobs 43-44 with two users on one phone: 张三 sends, 李四 logs in and reads it, and 张三, back
     * again, sees it read by one in his sent list (each main screen keeps two pool threads for good).
     */
    @Test
    public void noticeReadByTheNextUserShowsAsReadToTheSender() throws Exception {
        stay("13800000001");
        send("例会", "周一九点", false);
        send("例会改期", "周二九点", false);
        signOut();
        IndexActivity lisi = stay("13800000002");
        click(lisi.findViewById(R.id.activity_main_msg_layout));
        AbsListView messages = (AbsListView) lisi.getSupportFragmentManager().findFragmentByTag("msgFragment").getView().findViewById(R.id.fragment_msg_list);
        waitForText(messages, "例会改期");
        // Once the login's headlines and chat-list sync are handled, the row counts both
        for (int i = 0; i < 60; i++) {
            tick();
        }
        assertTrue(shownTexts(row(messages, "例会")), shownTexts(row(messages, "例会")).endsWith("|2|"));
        tapRow(messages, "例会");
        Robolectric.buildActivity(ReliableNoticeActivity.class, waitForStart(ReliableNoticeActivity.class, 20)).setup();
        for (int i = 0; i < 100 && shownTexts(row(messages, "例会")).endsWith("|2|"); i++) {
            tick();
        }
        assertFalse(shownTexts(row(messages, "例会")), shownTexts(row(messages, "例会")).endsWith("|2|"));
        signOut();
        stay("13800000001");
        NoticeShowSendedActivity sent = Robolectric.buildActivity(NoticeShowSendedActivity.class).setup().get();
        AbsListView list = (AbsListView) sent.findViewById(R.id.list_notice_sended_show);
        waitForText(list, "例会");
        tapRow(list, "例会");
        DetailsNoticeActivity details = Robolectric.buildActivity(DetailsNoticeActivity.class, waitForStart(DetailsNoticeActivity.class, 20)).setup().get();
        waitForText(details.findViewById(R.id.tv_readed_person), "(1)");
    }

    /** Logs out as a user does: 我的 → 设置 → 退出登录, confirmed. */
    private static void signOut() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.rl_account_out));
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_out));
        for (int i = 0; i < 20; i++) {
            tick();
        }
    }

    /** Logs in and stays on the main screen until its delayed start (MsgFragment's phone book load, 3 s) has run. */
    private static IndexActivity stay(String phone) throws Exception {
        IndexActivity index = Steps.login(phone);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return index;
    }

    /** Taps the list's row showing text, as the list hands a tap to its item listener. */
    private static void tapRow(AbsListView list, String text) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                Thread.sleep(600);
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                tick();
                return;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** Job 43: a notice 李四 sends to 1001 arrives; the message list's notice row opens it (which marks it read), and it is listed among the received notices. */
    @Test
    public void receivedNoticeIsListed() throws Exception {
        login();
        UXMPPTCPConnection lisi = receive("放假通知", "元旦放假三天");
        try {
            // the message list's notice row opens the notice center's conversation
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            click(index.findViewById(R.id.activity_main_msg_layout));   // the main screen opens on the service tab
            AbsListView messages = (AbsListView) index.getSupportFragmentManager().findFragmentByTag("msgFragment").getView().findViewById(R.id.fragment_msg_list);
            waitForText(messages, "放假通知");
            tapRow(messages, "放假通知");
            ReliableNoticeActivity center = Robolectric.buildActivity(ReliableNoticeActivity.class, waitForStart(ReliableNoticeActivity.class, 20)).setup().get();
            waitForText((AbsListView) center.findViewById(R.id.activity_notice_list), "放假通知");
            // opening the notice center marks its notices read for their sender
            Map<String, String> stored = null;
            for (Map<String, String> r : server.store.records("notices")) {
                stored = "放假通知".equals(r.get("subject")) ? r : stored;
            }
            for (int i = 0; i < 100 && !"1001".equals(stored.get("read")); i++) {
                tick();
            }
            assertEquals("1001", stored.get("read"));

            NoticeShowActivity received = Robolectric.buildActivity(NoticeShowActivity.class).setup().get();
            waitForText((AbsListView) received.findViewById(R.id.list_notice_show), "放假通知");
        } finally {
            lisi.disconnect();
        }
    }

    /** Job 45: searching the received notices for a word of the subject finds the notice. */
    @Test
    public void receivedNoticeIsFoundBySearch() throws Exception {
        login();
        UXMPPTCPConnection lisi = receive("年会安排", "地点另行通知");
        try {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), NoticeSearchActivity.class);
            open.putExtra("srcType", 0);
            NoticeSearchActivity search = Robolectric.buildActivity(NoticeSearchActivity.class, open).setup().get();
            ((EditText) search.findViewById(R.id.et_search_content)).setText("年会");
            waitForText((AbsListView) search.findViewById(R.id.lv_search), "年会安排");
        } finally {
            lisi.disconnect();
        }
    }

    /** 李四, on a plain connection, sends 1001 a notice through the notice center; waits until the app has it. */
    private static UXMPPTCPConnection receive(String subject, String details) throws Exception {
        UXMPPTCPConnection lisi = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1").setPort(server.xmppPort).setSendPresence(false).build());
        lisi.connect();
        lisi.login("13800000002", "123456", "android", XmppManager.LoginType.phone_password.getVaule());
        Notice notice = new Notice();
        notice.setSubject(subject);
        notice.setDetails(details);
        notice.setDestUser(new DestUser(null, null, Arrays.asList("1001@y")));
        RelNoticeExtensionPacket rel = new RelNoticeExtensionPacket();
        rel.setOrgid("10");
        rel.setNoticeType(Notice.NoticeType.notice);
        rel.getNotices().add(notice);
        Message message = new Message(GeneralManager.getServiceNoticeCenter(), Message.Type.headline);
        message.addExtension(rel);
        lisi.sendStanza(message);
        ReliableNoticeDaoImp notices = ReliableNoticeDaoImp.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && notices.getNoticeByPage(0, "", 0, ReliableNoticeDaoImp.ORDER_TYPE_DESC).isEmpty(); i++) {
            tick();
        }
        return lisi;
    }

    /**
     * Sends a notice from CreateNoticeActivity to 李四 and, with department, 测试组 (王五, 吴十), chosen in
     * SelectContactActivity's organisation tab; the sent list's intent. (With a main screen open, its
     * contact tab may have loaded 测试组's members, which its box then adds one by one as well.)
     */
    private static Intent send(String subject, String details, boolean department) throws Exception {
        CreateNoticeActivity create = Robolectric.buildActivity(CreateNoticeActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edit_input_title)).setText(subject);
        ((EditText) create.findViewById(R.id.edit_input_content)).setText(details);
        click(create.findViewById(R.id.rl_send_person));
        Intent select = Shadows.shadowOf(create).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<SelectContactActivity> controller =
                Robolectric.buildActivity(SelectContactActivity.class, select).setup();
        SelectContactActivity picker = controller.get();
        ChatSteps.pick(picker, "市场部", "李四");
        // and the whole 测试组 by its check box (a department is sent as such)
        android.widget.ListView org = ChatSteps.find(android.widget.ListView.class, picker.findViewById(R.id.viewpager), "市场部");
        if (department) {
            tap(org, "研发部", false);   // one tap unfolds it with its groups
            for (int i = 0; i < 200 && ChatSteps.rowWith(org, "测试组") < 0; i++) {
                ChatSteps.frame(picker);
            }
            ChatSteps.frame(picker);
            click(row(org, "测试组").findViewById(R.id.cb_select_group_people));
        }
        click(picker.findViewById(R.id.btn_ok));
        assertTrue(picker.isFinishing());
        // the picker is gone when the notice screen gets its result
        controller.pause().stop().destroy();
        Shadows.shadowOf(create).receiveResult(select, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        assertEquals(department ? "3人" : "1人", ((TextView) create.findViewById(R.id.tv_human_numbers)).getText().toString());
        click(create.findViewById(R.id.common_title_right_btn));
        return waitForStart(NoticeShowSendedActivity.class, 100);
    }

    /** Logs 1001 in through LoginActivity (FileManageActivityTest's login too). */
    static void login() throws Exception {
        signIn("13800000001");
    }
}
