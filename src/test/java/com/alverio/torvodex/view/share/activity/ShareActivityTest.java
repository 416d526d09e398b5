package com.alverio.torvodex.view.share.activity;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.row;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.texts;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.Steps.waitForText;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.ChatActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Job 72: a link another app shares is sent, as a rich-text message, to a group the user picks. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void aSharedLinkIsSentToTheChosenGroup() throws Exception {
        Steps.login("13800000001");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "周报 http://127.0.0.1/report").putExtra(Intent.EXTRA_TITLE, "周报")
                .putExtra("file", "/sdcard/report.png");
        Robolectric.buildActivity(ShareActivity.class, send).setup();
        ShareSendActivity choose = Robolectric.buildActivity(ShareSendActivity.class, waitForStart(ShareSendActivity.class, 20)).setup().get();
        click(choose.findViewById(R.id.tv_share_group));
        ShareGroupActivity groups = Robolectric.buildActivity(ShareGroupActivity.class, waitForStart(ShareGroupActivity.class, 20)).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lv_grouplist);
        waitForText(list, "项目讨论组");
        View row = row(list, "项目讨论组");
        click(row.findViewById(R.id.ll_group));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
        Robolectric.buildActivity(ChatActivity.class, waitForStart(ChatActivity.class, 20)).setup();
        boolean sent = false;
        for (int i = 0; i < 100 && !sent; i++) {
            tick();
            synchronized (server.store) {
                for (Store.Stored s : server.store.history) {
                    sent |= s.to.startsWith("5001") && s.stanza.toString().contains("周报");
                }
            }
        }
        assertTrue(sent);
    }
}
