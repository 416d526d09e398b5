/*
 * Drives the chat notification service the way the app does for an arriving message. The helper
 * stores a current account, a visible conversation and one message, creates the service, then
 * broadcasts the list of added messages. It then polls the shadow notification manager and returns
 * the single notification posted. One test first turns sound off on the notice settings screen.
 * Another puts a message with notify 0 ahead of the real one in the same broadcast. tearDown
 * clears the static MainApplication.appContext that the helper sets, so the next test does not see
 * the previous test's application.
 */
package com.alverio.torvodex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.view.activity.NoticeSettingActivity;
import com.alverio.torvodex.util.BroadcastSender;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.db.impl.ChatInfoDaoImp;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job: a message that comes in shows a notification for its conversation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatNotificationManagerTest {

    @After
    public void tearDown() {
        MainApplication.appContext = null;
    }

    @Test
    public void anIncomingMessageIsNotified() throws Exception {
        Notification notification = notifyOneMessage();
        assertTrue(shadowOf(notification).getContentText().toString().contains("[语音]"));
    }

    /** Job 64: sound turned off in the notice settings leaves the next notification silent; vibration stays. */
    @Test
    public void theSoundSwitchSilencesTheNextNotification() throws Exception {
        NoticeSettingActivity settings = Robolectric.buildActivity(NoticeSettingActivity.class).setup().get();
        // One click on the voice button toggles the sound setting off from its starting state.
        settings.findViewById(R.id.ib_mine_voice).performClick();
        // a notification that sounded keeps the next ones quiet for 3 s
        for (int i = 0; i < 100 && !ChatNotificationManager.soundAllowed; i++) {
            // At most 100 waits of 100 ms, about 10 s, well past the 3 s quiet window, so the next
            // notification's sound is decided by the setting rather than by that window.
            Thread.sleep(100);
        }

        Notification notification = notifyOneMessage();
        // A null sound with the vibrate bit still set in defaults shows that only the sound was
        // dropped.
        assertNull(notification.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);
    }

    /** A message with notify 0 ahead of another in the same batch leaves the other one notified. */
    @Test
    public void aSilentMessageDoesNotStopTheNextOneInItsBatch() throws Exception {
        Notification notification = notifyOneMessage(true);
        assertTrue(shadowOf(notification).getContentText().toString().contains("[语音]"));
    }

    private static Notification notifyOneMessage() throws Exception {
        return notifyOneMessage(false);
    }

    /** As the app does for a message that comes in: stores it, then tells the service. */
    private static Notification notifyOneMessage(boolean silentFirst) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as MainApplication.onCreate does
        MainApplication.appContext = app;
        AccountInfo account = new AccountInfo();
        account.setUserName("13800000000");
        account.setProfileId("1001");
        // The account's jid is the first half of the conversation id below, pairing this user with
        // the sender "2002@y".
        account.setJid("1001@y");
        account.setIsCurrentAccount(true);
        AccountInfoDaoImpl.getInstance(app).setCurrentAccount(account);

        String conversationId = "1001@y/2002@y";
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setConversationId(conversationId);
        chatInfo.setIsDisplay(true);
        chatInfo.setUnreadCount(1);
        ChatInfoDaoImp.getInstance(app).addChatInfo(chatInfo);
        ChatMsg msg = new ChatMsg();
        msg.setPacketId("m1");
        msg.setConversationId(conversationId);
        msg.setFromUser("2002@y");
        msg.setMsgType("chat");
        msg.setType(2);
        // Notify 1 marks this message as one to notify; the silent message below uses 0.
        msg.setNotify(1);
        msg.setDate(new Date());
        ChatMsgDaoImp.getInstance(app).addChatMsg(msg);

        // The service is created after the message is stored and before the broadcast, so it
        // exists when the change is sent.
        Robolectric.buildService(ChatNotificationManager.class).create();
        List<ChatMsg> added = new ArrayList<>();
        if (silentFirst) {
            ChatMsg silent = new ChatMsg();
            silent.setPacketId("m0");
            silent.setConversationId("1001@y/3003@y");
            silent.setFromUser("3003@y");
            silent.setMsgType("chat");
            silent.setType(1);
            silent.setNotify(0);
            silent.setDate(new Date());
            // The silent message goes first in the list, so the real message is handled after it
            // within the same batch.
            added.add(silent);
        }
        added.add(msg);
        BroadcastSender.sendChatMsgChange(added, null, null, false, app);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        long end = System.currentTimeMillis() + 10000;
        // Waits at most 10 s, idling the main looper on each pass so posted work runs, and stops
        // as soon as one notification exists.
        while (notifications.size() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one notification also shows that the silent message added none of its own.
        assertEquals(1, notifications.size());
        return notifications.getAllNotifications().get(0);
    }
}
