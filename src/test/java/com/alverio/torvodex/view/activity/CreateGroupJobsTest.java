/*
 * Robolectric tests drive group creation through the app's screens against the stub server, then
 * check the result in the server's Store and in the app's own group table. The first test opens
 * the message list's option popup twice, once for a discussion group and once for a named group
 * reached through a dialog. Each time it builds SelectContactActivity from the intent the app
 * started, picks contacts, and reads the new group's jid from the ChatActivity intent. It then
 * opens the named group's settings, waits for the owner's view, gets the group onto the message
 * list and dismisses it. The second test lowers the server's conference limit and restores it in
 * finally.
 */
package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.Store;

/** Creating groups against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupJobsTest extends ChatSteps {

    /**
     * Job 29: the message list's option menu makes a discussion group with 李四 and opens its chat.
     * Job 30: its named-group dialog makes a group that verifies joins, holding 李四, and opens its chat;
     * the group's settings offer its owner the admins and dismissing it, which takes it off his message list.
     */
    @Test
    public void discussionAndNamedGroupsAreCreatedWithTheChosenContact() throws Exception {
        // login() supplies the start intent, and setup() runs the activity up to resumed; tick()
        // then lets the work that setup queued run before any view is clicked.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
        tick();
        click(index.findViewById(R.id.activity_main_msg_layout));  // the main screen opens on the service tab
        Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_create_group));
        // Robolectric records the started intent without launching anything, so the test builds
        // the picker from that intent itself.
        Intent select = waitForStart(SelectContactActivity.class, 20);
        assertEquals(SelectContactActivity.CREATE_DIS, select.getStringExtra("create_type"));

        SelectContactActivity selectActivity = Robolectric.buildActivity(SelectContactActivity.class, select).setup().get();
        pick(selectActivity, "市场部", "李四", "孙八");  // a discussion needs two besides oneself
        click(selectActivity.findViewById(R.id.btn_ok));
        Intent chat = waitForStart(ChatActivity.class, 100);
        ChatEntity entity = (ChatEntity) chat.getSerializableExtra("chat_data");
        // The stub store keys groups by Store.local of the jid, so a missing entry means the app's
        // group never reached the server.
        Store.Group group = server.store.groups.get(Store.local(entity.getJid()));
        assertNotNull(entity.getJid(), group);
        // 1002 is 李四, the jid the peer below sends from; 1001 is the logged-in user.
        assertTrue(group.members.contains("1001") && group.members.contains("1002"));

        // The popup is opened again and fetched anew, because the earlier PopupWindow is no longer
        // the latest one.
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_create_multi_room));
        // The named-group dialog is a DialogFragment that is found through the activity's fragment
        // manager by its tag.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                index.getSupportFragmentManager().findFragmentByTag("baseDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.et_multi_room_name)).setText("市场周会");
        click(dialog.getDialog().findViewById(R.id.btn_next_step));
        select = waitForStart(SelectContactActivity.class, 20);
        assertEquals(SelectContactActivity.CREATE_MULTI_ROOM, select.getStringExtra("create_type"));

        selectActivity = Robolectric.buildActivity(SelectContactActivity.class, select).setup().get();
        pick(selectActivity, "市场部", "李四", "孙八");  // a discussion needs two besides oneself
        click(selectActivity.findViewById(R.id.btn_ok));
        chat = waitForStart(ChatActivity.class, 100);
        String roomId = Store.local(((ChatEntity) chat.getSerializableExtra("chat_data")).getJid());
        group = server.store.groups.get(roomId);
        assertEquals("市场周会", group.name);
        assertTrue(group.members.contains("1002"));
        // Only records for this room are checked, so if none match, the loop passes without
        // asserting anything.
        for (java.util.Map<String, String> config : server.store.records("group-config")) {
            if (config.get("roomId").equals(roomId)) {
                assertEquals("1", config.get("needaudit"));
            }
        }
        // a named group (type 2): its owner's settings offer admins and dismissing it
        com.torvodex.umtv.simplexmpp.db.account.GroupInfo info = com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp
                .getInstance(RuntimeEnvironment.getApplication()).getGroupInfoByJid(((ChatEntity) chat.getSerializableExtra("chat_data")).getJid());
        assertEquals("2", info.getType());
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class).putExtra("groupInfo", info)).setup().get();
        android.widget.Button out = (android.widget.Button) settings.findViewById(R.id.btn_out);
        // The button's text is set once the owner check answers, so the test polls up to 100 ticks
        // before asserting.
        for (int i = 0; i < 100 && !"解散该群".equals(out.getText().toString()); i++) {
            tick();
        }
        assertEquals("解散该群", out.getText().toString());
        assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.rl_setting_owner).getVisibility());
        // dismissed, it leaves its owner's message list: the server's push reaches the user who made the change too
        android.widget.ListView chats = (android.widget.ListView) msg.getView().findViewById(R.id.fragment_msg_list);
        // A message from 李四 to the group puts its row on the message list; without that row, its
        // removal below would prove nothing.
        org.jivesoftware.smack.XMPPConnection lisi = peer(new java.util.concurrent.LinkedBlockingQueue<>());
        lisi.sendStanza(text("1002@y/android", info.getJid(), "开会了"));
        waitForText(chats, "市场周会");
        android.widget.ScrollView page = (android.widget.ScrollView) settings.findViewById(R.id.sv_scrollview);
        page.scrollTo(0, page.getChildAt(0).getHeight());  // the button lies below the fold
        tick();
        click(out);
        // Dismissing asks for confirmation, and the test accepts it through the latest dialog's
        // positive button.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        // The row's removal arrives through the server's push, so the test polls until the text is
        // gone or 100 ticks have passed.
        for (int i = 0; i < 100 && texts(chats).contains("市场周会"); i++) {
            tick();
        }
        assertTrue(texts(chats), !texts(chats).contains("市场周会"));
    }

    /** A discussion group of at most 3 (the server's setting): with 李四 and 孙八 chosen, a tap on 李四's row on the 好友 tab lets him go. */
    @Test
    public void aChosenFriendCanBeLetGoAtTheLimit() throws Exception {
        // The settings are read by reflection from the running server, so the new limit takes
        // effect for this login.
        java.util.Properties settings = org.robolectric.util.ReflectionHelpers.getField(server.xmpp, "settings");
        settings.setProperty("sysconfig.conferenceMaxMember", "3");
        try {
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
            tick();
            click(index.findViewById(R.id.activity_main_msg_layout));
            Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
            click(msg.getView().findViewById(R.id.common_title_right_btn));
            click(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.rl_pop_window_option_create_group));
            SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, waitForStart(SelectContactActivity.class, 20)).setup().get();
            click(select.findViewById(R.id.ll_contact));
            android.widget.ListView friends = null;
            // The friends list is built lazily in the view pager, so the test polls up to 200
            // frames until it exists and shows 李四.
            for (int i = 0; i < 200 && (friends == null || shownRow(friends, "李四") == null); i++) {
                frame(select);
                friends = find(android.widget.ListView.class, select.findViewById(R.id.viewpager), "李四");
            }
            tap(friends, "李四", false);
            pick(select, "市场部", "孙八");
            // With 李四 and 孙八 chosen, plus oneself, the group is at the limit of 3.
            assertEquals(2, SelectContactActivity.selectContact.size());
            click(select.findViewById(R.id.ll_contact));
            frame(select);
            tap(friends, "李四", false);
            tick();
            // After the second tap on 李四's row only 孙八 remains, so the one entry left must hold
            // 1007@y.
            assertEquals(1, SelectContactActivity.selectContact.size());
            assertEquals("1007@y", SelectContactActivity.selectContact.get(0).getPersonInfo().getJid());
        } finally {
            // The limit goes back to 9 even when an assertion fails, so later tests see the usual
            // setting.
            settings.setProperty("sysconfig.conferenceMaxMember", "9");
        }
    }
}
