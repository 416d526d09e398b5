package com.alverio.torvodex.view.activity;

import static com.alverio.torvodex.view.activity.ChatJobsTest.click;
import static com.alverio.torvodex.view.activity.ChatJobsTest.login;
import static com.alverio.torvodex.view.activity.ChatJobsTest.rowWith;
import static com.alverio.torvodex.view.activity.ChatJobsTest.texts;
import static com.alverio.torvodex.view.activity.ChatJobsTest.tick;
import static com.alverio.torvodex.view.activity.ChatJobsTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.Store;
import stubserver.StubServer;

/** Group jobs against the stand-in server: 1001 (张三) logs in through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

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

    /** Job 29: the message list's option menu makes a discussion group with 李四 and opens its chat. */
    @Test
    public void discussionGroupIsCreatedWithTheChosenContact() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
        tick();
        Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_create_group));
        Intent select = waitForStart(SelectContactActivity.class, 20);
        assertEquals(SelectContactActivity.CREATE_DIS, select.getStringExtra("create_type"));

        SelectContactActivity selectActivity = Robolectric.buildActivity(SelectContactActivity.class, select).setup().get();
        pick(selectActivity, "市场部", "李四");
        click(selectActivity.findViewById(R.id.btn_ok));
        Intent chat = waitForStart(ChatActivity.class, 100);
        ChatEntity entity = (ChatEntity) chat.getSerializableExtra("chat_data");
        Store.Group group = server.store.groups.get(Store.local(entity.getJid()));
        assertNotNull(entity.getJid(), group);
        assertTrue(group.members.contains("1001") && group.members.contains("1002"));
    }

    /** Job 30: a named group that asks to verify joins, made from the option menu's dialog, holds 李四 and opens its chat. */
    @Test
    public void namedGroupWithJoinVerificationIsCreated() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
        tick();
        Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_create_multi_room));
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                index.getSupportFragmentManager().findFragmentByTag("baseDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.et_multi_room_name)).setText("市场周会");
        click(dialog.getDialog().findViewById(R.id.btn_next_step));
        Intent select = waitForStart(SelectContactActivity.class, 20);
        assertEquals(SelectContactActivity.CREATE_MULTI_ROOM, select.getStringExtra("create_type"));

        SelectContactActivity selectActivity = Robolectric.buildActivity(SelectContactActivity.class, select).setup().get();
        pick(selectActivity, "市场部", "李四");
        click(selectActivity.findViewById(R.id.btn_ok));
        Intent chat = waitForStart(ChatActivity.class, 100);
        String roomId = Store.local(((ChatEntity) chat.getSerializableExtra("chat_data")).getJid());
        Store.Group group = server.store.groups.get(roomId);
        assertEquals("市场周会", group.name);
        assertTrue(group.members.contains("1002"));
        for (java.util.Map<String, String> config : server.store.records("group-config")) {
            if (config.get("roomId").equals(roomId)) {
                assertEquals("1", config.get("needaudit"));
            }
        }
    }

    /** Job 31: the owner opens the seeded group's settings from its chat, renames it and removes 王五. */
    @Test
    public void ownerRenamesTheGroupAndRemovesAMember() throws Exception {
        Robolectric.buildActivity(IndexActivity.class, login()).setup();
        // the main screen syncs the user's groups and their members
        GroupMemberDaoImp groupMembers = GroupMemberDaoImp.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && groupMembers.getGroupInfo("1001@y", "5001@conference.y") == null; i++) {
            tick();
        }
        ChatEntity entity = new ChatEntity();
        entity.setConversationId("1001@y/5001@conference.y");
        entity.setConversationType("groupchat");
        entity.setJid("5001@conference.y");
        entity.setName("项目讨论组");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("type_chat", 0);
        intent.putExtra("chat_data", entity);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        tick();
        click(chat.findViewById(R.id.common_title_right_btn));
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class,
                waitForStart(GroupSettingActivity.class, 20)).setup().get();
        for (int i = 0; i < 20; i++) {
            tick();
        }
        click(settings.findViewById(R.id.rl_update_group_name));
        UpdateGroupNameActvity rename = Robolectric.buildActivity(UpdateGroupNameActvity.class,
                waitForStart(UpdateGroupNameActvity.class, 20)).setup().get();
        ((EditText) rename.findViewById(R.id.ed_update_group_name)).setText("项目周会");
        click(rename.findViewById(R.id.common_title_right_btn));
        for (int i = 0; i < 100 && !"项目周会".equals(server.store.groups.get("5001").name); i++) {
            tick();
        }
        assertEquals("项目周会", server.store.groups.get("5001").name);

        click(settings.findViewById(R.id.activity_group_setting_delete));
        DeleteMemberActivity delete = Robolectric.buildActivity(DeleteMemberActivity.class,
                waitForStart(DeleteMemberActivity.class, 20)).setup().get();
        ListView members = (ListView) delete.findViewById(R.id.activity_delete_member_list);
        click(row(members, "王五").findViewById(R.id.holder));
        for (int i = 0; i < 100 && server.store.groups.get("5001").members.contains("1003"); i++) {
            tick();
        }
        assertTrue(!server.store.groups.get("5001").members.contains("1003"));
        assertTrue(texts(members), !texts(members).contains("王五"));
    }

    /** Job 32: the scanned code of 李四's discussion group opens JoinDiscussionActivity, which shows the group and joins it. */
    @Test
    public void scannedGroupCodeJoinsTheGroup() throws Exception {
        Store.Group group = new Store.Group();
        group.roomId = "5002";
        group.name = "市场讨论组";
        group.owner = "1002";
        group.members.add("1002");
        server.store.groups.put(group.roomId, group);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
        tick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_scan_qr));
        Intent capture = waitForStart(cn.hugo.android.scanner.CaptureActivity.class, 20);
        // what the scanner hands back for the group's code (QrcodeDiscussionActivity's UMGroup<roomJid>)
        Intent scanned = new Intent().putExtra("content", "UMGroup5002@conference.y");
        Shadows.shadowOf(index).receiveResult(capture, android.app.Activity.RESULT_OK, scanned);
        JoinDiscussionActivity join = Robolectric.buildActivity(JoinDiscussionActivity.class,
                waitForStart(JoinDiscussionActivity.class, 20)).setup().get();
        TextView name = (TextView) join.findViewById(R.id.my_dis_name);
        for (int i = 0; i < 100 && !"市场讨论组".equals(name.getText().toString()); i++) {
            tick();
        }
        assertEquals("市场讨论组", name.getText().toString());
        click(join.findViewById(R.id.my_add_discuss));
        for (int i = 0; i < 100 && !group.members.contains("1001"); i++) {
            tick();
        }
        assertTrue(group.members.contains("1001"));
        assertTrue(join.isFinishing());
    }

    /** Chooses a person in SelectContactActivity's organisation tab, opening the person's department. */
    static void pick(SelectContactActivity activity, String department, String name) throws Exception {
        click(activity.findViewById(R.id.ll_organization));
        ListView org = null;
        for (int i = 0; i < 100 && (org == null || rowWith(org, department) < 0); i++) {
            tick();
            org = find(ListView.class, activity.findViewById(R.id.viewpager), department);
        }
        assertNotNull(org);
        // The root departments start marked expanded with no members loaded: the first tap folds, the second opens.
        click(row(org, department));
        click(row(org, department));
        for (int i = 0; i < 100 && rowWith(org, name) < 0; i++) {
            tick();
        }
        click(row(org, name));
    }

    /** The list's row showing text, as the adapter makes it (its click listener is the row's own). */
    static View row(ListView list, String text) {
        int i = rowWith(list, text);
        assertTrue(text + " is not listed: " + texts(list), i >= 0);
        return list.getAdapter().getView(i, null, list);
    }

    static <T extends View> T find(Class<T> type, View view, String text) {
        if (type.isInstance(view) && texts(view).contains(text)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(type, ((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
