package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;

/** The message list's counts that a login brings, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnreadAfterLoginTest extends ChatSteps {

    /** Job 26: first messages of colleagues who are no stored contacts, to the empty list, show their names; 张三 reads 李四's message and not 王五's, logs out and in: 李四's row has no count, 王五's reads 1. */
    @Test
    public void countsAfterALoginFollowWhatWasRead() throws Exception {
        ListView rows = messageList(Robolectric.buildActivity(IndexActivity.class, login()).setup().get());
        // 王五, 周九 and 吴十, no stored contacts, write at once to the empty list: each row takes its name from the server
        com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection wang = peer("13800000003", "android", new LinkedBlockingQueue<Message>()),
                zhou = peer("13800000008", "android", new LinkedBlockingQueue<Message>()), wu = peer("13800000009", "android", new LinkedBlockingQueue<Message>());
        wang.sendStanza(text("1003@y", "1001@y", "我是王五"));
        zhou.sendStanza(text("1008@y", "1001@y", "我是周九"));
        wu.sendStanza(text("1009@y", "1001@y", "我是吴十"));
        for (int i = 0; i < 100000 && texts(rows).split("我是").length < 4; i++) {   // the main thread runs on, as a device's does
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 100 && !(texts(rows).contains("王五|我是王五") && texts(rows).contains("周九|我是周九") && texts(rows).contains("吴十|我是吴十")); i++) {
            tick();
        }
        assertTrue(texts(rows), texts(rows).contains("王五|我是王五") && texts(rows).contains("周九|我是周九") && texts(rows).contains("吴十|我是吴十"));
        peer(new LinkedBlockingQueue<Message>()).sendStanza(text("1002@y", "1001@y", "我是李四"));
        assertFalse(shownTexts(rows), shownTexts(rows).contains("下拉刷新"));   // the pull's header stays hidden at rest
        tapRow(rows, waitForRow(rows, "我是李四"));
        Robolectric.buildActivity(ChatActivity.class, waitForStart(ChatActivity.class, 100)).setup().pause().stop().destroy();
        for (int i = 0; i < 100 && server.store.records("read-marks").size() < 2; i++) {
            tick();
        }
        logout();

        rows = messageList(Robolectric.buildActivity(IndexActivity.class, login()).setup().get());
        String wangwu = texts(rows.getAdapter().getView(waitForRow(rows, "我是王五"), null, rows));
        for (int i = 0; i < 100 && !wangwu.contains("|1|"); i++) {
            tick();
            wangwu = texts(rows.getAdapter().getView(rowWith(rows, "我是王五"), null, rows));
        }
        assertTrue(wangwu, wangwu.contains("|1|"));
        String lisi = texts(rows.getAdapter().getView(rowWith(rows, "我是李四"), null, rows));
        assertFalse(lisi, lisi.contains("|1|"));
    }
}
