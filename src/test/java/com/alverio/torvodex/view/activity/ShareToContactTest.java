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

    /**
     * Job 73: a group's QR card shared to 李四 (share → 联系人) makes his row in the message list, and his chat holds the card;
     * a picture shared from the service tab's page reaches him.
     */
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
        ChatActivity sent = sendToLisi();
        waitForText(sent.findViewById(R.id.activity_chat_list), "项目讨论组");
        // back on the main screen, whose message list reloads as it shows again
        main.restart().resume();
        int row = waitForRow(rows, "李四");
        assertTrue(texts(rows), texts(rows.getAdapter().getView(row, null, rows)).contains("项目讨论组"));

        // a picture the service tab's page shares (sharepage) goes to him from its downloaded copy, uploaded first
        java.util.concurrent.BlockingQueue<org.jivesoftware.smack.packet.Message> received = new java.util.concurrent.LinkedBlockingQueue<>();
        peer(received);
        click(index.findViewById(R.id.activity_main_service_layout));
        android.webkit.WebView page = find(android.webkit.WebView.class, index.getWindow().getDecorView());
        ((com.alverio.torvodex.view.fragment.CloudRoomJS) org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("cloudRoomJs")).sharepage(
                "{\"type\":1,\"picUrl\":\"http://127.0.0.1:" + server.httpPort + "/download?fileId=2&fileName=green.png&category=sys&type=avatar\"}");
        android.widget.PopupWindow popup = null;
        for (int i = 0; i < 100 && popup == null; i++) {
            tick();   // the picture downloads, then the share window opens
            popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        frame(index);
        tap(popup.getContentView().findViewById(R.id.recyclerview), "联系人", false);
        sent = sendToLisi();
        String got = "";   // after the card, kept for him while he was off
        for (org.jivesoftware.smack.packet.Message in; !got.contains("category=pri") && (in = next(received)) != null; ) {
            got += in.toXML();
        }
        assertTrue(got, got.contains("category=pri"));
        frame(sent);
        ListView list = (ListView) sent.findViewById(R.id.activity_chat_list);
        android.view.View state = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_item_right_send_state);
        assertTrue(state.getVisibility() != android.view.View.VISIBLE || state.getBackground() == null);   // no retry icon
    }

    /** 联系人 → 李四 → 发送 on the forward screen; the chat that opens. */
    private static ChatActivity sendToLisi() throws Exception {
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
        return Robolectric.buildActivity(ChatActivity.class, waitForStart(ChatActivity.class, 20)).setup().get();
    }
}
