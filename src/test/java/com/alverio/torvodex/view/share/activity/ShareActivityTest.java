/*
 * Robolectric tests for sharing, run against the stub server, with a logout after each test so
 * every test logs in fresh. sentToGroup feeds an ACTION_SEND intent to ShareActivity and walks the
 * screens it starts: the share chooser, the group list, the confirm dialog and the chat. It then
 * polls the server's stored history for a group message containing the expected text. The search
 * test types two keys in the friend search and asks the server for its next page after each.
 */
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
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.ChatActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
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

    @After
    public void logout() throws Exception {
        // Login state would otherwise carry into the next test's Steps.login.
        Steps.logout();
    }

    @Test
    public void aSharedLinkIsSentToTheChosenGroup() throws Exception {
        Steps.login("13800000001");
        // The temp file's path goes into the "file" extra of the link share.
        File pic = File.createTempFile("shared", ".png");
        Files.write(pic.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "周报 http://127.0.0.1/report").putExtra(Intent.EXTRA_TITLE, "周报")
                .putExtra("file", pic.getPath());
        assertTrue(sentToGroup(send, "周报"));
        // A picture shared next is uploaded first too: the group gets its file-server address, not this phone's path.
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pic));
        // This reuses the same file as a stream share; the stored message must carry the upload
        // address, not the local path.
        assertTrue(sentToGroup(image, "download?fileId="));
    }

    @Test
    public void aSharedLinkWithoutAPictureKeepsItsTitle() throws Exception {
        Steps.login("13800000001");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "本周总结 http://127.0.0.1/report").putExtra(Intent.EXTRA_TITLE, "项目周报");
        // The expected text is the title extra, not the words before the link in EXTRA_TEXT.
        assertTrue(sentToGroup(send, "项目周报"));
    }

    /** In the share search, a new key's next server page is its first: 微信用户 (1010, known only to the server) shows for "13" after "1". */
    @Test
    public void aNewKeysServerPagesStartAtItsFirst() throws Exception {
        Steps.login("13800000001");
        com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp people = com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp
                .getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // 张三 is added only when the local search finds nothing, so a rerun on the same database
        // does not add a second copy.
        if (people.searchWithLimit("张三", 0).isEmpty()) {
            com.torvodex.umtv.simplexmpp.db.account.PersonInfo me = new com.torvodex.umtv.simplexmpp.db.account.PersonInfo();
            me.setJid("1001@y");
            me.setProfileId(1001);
            me.setName("张三");
            me.setMobile("13800000001");
            people.addPersonInfo(me);   // a person this phone knows
        }
        SearchShareFriendActivity search = Robolectric.buildActivity(SearchShareFriendActivity.class,
                new Intent().putExtra("type", 1).putExtra("type_file", 6)).setup().get();
        android.widget.EditText key = (android.widget.EditText) search.findViewById(R.id.et_search_content);
        ListView list = (ListView) search.findViewById(R.id.lv_search);
        // Each key first shows only local results; then the last row is clicked to load a server
        // page. 微信用户 showing for "13" as well means the page for the new key started at its first
        // page.
        for (String typed : new String[]{"1", "13"}) {
            key.setText(typed);
            tick();
            assertTrue(texts(list), texts(list).contains("张三") && !texts(list).contains("微信用户"));
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();   // 查看更多: the server's next page
            waitForText(list, "微信用户");
        }
    }

    /** Shares through the app's screens to 项目讨论组 and waits for the server to hold a group message with the text. */
    private static boolean sentToGroup(Intent send, String text) throws Exception {
        // ShareActivity is only set up, and the chooser it starts is rebuilt from the intent
        // waitForStart returns. The same is done for each later screen.
        Robolectric.buildActivity(ShareActivity.class, send).setup();
        ShareSendActivity choose = Robolectric.buildActivity(ShareSendActivity.class, waitForStart(ShareSendActivity.class, 20)).setup().get();
        click(choose.findViewById(R.id.tv_share_group));
        ShareGroupActivity groups = Robolectric.buildActivity(ShareGroupActivity.class, waitForStart(ShareGroupActivity.class, 20)).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lv_grouplist);
        waitForText(list, "项目讨论组");
        View row = row(list, "项目讨论组");
        click(row.findViewById(R.id.ll_group));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
        // The chat screen that the confirm starts is set up too before the history is polled.
        Robolectric.buildActivity(ChatActivity.class, waitForStart(ChatActivity.class, 20)).setup();
        boolean sent = false;
        // The history is polled for up to 100 ticks, scanned under server.store's lock so that it
        // does not race the server's writes. Any stored stanza addressed to a recipient starting
        // with "5001" and containing the text sets sent.
        for (int i = 0; i < 100 && !sent; i++) {
            tick();
            synchronized (server.store) {
                for (Store.Stored s : server.store.history) {
                    sent |= s.to.startsWith("5001") && s.stanza.toString().contains(text);
                }
            }
        }
        // This stays false if no match was stored within the 100 ticks.
        return sent;
    }
}
