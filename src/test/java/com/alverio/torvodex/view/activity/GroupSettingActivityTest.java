package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Managing a group against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest extends ChatSteps {

    /** Job 31: the owner opens the seeded group's settings from its chat, renames it, removes 王五 (whose phone, sending to the group, is refused and stays connected) and invites 赵六 and 钱七. */
    @Test
    public void ownerRenamesTheGroupRemovesAMemberAndInvitesTwo() throws Exception {
        Robolectric.buildActivity(IndexActivity.class, login()).setup();
        java.util.concurrent.BlockingQueue<org.jivesoftware.smack.packet.Message> toWangwu = new java.util.concurrent.LinkedBlockingQueue<>();
        org.jivesoftware.smack.XMPPConnection wangwu = peer("13800000003", "android", toWangwu);
        GroupSettingActivity settings = openSettings();
        click(settings.findViewById(R.id.rl_update_group_name));
        UpdateGroupNameActvity rename = Robolectric.buildActivity(UpdateGroupNameActvity.class,
                Steps.delivered(waitForStart(UpdateGroupNameActvity.class, 20))).setup().get();
        ((EditText) rename.findViewById(R.id.ed_update_group_name)).setText("项目周会");
        click(rename.findViewById(R.id.common_title_right_btn));
        for (int i = 0; i < 100 && !"项目周会".equals(server.store.groups.get("5001").name); i++) {
            tick();
        }
        assertEquals("项目周会", server.store.groups.get("5001").name);
        tick();
        // the open settings screen shows the new name (the renaming screen's group is a copy)
        assertEquals("项目周会", ((android.widget.TextView) settings.findViewById(R.id.activity_group_setting_name_text)).getText().toString());

        ListView members = remove(settings, "王五");
        for (int i = 0; i < 100 && (server.store.groups.get("5001").members.contains("1003") || texts(members).contains("王五")); i++) {
            tick();
        }
        assertTrue(!server.store.groups.get("5001").members.contains("1003"));
        assertTrue(texts(members), !texts(members).contains("王五"));
        // 王五's phone, removed, sends to the group: the server's refusal reaches it, and it stays connected
        wangwu.sendStanza(text("1003@y/android", "5001@conference.y", "我还在吗"));
        org.jivesoftware.smack.packet.Message in = next(toWangwu);
        while (in != null && in.getType() != org.jivesoftware.smack.packet.Message.Type.error) {
            in = next(toWangwu);  // the system's notice of the removal comes first
        }
        assertTrue(String.valueOf(in), in != null && wangwu.isConnected());

        // the server's push of each change reaches the user who made it too: his settings grid follows at once
        android.widget.GridView grid = (android.widget.GridView) settings.findViewById(R.id.gv_group_setting);
        for (int i = 0; i < 100 && texts(grid).contains("王五"); i++) {
            tick();
        }
        assertTrue(texts(grid), !texts(grid).contains("王五"));
        tap(grid, "添加", false);
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class,
                waitForStart(SelectContactActivity.class, 20)).setup().get();
        pick(select, "研发部", "赵六", "钱七");
        click(select.findViewById(R.id.btn_ok));
        for (int i = 0; i < 100 && !(texts(grid).contains("赵六") && texts(grid).contains("钱七")); i++) {
            tick();
        }
        assertTrue(texts(grid), texts(grid).contains("赵六") && texts(grid).contains("钱七"));
        // 李四, whom the server has told of since (his row stored again, a copy), goes from the grid and from 全部成员 too
        remove(settings, "李四");
        for (int i = 0; i < 100 && texts(grid).contains("李四"); i++) {
            tick();
        }
        assertTrue(texts(grid), !texts(grid).contains("李四"));
        click(settings.findViewById(R.id.ll_down_item));
        assertTrue(texts(grid), !texts(grid).contains("李四") && texts(grid).contains("钱七"));

        // the group's QR card, shared to the work circle, shows in the feed and opens the group's card
        click(settings.findViewById(R.id.activity_group_setting_qrcode));
        QrcodeDiscussionActivity card = Robolectric.buildActivity(QrcodeDiscussionActivity.class, waitForStart(QrcodeDiscussionActivity.class, 20)).setup().get();
        click(card.rightBtn);
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2));
        click(Robolectric.buildActivity(com.alverio.torvodex.view.activity.workline.WorklineTransmitActivity.class,
                waitForStart(com.alverio.torvodex.view.activity.workline.WorklineTransmitActivity.class, 20)).setup().get().rightBtn);
        com.alverio.torvodex.view.activity.workline.WorkLineActivity feed = Robolectric.buildActivity(com.alverio.torvodex.view.activity.workline.WorkLineActivity.class,
                waitForStart(com.alverio.torvodex.view.activity.workline.WorkLineActivity.class, 400)).setup().get();
        ListView posts = (ListView) feed.findViewById(R.id.worker_line_list);
        for (int i = 0; i < 100 && shownRow(posts, "项目周会") == null; i++) {
            tick();
        }
        click(row(posts, "项目周会").findViewById(R.id.ll_workline_item_share_richtext));
        Intent opened = waitForStart(QrcodeDiscussionActivity.class, 20);
        assertEquals("5001@conference.y", ((com.torvodex.umtv.simplexmpp.db.account.GroupInfo) opened.getSerializableExtra("groupInfo")).getJid());
    }

    /** The owner chooses the group's 3rd head: opening the picker again, after leaving the settings, shows it chosen. */
    @Test
    public void theSavedHeadShowsChosenWhenThePickerOpensAgain() throws Exception {
        Robolectric.buildActivity(IndexActivity.class, login()).setup();
        GroupSettingActivity settings = openSettings();
        click(settings.findViewById(R.id.rl_update_head));
        Intent pick = waitForStart(HeadSelectActivity.class, 20);
        HeadSelectActivity heads = Robolectric.buildActivity(HeadSelectActivity.class, Steps.delivered(pick)).setup().get();
        android.widget.GridView grid = (android.widget.GridView) heads.findViewById(R.id.gv_head_select);
        for (int i = 0; i < 100 && grid.getChildCount() < 3; i++) {
            tick();
        }
        click(grid.getChildAt(2));
        click(heads.findViewById(R.id.common_title_right_btn));
        org.robolectric.Shadows.shadowOf(settings).receiveResult(pick, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(heads).getResultIntent());
        for (int i = 0; i < 50; i++) {
            tick();
        }
        settings.finish();

        click(openSettings().findViewById(R.id.rl_update_head));
        heads = Robolectric.buildActivity(HeadSelectActivity.class, Steps.delivered(waitForStart(HeadSelectActivity.class, 20))).setup().get();
        grid = (android.widget.GridView) heads.findViewById(R.id.gv_head_select);
        for (int i = 0; i < 100 && grid.getChildCount() < 3; i++) {
            tick();
        }
        assertTrue(grid.getChildAt(2).findViewById(R.id.cb_head_select).isShown());
        assertTrue(!grid.getChildAt(0).findViewById(R.id.cb_head_select).isShown());
    }

    /** Jobs 30/31: the owner of a new named group opens 设置管理员 and searches 李四, then changes the key to 孙八: 孙八 is listed alone. */
    @Test
    public void theAdminSearchListsTheMemberOfTheChangedKey() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
        tick();
        click(index.findViewById(R.id.activity_main_msg_layout));
        click(index.getSupportFragmentManager().findFragmentByTag("msgFragment").getView().findViewById(R.id.common_title_right_btn));
        click(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_pop_window_option_create_multi_room));
        android.app.Dialog name = ((android.support.v4.app.DialogFragment) index.getSupportFragmentManager().findFragmentByTag("baseDialog")).getDialog();
        ((EditText) name.findViewById(R.id.et_multi_room_name)).setText("市场周会");
        click(name.findViewById(R.id.btn_next_step));
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, waitForStart(SelectContactActivity.class, 20)).setup().get();
        pick(select, "市场部", "李四", "孙八", "周九");
        click(select.findViewById(R.id.btn_ok));
        String room = ((ChatEntity) waitForStart(ChatActivity.class, 100).getSerializableExtra("chat_data")).getJid();
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class)
                .putExtra("groupInfo", com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp.getInstance(RuntimeEnvironment.getApplication()).getGroupInfoByJid(room))).setup().get();
        View owner = settings.findViewById(R.id.rl_setting_owner);
        for (int i = 0; i < 100 && untouchable(owner) != null; i++) {
            owner.requestRectangleOnScreen(new android.graphics.Rect(0, 0, owner.getWidth(), owner.getHeight()), true);
            frame(settings);
        }
        click(owner);
        AdminSetActivity admins = Robolectric.buildActivity(AdminSetActivity.class, Steps.delivered(waitForStart(AdminSetActivity.class, 20))).setup().get();
        ListView list = (ListView) admins.findViewById(R.id.listview);
        click(admins.findViewById(R.id.ll_search));
        EditText search = (EditText) admins.findViewById(R.id.edit_search);
        search.setText("李四");
        for (int i = 0; i < 100 && !(list.isShown() && !texts(list).contains("孙八")); i++) {
            tick();
        }
        search.setText("孙八");
        for (int i = 0; i < 100 && !(list.isShown() && texts(list).contains("孙八")); i++) {
            tick();
        }
        assertTrue(texts(list), list.isShown() && texts(list).contains("孙八") && !texts(list).contains("李四"));
    }

    /** 设置管理员: the admin 李四 unticked, 完成 fails with the network gone; back on it, 李四 ticked again and 完成: he stays admin, and the finished screen leaves no listener of its own on the connection. */
    @Test
    public void anAdminTickedAgainAfterAFailedDoneStaysAdmin() throws Exception {
        stubserver.Store.Group named = group("5003", "管理组", "1001");
        named.type = "2";
        named.members.add("1002");
        java.util.Map<String, String> config = new java.util.LinkedHashMap<>();
        for (String[] kv : new String[][] {{"roomId", "5003"}, {"avatar", ""}, {"invite", "1"}, {"privacy", "0"}, {"needaudit", "0"}, {"orgid", "-1"}, {"managers", "1002"}}) {
            config.put(kv[0], kv[1]);
        }
        server.store.records("group-config").add(config);
        Robolectric.buildActivity(IndexActivity.class, login()).setup();
        GroupMemberDaoImp groupMembers = GroupMemberDaoImp.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && groupMembers.getGroupInfo("1002@y", "5003@conference.y") == null; i++) {
            tick();
        }
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class)
                .putExtra("groupInfo", com.torvodex.umtv.simplexmpp.db.impl.GroupInfoDaoImp.getInstance(RuntimeEnvironment.getApplication()).getGroupInfoByJid("5003@conference.y"))).setup().get();
        View owner = settings.findViewById(R.id.rl_setting_owner);
        for (int i = 0; i < 100 && untouchable(owner) != null; i++) {
            owner.requestRectangleOnScreen(new android.graphics.Rect(0, 0, owner.getWidth(), owner.getHeight()), true);
            frame(settings);
        }
        click(owner);
        AdminSetActivity admins = Robolectric.buildActivity(AdminSetActivity.class, Steps.delivered(waitForStart(AdminSetActivity.class, 20))).setup().get();
        ListView list = (ListView) admins.findViewById(R.id.listview);
        tick();
        click(row(list, "李四").findViewById(R.id.ll_admin));
        org.jivesoftware.smack.XMPPConnection connection = com.alverio.torvodex.protocol.origin.imp.GeneralManager.getInstance().getConnection();
        // the network lost: each connect the app makes is refused
        java.net.ProxySelector network = Steps.networkLost();
        try {
            ((org.jivesoftware.smack.tcp.XMPPTCPConnection) connection).instantShutdown();
            click(admins.findViewById(R.id.common_title_right_btn));
            for (int i = 0; i < 100 && !org.robolectric.shadows.ShadowToast.showedToast("检查网络连接"); i++) {
                tick();
            }
        } finally {
            java.net.ProxySelector.setDefault(network);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 200 && !(connection.isConnected() && connection.isAuthenticated()); i++) {
            tick();
        }
        click(row(list, "李四").findViewById(R.id.ll_admin));
        click(admins.findViewById(R.id.common_title_right_btn));
        for (int i = 0; i < 100 && !admins.isFinishing(); i++) {
            tick();
        }
        assertTrue(admins.isFinishing());
        assertEquals("1002", config.get("managers"));
        // neither the failed 完成 nor the answered one leaves its reply listener on the connection
        java.lang.reflect.Field field = org.jivesoftware.smack.AbstractXMPPConnection.class.getDeclaredField("asyncRecvListeners");
        field.setAccessible(true);
        java.util.Map<?, ?> listeners = (java.util.Map<?, ?>) field.get(connection);
        synchronized (listeners) {
            for (Object listener : listeners.keySet()) {
                assertTrue(listener.getClass().getName(), !listener.getClass().getName().startsWith(AdminSetActivity.class.getName()));
            }
        }
    }

    /** 免打扰 turned on, the settings left and opened again: the switch shows it on, and a tap turns it off on the server. */
    @Test
    public void quietShowsOnWhenTheSettingsOpenAgainAndATapTurnsItOff() throws Exception {
        Robolectric.buildActivity(IndexActivity.class, login()).setup();
        GroupSettingActivity settings = openSettings();
        View quiet = settings.findViewById(R.id.ib_mine_new_msg);
        android.widget.ScrollView page = (android.widget.ScrollView) settings.findViewById(R.id.sv_scrollview);
        page.scrollTo(0, page.getChildAt(0).getHeight());  // the switch lies below the fold
        click(quiet);
        for (int i = 0; i < 100 && org.robolectric.Shadows.shadowOf(quiet.getBackground()).getCreatedFromResId() != R.drawable.mine_open; i++) {
            tick();
        }
        assertEquals("0", notice());
        settings.finish();

        settings = openSettings();
        quiet = settings.findViewById(R.id.ib_mine_new_msg);
        assertEquals(R.drawable.mine_open, org.robolectric.Shadows.shadowOf(quiet.getBackground()).getCreatedFromResId());
        page = (android.widget.ScrollView) settings.findViewById(R.id.sv_scrollview);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        click(quiet);
        for (int i = 0; i < 100 && org.robolectric.Shadows.shadowOf(quiet.getBackground()).getCreatedFromResId() != R.drawable.mine_close; i++) {
            tick();
        }
        assertEquals("1", notice());
    }

    /** The owner leaves the seeded group: ownership passes to another member, and the screen tells of success only. */
    @Test
    public void ownerLeavesTheGroupAndIsToldOfSuccessOnly() throws Exception {
        Robolectric.buildActivity(IndexActivity.class, login()).setup();
        GroupSettingActivity settings = openSettings();
        View out = settings.findViewById(R.id.btn_out);
        for (int i = 0; i < 20 && untouchable(out) != null; i++) {
            out.requestRectangleOnScreen(new android.graphics.Rect(0, 0, out.getWidth(), out.getHeight()), true);
            frame(settings);
        }
        click(out);
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
        for (int i = 0; i < 100 && !org.robolectric.shadows.ShadowToast.showedToast("退出成功！"); i++) {
            tick();
        }
        assertTrue(!server.store.groups.get("5001").members.contains("1001"));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("退出成功！"));
        assertTrue(!org.robolectric.shadows.ShadowToast.showedToast("退出失败！"));
    }

    /** 张三's notice setting of the seeded group as the server keeps it: 1 notify (none kept), 0 quiet. */
    private static String notice() {
        for (java.util.Map<String, String> r : server.store.records("group-notice")) {
            if ("5001".equals(r.get("roomId")) && "1001".equals(r.get("profileId"))) {
                return r.get("notice");
            }
        }
        return "1";
    }

    /** 删除成员, then the member's row slid open and its 删除 tapped: the delete screen's list. */
    private ListView remove(GroupSettingActivity settings, String name) throws Exception {
        click(settings.findViewById(R.id.activity_group_setting_delete));
        DeleteMemberActivity delete = Robolectric.buildActivity(DeleteMemberActivity.class,
                waitForStart(DeleteMemberActivity.class, 20)).setup().get();
        ListView members = (ListView) delete.findViewById(R.id.activity_delete_member_list);
        View member = row(members, name);
        click(member.findViewById(R.id.list_delete_member_delete_icon_layout));  // the row slides open its 删除
        click(member.findViewById(R.id.holder));
        return members;
    }

    /** The owner's settings of the seeded group, opened from its chat once the main screen has synced the group. */
    private GroupSettingActivity openSettings() throws Exception {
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
                Steps.delivered(waitForStart(GroupSettingActivity.class, 20))).setup().get();
        // the screen loads the group's settings and members from the server under its loading dialog
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && loading != null && loading.isShowing(); i++) {
            tick();
        }
        tick();
        return settings;
    }
}
