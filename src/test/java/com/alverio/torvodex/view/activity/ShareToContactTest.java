package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alverio.torvodex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a card to a contact, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShareToContactTest extends ChatSteps {

    /** Job 73: a group's QR card shared to 李四 (share → 联系人) makes his row in the message list, and his chat holds the card. */
    @Test
    public void cardSharedToAContactIsListed() throws Exception {
        org.robolectric.android.controller.ActivityController<IndexActivity> main = Robolectric.buildActivity(IndexActivity.class, login()).setup();
        IndexActivity index = main.get();
        ListView rows = messageList(index);
        com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp members = com.torvodex.umtv.simplexmpp.db.impl.GroupMemberDaoImp
                .getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && members.getGroupInfo("1001@y", "5001@conference.y") == null; i++) {
            tick();   // the main screen syncs the user's groups
        }
        com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity group = new com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity();
        group.setConversationId("1001@y/5001@conference.y");
        group.setConversationType("groupchat");
        group.setJid("5001@conference.y");
        group.setName("项目讨论组");
        main.pause().stop();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new android.content.Intent(index, ChatActivity.class)
                .putExtra("type_chat", 0).putExtra("chat_data", group)).setup().get();
        click(chat.findViewById(R.id.common_title_right_btn));
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, waitForStart(GroupSettingActivity.class, 20)).setup().get();
        waitForText(settings.findViewById(R.id.activity_group_setting_name_text), "项目讨论组");   // loaded from the server
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            tick();
        }
        click(settings.findViewById(R.id.activity_group_setting_qrcode));
        QrcodeDiscussionActivity card = Robolectric.buildActivity(QrcodeDiscussionActivity.class, waitForStart(QrcodeDiscussionActivity.class, 20)).setup().get();
        click(card.findViewById(R.id.common_title_right_btn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1));   // 联系人
        ForwardSelectActivity select = Robolectric.buildActivity(ForwardSelectActivity.class, waitForStart(ForwardSelectActivity.class, 20)).setup().get();
        click(select.findViewById(R.id.ll_contact));
        for (int i = 0; i < 100 && shownRow(select.findViewById(R.id.viewpager), "李四") == null; i++) {
            frame(select);
        }
        tap(select.findViewById(R.id.viewpager), "李四", false);
        android.view.View send = ShadowDialog.getLatestDialog().findViewById(R.id.sure_button);
        for (int i = 0; i < 100 && untouchable(send) != null; i++) {
            tick();   // the dialog is laid out
        }
        click(send);   // 发送
        ChatActivity sent = Robolectric.buildActivity(ChatActivity.class, waitForStart(ChatActivity.class, 20)).setup().get();
        waitForText(sent.findViewById(R.id.activity_chat_list), "项目讨论组");
        // back on the main screen, whose message list reloads as it shows again
        main.restart().resume();
        int row = waitForRow(rows, "李四");
        assertTrue(texts(rows), texts(rows.getAdapter().getView(row, null, rows)).contains("项目讨论组"));
    }
}
