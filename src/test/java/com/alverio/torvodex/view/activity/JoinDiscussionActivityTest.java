package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Joining a group by its code against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JoinDiscussionActivityTest extends ChatSteps {

    /**
     * Job 32: 张三 leaves his 市场讨论组 from its chat's settings (its title is the group's name; as its owner he
     * hands it to 李四 first), then the group's scanned code opens JoinDiscussionActivity, which shows the group and
     * joins it again.
     */
    @Test
    public void groupLeftIsJoinedAgainByItsCode() throws Exception {
        Store.Group group = group("5002", "市场讨论组", "1001");
        group.members.add("1002");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, login()).setup().get();
        // the main screen syncs the user's groups and their members
        GroupMemberDaoImp groupMembers = GroupMemberDaoImp.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && groupMembers.getGroupInfo("1001@y", "5002@conference.y") == null; i++) {
            tick();
        }
        // opened without its name, as a notification opens it
        ChatEntity entity = new ChatEntity();
        entity.setConversationId("1001@y/5002@conference.y");
        entity.setConversationType("groupchat");
        entity.setJid("5002@conference.y");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chat_data", entity)).setup().get();
        assertEquals("市场讨论组", ((TextView) chat.findViewById(R.id.common_title_middle_text)).getText().toString());
        click(chat.findViewById(R.id.common_title_right_btn));
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class,
                waitForStart(GroupSettingActivity.class, 20)).setup().get();
        // the screen loads the group's settings and members from the server under its loading dialog
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && loading != null && loading.isShowing(); i++) {
            tick();
        }
        tick();
        // 退出 sits below the first screenful: the finger scrolls to it
        android.view.View out = settings.findViewById(R.id.btn_out);
        for (int i = 0; i < 20 && untouchable(out) != null; i++) {
            out.requestRectangleOnScreen(new android.graphics.Rect(0, 0, out.getWidth(), out.getHeight()), true);
            frame(settings);
        }
        click(out);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
        for (int i = 0; i < 100 && group.members.contains("1001"); i++) {
            tick();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), !group.members.contains("1001"));
        assertEquals("1002", group.owner);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(index.findViewById(R.id.activity_main_msg_layout));  // the main screen opens on the service tab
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
        assertTrue(ShadowToast.getTextOfLatestToast(), group.members.contains("1001"));
        assertTrue(join.isFinishing());
    }
}
