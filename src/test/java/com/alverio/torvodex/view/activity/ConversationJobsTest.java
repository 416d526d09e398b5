package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;

import org.jivesoftware.smack.packet.Message;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Conversation list and 1:1 chat against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)  // the relaunch leaves the session up (as a device would): it runs last
public class ConversationJobsTest extends ChatSteps {

    /**
     * Job 26: two messages from 李四 make a row in the message list, counted unread and notified;
     * tapping it opens the chat with him.
     * Job 27: text typed there reaches him, and a picture chosen in the album goes to him by its file
     * server url; his answer shows in the chat; a file he sends shows its name and opens and forwards.
     */
    /** A file message as the app builds one (FileMsg), already on the file server. */
    static Message file(String from, String to, String name, String url) {
        com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg body = new com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg();
        body.setFileName(name);
        body.setFileSize(2048);
        body.setFileUrl(url);
        body.setValidity(7);
        com.torvodex.umtv.simplexmpp.db.account.ChatMsg msg = com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory
                .messageToChatMsg(text(from, to, "").toXML().toString());
        msg.setType(3);
        msg.setMsgObject(body);
        return com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory.chatMsgToMessage(msg);
    }

    /** Sends the forward to 李四, the recent tab's row; the chat it opens. */
    private static ChatActivity forwardToLisi(Intent forward, BlockingQueue<Message> received) throws Exception {
        ForwardSelectActivity select = Robolectric.buildActivity(ForwardSelectActivity.class, forward).setup().get();
        ListView recent = null;
        for (int i = 0; i < 100 && (recent == null || shownRow(recent, "李四") == null); i++) {
            frame(select);
            recent = find(ListView.class, select.findViewById(R.id.viewpager), "李四");
        }
        tap(recent, "李四", false);
        frame(select);
        received.clear();
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
        return Robolectric.buildActivity(ChatActivity.class, waitForStart(ChatActivity.class, 20)).setup().get();
    }

    /** The body of the next message of that type the peer gets, as the app reads a message. */
    private static Object next(BlockingQueue<Message> received, int type) throws InterruptedException {
        for (Message in = next(received); in != null; in = next(received)) {
            com.torvodex.umtv.simplexmpp.db.account.ChatMsg msg = com.torvodex.umtv.simplexmpp.protocol.msg.packet.MessageFactory.messageToChatMsg(in.toXML().toString());
            if (msg != null && msg.getType() == type) {
                return com.alverio.torvodex.util.CommonUtils.parseChatMsgContent(msg);
            }
        }
        return null;
    }

    /** The shown picture in the view whose address holds text, or null. */
    private static android.view.View picture(android.view.View view, String text) {
        Object url = view.getTag(R.id.chatmsg_imgurl_tag);
        if (url != null && url.toString().contains(text) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = picture(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Job 26: opened again from the launcher while the session lives (its task removed: the main screen's onDestroy stops the notification service), the app starts the service again. */
    @Test
    public void openedAgainWithTheSessionAliveItStartsTheNotificationService() throws Exception {
        Robolectric.buildActivity(IndexActivity.class, login()).setup().pause().stop().destroy();
        MainApplication.getActivityList().clear();  // the finished login screen went with the task
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();
        org.robolectric.android.controller.ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForStart(IndexActivity.class, 100);
        welcome.pause().stop().destroy();  // it finished itself
        String started = "";
        for (Intent service = app.getNextStartedService(); service != null; service = app.getNextStartedService()) {
            started += service.getComponent().getShortClassName() + " ";
        }
        assertTrue(started, started.contains(".service.ChatNotificationManager"));
    }

    @Test
    public void incomingMessageIsListedAndItsChatSendsTextAndPictures() throws Exception {
        Intent index = login();
        // the notification service the app starts, as the system runs it
        Robolectric.buildService(com.alverio.torvodex.service.ChatNotificationManager.class).create();
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        UXMPPTCPConnection peer = peer(received);
        java.net.ProxySelector network = java.net.ProxySelector.getDefault();
        try {
            // while the user is away from the main screen, two messages come: they are notified
            // (the server's copies carry notify 1), and the list counts them unread
            org.robolectric.android.controller.ActivityController<IndexActivity> main = Robolectric.buildActivity(IndexActivity.class, index).setup().pause();
            peer.sendStanza(text("1002@y", "1001@y", "明天"));
            org.robolectric.shadows.ShadowNotificationManager notifications = Shadows.shadowOf((android.app.NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE));
            for (int i = 0; i < 100 && notifications.getAllNotifications().isEmpty(); i++) {
                tick();
            }
            assertFalse(notifications.getAllNotifications().isEmpty());
            // the second once the first is in (the app handles incoming messages on a pool, in no set order)
            peer.sendStanza(text("1002@y", "1001@y", "下午开会"));
            // back on the main screen (opened again from the notification's app)
            main.stop().destroy();
            ListView rows = messageList(Robolectric.buildActivity(IndexActivity.class, index).setup().get());
            int row = waitForRow(rows, "下午开会");
            String shown = texts(rows.getAdapter().getView(row, null, rows));
            assertTrue(shown, shown.contains("李四|") && shown.contains("|2|"));
            tap(rows, "下午开会", false);
            Intent opened = waitForStart(ChatActivity.class, 100);
            ChatEntity entity = (ChatEntity) opened.getSerializableExtra("chat_data");
            assertEquals("1002@y", entity.getJid());
            assertEquals("1001@y/1002@y", entity.getConversationId());

            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
            tick();
            received.clear();  // the server's delivery echo of 李四's own message
            ((EditText) chat.findViewById(R.id.activity_chat_input)).setText("明天见");
            frame(chat);
            click(chat.findViewById(R.id.activity_chat_send_btn));
            Message in = next(received);
            assertNotNull(in);
            assertTrue(in.getBody(), in.getBody().contains("明天见"));

            // the album (SelectImageActivity) lists the device's pictures (its media store and storage, as Device gives them): one is checked and sent
            java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pic.png");
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
            Robolectric.setupContentProvider(com.alverio.torvodex.start.Device.Pictures.class, android.provider.MediaStore.AUTHORITY);
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            frame(chat);
            click(chat.findViewById(R.id.activity_chat_more_btn));
            frame(chat);
            click(chat.findViewById(R.id.activity_chat_image_btn));
            Intent albumIntent = waitForStart(SelectImageActivity.class, 20);
            SelectImageActivity album = Robolectric.buildActivity(SelectImageActivity.class, albumIntent).setup().get();
            android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.app_img_grid);
            for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
                frame(album);
            }
            click(row(grid, "").findViewById(R.id.select_photo_list_check));
            click(album.findViewById(R.id.activity_select_photo_send));
            Shadows.shadowOf(chat).receiveResult(albumIntent, Shadows.shadowOf(album).getResultCode(), Shadows.shadowOf(album).getResultIntent());
            in = next(received);
            assertNotNull(in);
            assertTrue(in.getBody(), in.getBody().contains("http://127.0.0.1:" + server.httpPort + "/"));

            peer.sendStanza(text("1002@y", "1001@y", "好的"));
            ListView list = (ListView) chat.findViewById(R.id.activity_chat_list);
            for (int i = 0; i < 200 && !texts(list).contains("好的"); i++) {
                tick();
            }
            shown = texts(list);
            assertTrue(shown, shown.contains("明天见|") && shown.contains("好的|"));

            // Jobs 27, 40: a file from 李四 shows its name; a tap opens its file screen, a long press forwards it
            String address = "http://127.0.0.1:" + server.httpPort + "/download?fileId=1&fileName=方案.pdf";
            peer.sendStanza(file("1002@y", "1001@y", "方案.pdf", address));
            for (int i = 0; i < 200 && !texts(list).contains("方案.pdf"); i++) {
                tick();
            }
            android.view.View bubble = row(list, "方案.pdf").findViewById(R.id.chat_item_left_layout);
            frame(chat);
            click(bubble);
            Intent fileScreen = waitForStart(FileActivity.class, 20);
            assertEquals("im", fileScreen.getStringExtra("task_type"));
            assertTrue(bubble.performLongClick());
            frame(chat);
            android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            click((android.view.View) find(android.widget.TextView.class, menu.getWindow().getDecorView(), "转发|").getParent());
            Intent forward = waitForStart(ForwardSelectActivity.class, 20);
            assertEquals(5, forward.getIntExtra("type_file", 0));
            // forwarded back to 李四, the file keeps its address (its '&' in CDATA), and so does his picture
            ChatActivity again = forwardToLisi(forward, received);
            assertEquals(address, ((com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.FileMsg) next(received, 3)).getFileUrl());
            com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg pic = new com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg();
            com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg.Section section = new com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg.Section();
            section.setType(1);
            section.setContent("<![CDATA[" + address.replace("fileId=1", "fileId=x2") + "]]>");
            pic.addSection(section);
            peer.sendStanza(message("1002@y", "1001@y", 1, pic));
            android.view.View shown2 = null;
            for (int i = 0; i < 200 && shown2 == null; i++) {
                frame(again);
                shown2 = picture(again.findViewById(R.id.activity_chat_list), "fileId=x2");
            }
            assertTrue(shown2.performLongClick());
            frame(again);
            click((android.view.View) find(android.widget.TextView.class, org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "转发图片|").getParent());
            ChatActivity last = forwardToLisi(waitForStart(ForwardSelectActivity.class, 20), received);
            pic = (com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.TextPicAtMsg) next(received, 1);
            assertEquals(address.replace("fileId=1", "fileId=x2"), com.alverio.torvodex.util.CommonUtils.unwrapCData(pic.getSections().get(0).getContent()));

            // the network lost (each connect the app makes is refused, so it cannot log in again), a text fails: 80 s on its row shows the failed mark
            networkLost();
            ((org.jivesoftware.smack.tcp.XMPPTCPConnection) com.alverio.torvodex.protocol.origin.imp.GeneralManager.getInstance().getConnection()).instantShutdown();
            ((EditText) last.findViewById(R.id.activity_chat_input)).setText("断了");
            frame(last);
            click(last.findViewById(R.id.activity_chat_send_btn));
            frame(last);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(81));
            frame(last);
            android.view.View mark = row((ListView) last.findViewById(R.id.activity_chat_list), "断了").findViewById(R.id.chat_item_right_send_state);
            assertTrue(mark.isShown() && mark.getBackground() != null);
        } finally {
            java.net.ProxySelector.setDefault(network);
            peer.disconnect();
        }
    }
}
