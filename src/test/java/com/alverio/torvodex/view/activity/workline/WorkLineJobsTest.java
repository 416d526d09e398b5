/*
 * Runs the work-circle screens end to end against the server that startServer brings up once for
 * the class. The server's store keeps a list of records for each kind (workline-moments,
 * -comments, -likes, -msgs). Assertions read those lists, and cases trim what they added in
 * finally blocks because later cases count them. Most cases log in, post through the editor via
 * post, then build each next screen by hand from the intent that waitForStart captured, ticking in
 * bounded loops until a row, record or toast appears. A second XMPP session for 1002 makes likes
 * and comments, drag sends synthetic touch gestures, top reads the first message id, and logout
 * runs after every case.
 */
package com.alverio.torvodex.view.activity.workline;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.view.activity.ChatSteps.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.ChatSteps;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.WorkLine;
import com.alverio.torvodex.util.PrefsUtil;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineCommentReleasePacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineLikePacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineListPacket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/** Jobs 48-51: 1001 posts, forwards, likes, comments and deletes work-circle posts, reads one person's posts and its work-circle messages. */
@RunWith(RobolectricTestRunner.class)
public class WorkLineJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void postForwardLikeCommentDeleteAndPersonList() throws Exception {
        login();
        // Job 48: MineFragment's option menu opens the editor without extras; the title's right button sends.
        WorklineEditOrSendActivity edit = Robolectric.buildActivity(WorklineEditOrSendActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.ed_workline_text_content)).setText("周报已交");
        // rightBtn sends the post; the editor then starts WorkLineActivity, and that intent is
        // kept to build the feed.
        click(edit.rightBtn);
        Intent feed = waitForStart(WorkLineActivity.class, 400);
        // records gives the server's live list: moments is never fetched again below, yet its size
        // grows to 2 and then 3 as later posts arrive.
        List<Map<String, String>> moments = server.store.records("workline-moments");
        assertEquals(1, moments.size());
        assertTrue(moments.get(0).get("content"), moments.get(0).get("content").contains("周报已交"));

        // Job 49: the feed fetches the post; its row's forward button opens the forward screen, which sends.
        WorkLineActivity feedActivity = Robolectric.buildActivity(WorkLineActivity.class, feed).setup().get();
        ListView list = (ListView) feedActivity.findViewById(R.id.worker_line_list);
        // Two waits: first for at least one data row, then for a row whose text is actually shown,
        // before that row's forward button is clicked.
        for (int i = 0; i < 100 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 1; i++) {
            tick();
        }
        for (int i = 0; i < 100 && Steps.shownRow(list, "周报已交") == null; i++) {
            tick();
        }
        click(Steps.row(list, "周报已交").findViewById(R.id.workline_item_forward));
        WorklineTransmitActivity forward = Robolectric.buildActivity(WorklineTransmitActivity.class,
                waitForStart(WorklineTransmitActivity.class, 20)).setup().get();
        ((EditText) forward.findViewById(R.id.ed_workline_text_content)).setText("转给大家");
        click(forward.rightBtn);
        waitForStart(WorkLineActivity.class, 400);
        assertEquals(2, moments.size());
        // The forward is the second record, and its transferId must equal the original post's
        // momentid.
        assertEquals(moments.get(0).get("momentid"), moments.get(1).get("transferId"));

        // Job 50: a feed row opens the detail (newest first: the forward); like, comment, then delete it.
        org.robolectric.android.controller.ActivityController<WorkLineActivity> feedScreen = Robolectric.buildActivity(WorkLineActivity.class).setup();
        // A fresh feed built without extras is kept as a controller, so it can be paused while the
        // detail is open and resumed later to show the delete.
        list = (ListView) feedScreen.get().findViewById(R.id.worker_line_list);
        for (int i = 0; i < 100 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 2; i++) {
            tick();
        }
        // the forward reads as the forwarded post's text
        View forwarded = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The first data row is the forward, since newest comes first. Its subject shows the
        // forwarded post's words, not the forward's own text.
        assertEquals("周报已交", ((TextView) forwarded.findViewById(R.id.workline_item_forwoard_subject)).getText().toString());
        // Using the header count as the position clicks the first data row, which opens its
        // detail.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        feedScreen.pause();
        WorkLineDetailActivity detail = Robolectric.buildActivity(WorkLineDetailActivity.class,
                waitForStart(WorkLineDetailActivity.class, 20)).setup().get();
        // One tick lets the detail load before the like and the comment are sent.
        tick();
        click(detail.findViewById(R.id.tv_workline_like_num));
        ((EditText) detail.findViewById(R.id.et_workline_comment)).setText("收到");
        click(detail.findViewById(R.id.bt_workline_send));
        List<Map<String, String>> likes = server.store.records("workline-likes");
        List<Map<String, String>> comments = server.store.records("workline-comments");
        // likes and comments are live server lists; the loop ticks until each has a record.
        for (int i = 0; i < 100 && (likes.isEmpty() || comments.isEmpty()); i++) {
            tick();
        }
        // The like must land on moments.get(1), the forward the detail was opened for.
        assertEquals(moments.get(1).get("momentid"), likes.get(0).get("momentid"));
        assertEquals("收到", comments.get(0).get("content"));
        // Job 49 from the detail: its forward button opens the forward screen, which sends
        click(detail.findViewById(R.id.tx_workline_forword));
        // The forward screen is sent with the text it opened with, which adds a third moment
        // record.
        click(Robolectric.buildActivity(WorklineTransmitActivity.class, waitForStart(WorklineTransmitActivity.class, 20)).setup().get().rightBtn);
        waitForStart(WorkLineActivity.class, 400);
        assertEquals(3, moments.size());
        // The delete asks for confirmation in a dialog, and its sure button sends it. The server
        // then sets deleted to 1 on the record rather than removing it, so indexes into moments
        // stay valid.
        click(detail.findViewById(R.id.iv_workline_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
        for (int i = 0; i < 100 && !"1".equals(moments.get(1).get("deleted")); i++) {
            tick();
        }
        assertEquals("1", moments.get(1).get("deleted"));
        // The toast is waited for separately, since the server record can change before the app
        // shows its answer.
        for (int i = 0; i < 100 && !"删除成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            tick();
        }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // back on the feed, the deleted post leaves it and the detail's forward shows, newest first
        feedScreen.resume();
        // Resuming the paused feed makes it show the change. The loop waits until the first data
        // row is the third record, the forward made from the detail.
        for (int i = 0; i < 100 && !moments.get(2).get("momentid").equals(((WorkLine) list.getAdapter().getItem(list.getHeaderViewsCount())).getCircleId()); i++) {
            tick();
        }
        // Two rows: the original post and the newest forward; the deleted forward is gone.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(moments.get(2).get("momentid"), ((WorkLine) list.getAdapter().getItem(list.getHeaderViewsCount())).getCircleId());

        // Job 51: a colleague's page (DetailsActivity's work-circle entry) lists that person's posts from the server.
        Map<String, String> other = new java.util.LinkedHashMap<String, String>(moments.get(0));
        // The colleague's post is a copy of 1001's first record with a new id, 1002 as publisher
        // and other words in its content. It is added straight to the server's list rather than
        // sent.
        other.put("momentid", server.store.newId());
        other.put("publicjid", "1002@y");
        other.put("content", moments.get(0).get("content").replace("周报已交", "李四的日报"));
        moments.add(other);
        PersonInfo lisi = new PersonInfo();
        lisi.setJid("1002@y");
        lisi.setName("李四");
        // The page gets both extras, the jid and the PersonInfo.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WorkLinePersonActivity.class);
        page.putExtra("jid", lisi.getJid());
        page.putExtra("personInfo", lisi);
        WorkLinePersonActivity person = Robolectric.buildActivity(WorkLinePersonActivity.class, page).setup().get();
        ListView posts = (ListView) person.findViewById(R.id.worker_line_list);
        for (int i = 0; i < 100 && posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount() < 1; i++) {
            tick();
        }
        // Only 1002's single post may show, though the server also holds 1001's posts.
        assertEquals(1, posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount());
        assertEquals("李四的日报", ((WorkLine) posts.getAdapter().getItem(posts.getHeaderViewsCount())).getWords());

        // 我的工作圈: my two posts left, each listed once
        page.putExtra("jid", "1001@y").putExtra("personInfo", com.alverio.torvodex.MainApplication.currentPerson);
        // putExtra replaced both extras on the reused intent, so this page is 1001's own.
        WorkLinePersonActivity myPage = Robolectric.buildActivity(WorkLinePersonActivity.class, page).setup().get();
        ListView mine = (ListView) myPage.findViewById(R.id.worker_line_list);
        // The no-more-data footer becoming visible means the last page was read. Waiting for it
        // rather than for a row count lets both the refresh and the following page finish.
        for (int i = 0; i < 200 && myPage.findViewById(R.id.ll_bottom_nomoredata).getVisibility() != View.VISIBLE; i++) {  // its refresh, then the next page
            tick();
        }
        // Two rows: the original and the forward made from the detail. The deleted forward is not
        // listed, and no post appears twice.
        assertEquals(2, mine.getAdapter().getCount() - mine.getHeaderViewsCount() - mine.getFooterViewsCount());

        // Job 51, my work-circle messages: 1002 likes 1001's post; WorkMessageActivity lists the like and marks it read.
        UXMPPTCPConnection colleague = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1").setPort(server.xmppPort).setSendPresence(false).build());
        try {
            colleague.connect();
            colleague.login("13800000002", "123456", "android", XmppManager.LoginType.phone_password.getVaule());
            // A like from 1002 on 1001's first post, sent to the workline.y service.
            // nextResultOrThrow blocks until the server answers, or throws.
            WorkLineLikePacket like = new WorkLineLikePacket("publike", new WorkLineLikePacket.Item(moments.get(0).get("momentid"), "1002@y", "publike"));
            like.setTo("workline.y");
            colleague.createPacketCollectorAndSend(like).nextResultOrThrow();
            // each push carries the unread count, and the app applies pushes on a pool: the comment comes once the like's count is kept
            for (int i = 0; i < 100 && PrefsUtil.getInt(RuntimeEnvironment.getApplication(), "jkey_workline_msg_unread", 0, "star_prefsname") < 1; i++) {
                tick();
            }
            colleague.createPacketCollectorAndSend(new WorkLineCommentReleasePacket("workline.y", moments.get(0).get("momentid"), "1001@y", "好", null)).nextResultOrThrow();
            // 1001's post went to the editor's default audience, which holds its colleague 1002.
            WorkLineListPacket feed2 = (WorkLineListPacket) colleague.createPacketCollectorAndSend(new WorkLineListPacket(
                    colleague.getUser(), "workline.y", "queryrecmsg", new WorkLineListPacket.Item("refresh", "", ""))).nextResultOrThrow();
            // feed2 is 1002's refresh of the posts it received; seen becomes true if any changed
            // item is 1001's first post.
            boolean seen = false;
            for (WorkLine post : feed2.getResponse().getChangeDatas()) {
                seen |= moments.get(0).get("momentid").equals(post.getCircleId());
            }
            assertTrue(seen);
        } finally {
            colleague.disconnect();
        }
        // The server tells 1001's session of the unread message; the app keeps the count the Mine tab's badge shows.
        for (int i = 0; i < 100 && PrefsUtil.getInt(RuntimeEnvironment.getApplication(), "jkey_workline_msg_unread", 0, "star_prefsname") < 2; i++) {
            tick();
        }
        assertEquals(2, PrefsUtil.getInt(RuntimeEnvironment.getApplication(), "jkey_workline_msg_unread", 0, "star_prefsname"));
        WorkMessageActivity messages = Robolectric.buildActivity(WorkMessageActivity.class).setup().get();
        ListView msgs = (ListView) messages.findViewById(R.id.lv_workmessage);
        List<Map<String, String>> stored = server.store.records("workline-msgs");
        // The wait lasts until both rows show and the server's first message record reads 1. A
        // list that fills before the read mark is sent therefore does not end the wait early.
        for (int i = 0; i < 100 && (msgs.getAdapter().getCount() - msgs.getHeaderViewsCount() - msgs.getFooterViewsCount() < 2
                || !"1".equals(stored.get(0).get("read"))); i++) {
            tick();
        }
        assertEquals(2, msgs.getAdapter().getCount() - msgs.getHeaderViewsCount() - msgs.getFooterViewsCount());
        assertEquals("1", stored.get(0).get("read"));
    }

    /** Job 50 from a message: a post that is not stored on this phone opens from the server and takes a comment. */
    @Test
    public void aPostNotStoredHereOpensAndTakesAComment() throws Exception {
        login();
        // post gives the server's record for the new post, the last one in workline-moments.
        Map<String, String> moment = post("月报已交");
        String momentid = moment.get("momentid");
        List<Map<String, String>> comments = server.store.records("workline-comments");
        try {
            com.torvodex.umtv.simplexmpp.db.impl.WorkLineDaoImp posts = com.torvodex.umtv.simplexmpp.db.impl.WorkLineDaoImp.getInstance(RuntimeEnvironment.getApplication());
            // The post is removed from the phone's store, so the detail has to fetch it from the
            // server by its id.
            posts.delWorkLine(momentid);
            WorkLineDetailActivity detail = Robolectric.buildActivity(WorkLineDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), WorkLineDetailActivity.class)
                            .putExtra(WorkLineDetailActivity.WORKlINE_CIRCLEID, momentid)).setup().get();
            // The wait ends once the fetched post is back in the phone's store; the extra tick
            // lets the detail show it before the comment is typed.
            for (int i = 0; i < 100 && posts.getWorkLineById(momentid) == null; i++) {
                tick();
            }
            tick();
            ((EditText) detail.findViewById(R.id.et_workline_comment)).setText("已阅");
            click(detail.findViewById(R.id.bt_workline_send));
            for (int i = 0; i < 100 && !"评论成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
                tick();
            }
            assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
            // The newest comment record on the server must carry the typed words.
            assertEquals("已阅", comments.get(comments.size() - 1).get("content"));
        } finally {
            // the other cases count the posts and comments on the shared server
            server.store.records("workline-moments").remove(moment);
            // Walking backwards keeps the indexes not yet visited valid while matching records are
            // removed.
            for (int i = comments.size() - 1; i >= 0; i--) {
                if (momentid.equals(comments.get(i).get("momentid"))) {
                    comments.remove(i);
                }
            }
        }
    }

    /** Job 51 refreshed: with the messages open, a colleague comments; a pull down shows the comment on top. */
    @Test
    public void aPullDownShowsTheNewestMessageOnTop() throws Exception {
        login();
        Map<String, String> moment = post("日报已交");
        String momentid = moment.get("momentid");
        List<Map<String, String>> stored = server.store.records("workline-msgs");
        // The queue passed to peer is not read in this case.
        UXMPPTCPConnection colleague = ChatSteps.peer("13800000002", "android", new LinkedBlockingQueue<Message>());
        try {
            WorkLineLikePacket like = new WorkLineLikePacket("publike", new WorkLineLikePacket.Item(momentid, "1002@y", "publike"));
            like.setTo("workline.y");
            colleague.createPacketCollectorAndSend(like).nextResultOrThrow();
            for (int i = 0; i < 100 && PrefsUtil.getInt(RuntimeEnvironment.getApplication(), "jkey_workline_msg_unread", 0, "star_prefsname") < 1; i++) {
                tick();
            }
            WorkMessageActivity messages = Robolectric.buildActivity(WorkMessageActivity.class).setup().get();
            ListView msgs = (ListView) messages.findViewById(R.id.lv_workmessage);
            // The newest message record on the server comes from the like, and the list must show
            // it first before the comment is sent.
            for (int i = 0; i < 100 && !stored.get(stored.size() - 1).get("id").equals(top(msgs)); i++) {
                tick();
            }
            assertEquals(stored.get(stored.size() - 1).get("id"), top(msgs));

            colleague.createPacketCollectorAndSend(new WorkLineCommentReleasePacket("workline.y", momentid, "1001@y", "收到", null)).nextResultOrThrow();
            // The comment's message is taken as the last record once the send has returned its
            // result.
            String comment = stored.get(stored.size() - 1).get("id");
            for (int i = 0; i < 20; i++) {  // the unread push
                tick();
            }
            // a finger drawn down the list, slowly, from its top
            drag(msgs, true);
            // After the pull down, up to 200 ticks for the comment's id to reach the first row.
            for (int i = 0; i < 200 && !comment.equals(top(msgs)); i++) {
                tick();
            }
            assertEquals(comment, top(msgs));
        } finally {
            colleague.disconnect();
            // the other cases count the posts and messages on the shared server
            server.store.records("workline-moments").remove(moment);
            for (String kind : new String[]{"workline-comments", "workline-likes", "workline-msgs"}) {
                List<Map<String, String>> records = server.store.records(kind);
                for (int i = records.size() - 1; i >= 0; i--) {
                    // Records are matched on either momentid or momentId, since both spellings of
                    // the key are checked.
                    if (momentid.equals(records.get(i).get("momentid")) || momentid.equals(records.get(i).get("momentId"))) {
                        records.remove(i);
                    }
                }
            }
        }
    }

    /** Job 51 for someone this phone keeps no profile of (小明, outside the organisation): the page asks the server and names him. */
    @Test
    public void aPersonNotStoredHereIsNamedFromTheServer() throws Exception {
        login();
        // 1004@y is opened with the jid alone and no PersonInfo, so the title has to come from the
        // server.
        WorkLinePersonActivity page = Robolectric.buildActivity(WorkLinePersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkLinePersonActivity.class).putExtra("jid", "1004@y")).setup().get();
        ListView posts = (ListView) page.findViewById(R.id.worker_line_list);
        for (int i = 0; i < 100 && !"小明".equals(page.titleText.getText().toString()); i++) {
            tick();
        }
        assertEquals("小明", page.titleText.getText().toString());
        // The list's texts must begin with the name followed by the | separator, so the name heads
        // the list as well as the title.
        assertTrue(Steps.texts(posts), Steps.texts(posts).startsWith("小明|"));
    }

    /** Job 51 from this phone's store (nothing unread): a message missing there breaks the chain, and the messages still show. */
    @Test
    public void storedMessagesWithAGapStillShow() throws Exception {
        login();
        Map<String, String> moment = post("季报已交");
        String momentid = moment.get("momentid");
        UXMPPTCPConnection colleague = ChatSteps.peer("13800000002", "android", new LinkedBlockingQueue<Message>());
        try {
            // Three comments from 1002 on the new post make three messages; the loop after it
            // waits for the unread count to reach 3.
            for (String words : new String[]{"一", "二", "三"}) {
                colleague.createPacketCollectorAndSend(new WorkLineCommentReleasePacket("workline.y", momentid, "1001@y", words, null)).nextResultOrThrow();
            }
            for (int i = 0; i < 100 && PrefsUtil.getInt(RuntimeEnvironment.getApplication(), "jkey_workline_msg_unread", 0, "star_prefsname") < 3; i++) {
                tick();
            }
            // A first visit puts the three messages on the phone. It is destroyed before the store
            // is changed, so only the second visit reads the altered chain.
            org.robolectric.android.controller.ActivityController<WorkMessageActivity> first = Robolectric.buildActivity(WorkMessageActivity.class).setup();
            ListView msgs = (ListView) first.get().findViewById(R.id.lv_workmessage);
            for (int i = 0; i < 100 && msgs.getAdapter().getCount() - msgs.getHeaderViewsCount() - msgs.getFooterViewsCount() < 3; i++) {
                tick();
            }
            first.pause().stop().destroy();
            // this phone lost the newest but one, and the Mine tab has read that nothing is unread
            com.torvodex.umtv.simplexmpp.db.impl.CircleMessageDaoImp stored = com.torvodex.umtv.simplexmpp.db.impl.CircleMessageDaoImp.getInstance(RuntimeEnvironment.getApplication());
            // subList(1, 2) is exactly the second entry of that result, so one message is taken
            // out of the middle of the chain.
            stored.deleteAll(stored.searchWithLimitByMsgTime(0).subList(1, 2));
            // Setting the count to 0 puts the next visit in the nothing-unread case.
            PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "jkey_workline_msg_unread", 0, "star_prefsname");
            WorkMessageActivity messages = Robolectric.buildActivity(WorkMessageActivity.class).setup().get();
            msgs = (ListView) messages.findViewById(R.id.lv_workmessage);
            for (int i = 0; i < 100 && msgs.getAdapter().getCount() - msgs.getHeaderViewsCount() - msgs.getFooterViewsCount() < 3; i++) {
                tick();
            }
            // At least three rows are required, even though the phone's store now holds one
            // message fewer than after the first visit.
            assertTrue(msgs.getAdapter().getCount() - msgs.getHeaderViewsCount() - msgs.getFooterViewsCount() >= 3);
        } finally {
            colleague.disconnect();
            // the other cases count the posts and messages on the shared server
            server.store.records("workline-moments").remove(moment);
            for (String kind : new String[]{"workline-comments", "workline-msgs"}) {
                List<Map<String, String>> records = server.store.records(kind);
                for (int i = records.size() - 1; i >= 0; i--) {
                    if (momentid.equals(records.get(i).get("momentid")) || momentid.equals(records.get(i).get("momentId"))) {
                        records.remove(i);
                    }
                }
            }
        }
    }

    /** Job 51 scrolled to its end while the network is gone: the next page fails, and with the network back the next scroll loads it. */
    @Test
    public void aPageThatFailedLoadsOnTheNextScroll() throws Exception {
        // Steps.login here rather than ChatSteps.login, so the main screen is open.
        Steps.login("13800000001");  // the main screen open: the network coming back logs in again
        Map<String, String> moment = post("周报");
        List<Map<String, String>> moments = server.store.records("workline-moments");
        List<Map<String, String>> lisis = new java.util.ArrayList<Map<String, String>>();
        java.net.ProxySelector network = null;
        try {
            // Ten copies of the new post, each with a fresh id and 1002 as publisher, go straight
            // into the server's list: enough rows to need scrolling.
            for (int i = 1; i <= 10; i++) {  // 李四's ten posts: more than a screen
                Map<String, String> other = new java.util.LinkedHashMap<String, String>(moment);
                other.put("momentid", server.store.newId());
                other.put("publicjid", "1002@y");
                other.put("content", moment.get("content").replace("周报", "李四的第" + i + "条"));
                lisis.add(other);
            }
            moments.addAll(lisis);
            PersonInfo lisi = new PersonInfo();
            lisi.setJid("1002@y");
            lisi.setName("李四");
            WorkLinePersonActivity page = Robolectric.buildActivity(WorkLinePersonActivity.class, new Intent(RuntimeEnvironment.getApplication(), WorkLinePersonActivity.class)
                    .putExtra("jid", "1002@y").putExtra("personInfo", lisi)).setup().get();
            ListView posts = (ListView) page.findViewById(R.id.worker_line_list);
            // All ten of 1002's posts must show before the network is cut.
            for (int i = 0; i < 100 && posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount() < 10; i++) {
                tick();
            }
            for (int i = 0; i < 40; i++) {  // the check a second after the refresh
                tick();
            }
            // networkLost returns the previous ProxySelector. Keeping it in network lets finally
            // restore it if the case fails before the restore below.
            network = Steps.networkLost();
            org.jivesoftware.smack.XMPPConnection connection = com.alverio.torvodex.protocol.origin.imp.GeneralManager.getInstance().getConnection();
            ((org.jivesoftware.smack.tcp.XMPPTCPConnection) connection).instantShutdown();
            // instantShutdown drops the XMPP session at once. Up to ten upward drags then scroll
            // toward the last row, asking for the next page while offline.
            for (int i = 0; i < 10 && posts.getLastVisiblePosition() < posts.getAdapter().getCount() - 1; i++) {
                drag(posts, false);
            }
            for (int i = 0; i < 20; i++) {
                tick();
            }
            // Restoring the selector and clearing network hands the restore over from finally. The
            // connectivity broadcast then prompts the app to log in again, and the loop waits for
            // that.
            java.net.ProxySelector.setDefault(network);
            network = null;
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            for (int i = 0; i < 200 && !(connection.isConnected() && connection.isAuthenticated()); i++) {
                tick();
            }
            // A pull down and then a drag up scroll back to the end, so the page that failed is
            // asked for again; the footer shows once it has loaded.
            drag(posts, true);
            drag(posts, false);
            for (int i = 0; i < 100 && page.findViewById(R.id.ll_bottom_nomoredata).getVisibility() != View.VISIBLE; i++) {
                tick();
            }
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_bottom_nomoredata).getVisibility());
        } finally {
            if (network != null) {
                java.net.ProxySelector.setDefault(network);
            }
            // the other cases count the posts on the shared server
            moments.remove(moment);
            // moment and its ten copies come off the shared list, eleven records in all.
            moments.removeAll(lisis);
        }
    }

    /** Job 51 with the network gone: a stored message from someone this phone keeps no profile of (小明) cannot be named, and the loading ends. */
    @Test
    public void aMessageWhoseSenderCannotBeFetchedEndsTheLoading() throws Exception {
        login();
        // 1004@y's profile is deleted from the phone and a message from that jid is stored with
        // the unread count at 1. The messages screen then has to look up that sender while every
        // connect is refused.
        com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp.getInstance(RuntimeEnvironment.getApplication()).deletePersonInfoByJid("1004@y");
        com.torvodex.umtv.simplexmpp.db.impl.CircleMessageDaoImp.getInstance(RuntimeEnvironment.getApplication()).updateWithCircleMsgId(java.util.Collections.singletonList(
                new com.torvodex.umtv.simplexmpp.db.account.CircleMessage(null, "1", "0", "1", "1", "1004@y", "1001@y", "1001@y", null, "好", "", "", 1, 1)));
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "jkey_workline_msg_unread", 1, "star_prefsname");
        java.net.ProxySelector network = Steps.networkLost();
        try {
            ((org.jivesoftware.smack.tcp.XMPPTCPConnection) com.alverio.torvodex.protocol.origin.imp.GeneralManager.getInstance().getConnection()).instantShutdown();
            WorkMessageActivity messages = Robolectric.buildActivity(WorkMessageActivity.class).setup().get();
            // The case passes once the progress dialog is gone within 100 ticks; the message
            // itself is not checked.
            for (int i = 0; i < 100 && messages.progressDialogIsShowing(); i++) {
                tick();
            }
            assertTrue(!messages.progressDialogIsShowing());
        } finally {
            java.net.ProxySelector.setDefault(network);
        }
    }

    /** Job 51 with a stored message that names no next one: the page cannot be read, and the loading ends. */
    @Test
    public void aStoredMessageWithoutANextIdEndsTheLoading() throws Exception {
        login();
        // The network stays up here; the stored message differs from the previous case's in one
        // constructor argument, left null.
        com.torvodex.umtv.simplexmpp.db.impl.CircleMessageDaoImp.getInstance(RuntimeEnvironment.getApplication()).updateWithCircleMsgId(java.util.Collections.singletonList(
                new com.torvodex.umtv.simplexmpp.db.account.CircleMessage(null, "1", null, "1", "1", "1002@y", "1001@y", "1001@y", null, "好", "", "", 1, 1)));
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "jkey_workline_msg_unread", 1, "star_prefsname");
        WorkMessageActivity messages = Robolectric.buildActivity(WorkMessageActivity.class).setup().get();
        for (int i = 0; i < 100 && messages.progressDialogIsShowing(); i++) {
            tick();
        }
        assertTrue(!messages.progressDialogIsShowing());
    }

    /** A finger drawn slowly up (with down: down) across the middle of the list, 80 % of its height. */
    private static void drag(View list, boolean down) throws InterruptedException {
        // Points come from the list's visible rectangle and are sent to the root view, so the
        // events reach the list through normal dispatch.
        android.graphics.Rect shown = new android.graphics.Rect();
        list.getGlobalVisibleRect(shown);
        View root = list.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        float x = shown.exactCenterX();
        // With down true, a list shown from 0 to 1000 gets DOWN at 100, then twenty MOVEs 40 apart
        // ending at 900 at 20 ms steps, then UP at 900 at 500 ms; with down false the same path
        // runs upward.
        float from = shown.top + shown.height() * (down ? 0.1f : 0.9f);
        float to = shown.top + shown.height() * (down ? 0.9f : 0.1f);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 20, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x, to, 0));
        // One tick lets the list act on the finished gesture.
        tick();
    }

    /** 张三 posts the words from the editor; the post as the server stored it. */
    private static Map<String, String> post(String words) throws Exception {
        // The editor is built without extras and sends with rightBtn. Once WorkLineActivity
        // starts, the last workline-moments record is taken as the new post, which relies on the
        // server appending.
        WorklineEditOrSendActivity edit = Robolectric.buildActivity(WorklineEditOrSendActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.ed_workline_text_content)).setText(words);
        click(edit.rightBtn);
        waitForStart(WorkLineActivity.class, 400);
        List<Map<String, String>> moments = server.store.records("workline-moments");
        return moments.get(moments.size() - 1);
    }

    /** The id of the first message the list shows. */
    private static String top(ListView msgs) {
        // Returns null when the list has no data rows, so a wait comparing an id with it keeps
        // going.
        if (msgs.getAdapter().getCount() - msgs.getHeaderViewsCount() - msgs.getFooterViewsCount() < 1) {
            return null;
        }
        // The first data row sits right after the headers; the message id of its WorklineMsgBean
        // is returned.
        return ((com.torvodex.umtv.simplexmpp.protocol.bean.WorklineMsgBean) msgs.getAdapter().getItem(msgs.getHeaderViewsCount())).getCircleMessage().getMessageId();
    }

    /** Job 48 with a picture: a shared picture of a QR code is uploaded and posted; the feed shows it, the viewer opens it and reads the code (job 76). */
    @Test
    public void aPostedPictureShowsInTheFeedAndItsCodeIsRead() throws Exception {
        login();
        WorklineEditOrSendActivity.ImageViewBean picture = new WorklineEditOrSendActivity.ImageViewBean();
        // The picture file comes from Steps.qrPicture and is passed to the editor as the shared
        // image list.
        picture.setLocUri(Steps.qrPicture("Profile1002").getPath());
        java.util.ArrayList<WorklineEditOrSendActivity.ImageViewBean> shared = new java.util.ArrayList<>();
        shared.add(picture);
        WorklineEditOrSendActivity edit = Robolectric.buildActivity(WorklineEditOrSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorklineEditOrSendActivity.class).putExtra("shareimgs", shared)).setup().get();
        // Up to 400 ticks for the upload to give the picture a url.
        for (int i = 0; i < 400 && picture.getUrl() == null; i++) {
            tick();
        }
        ((EditText) edit.findViewById(R.id.ed_workline_text_content)).setText("二维码");
        click(edit.rightBtn);
        WorkLineActivity feed = Robolectric.buildActivity(WorkLineActivity.class, waitForStart(WorkLineActivity.class, 400)).setup().get();
        ListView list = (ListView) feed.findViewById(R.id.worker_line_list);
        for (int i = 0; i < 100 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 1; i++) {
            tick();
        }
        WorkLine post = (WorkLine) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("二维码", post.getWords());
        // The post in the feed must carry the uploaded url as its first photo.
        assertEquals(picture.getUrl(), post.getPhotos().get(0).getUrl());
        for (int i = 0; i < 100 && Steps.shownRow(list, "二维码") == null; i++) {
            tick();
        }
        click(Steps.row(list, "二维码").findViewById(R.id.workline_item_photo));
        com.alverio.torvodex.view.activity.ImageScanActivity viewer = Robolectric.buildActivity(com.alverio.torvodex.view.activity.ImageScanActivity.class,
                waitForStart(com.alverio.torvodex.view.activity.ImageScanActivity.class, 20)).setup().get();
        // Reading the code from the opened viewer is checked by ImageScanActivityTest's helper.
        com.alverio.torvodex.view.activity.ImageScanActivityTest.longPressReads(viewer);
    }

    /** Job 48 with a picture from the album: checked, then sent from its preview with 原图 left unchecked, it is uploaded compressed. */
    @Test
    public void aPictureSentFromTheAlbumPreviewIsUploadedCompressed() throws Exception {
        login();
        // a photo as a camera takes one, over the 500 KB above which the app compresses
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A 4x4 PNG followed by 600 * 1024 = 614400 extra bytes makes a file over the 500 KB
            // size.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            out.write(new byte[600 * 1024]);
        }
        // A Pictures provider under the MediaStore authority and a mounted external storage let
        // the album list the photo.
        Robolectric.setupContentProvider(com.alverio.torvodex.start.Device.Pictures.class, android.provider.MediaStore.AUTHORITY);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.alverio.torvodex.view.activity.SelectImageActivity album = Robolectric.buildActivity(com.alverio.torvodex.view.activity.SelectImageActivity.class).setup().get();
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.app_img_grid);
        // Each round draws the decor view into a bitmap the size of the window, as a device does
        // each frame, then ticks, until the grid has a child.
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            View decor = album.getWindow().getDecorView();  // a device draws each frame
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            tick();
        }
        click(Steps.row(grid, "").findViewById(R.id.select_photo_list_check));
        click(album.findViewById(R.id.activity_select_preview_bt));
        com.alverio.torvodex.view.activity.SelectImageScanActivity preview = Robolectric.buildActivity(com.alverio.torvodex.view.activity.SelectImageScanActivity.class,
                waitForStart(com.alverio.torvodex.view.activity.SelectImageScanActivity.class, 20)).setup().get();
        // Finishing from the preview is expected to end the album with a result; the loop waits up
        // to 400 ticks for the album to finish.
        click(preview.findViewById(R.id.friends_photo_pager_finish));
        for (int i = 0; i < 400 && !album.isFinishing(); i++) {
            tick();
        }
        java.util.List<WorklineEditOrSendActivity.ImageViewBean> sent = (java.util.List<WorklineEditOrSendActivity.ImageViewBean>)
                org.robolectric.Shadows.shadowOf(album).getResultIntent().getBundleExtra("bundle").getSerializable("imageviewbeenlist");
        assertEquals(1, sent.size());
        // A .jpg path, unlike the .png that was written, marks the file that was sent as the
        // compressed one.
        assertTrue(sent.get(0).getLocUri(), sent.get(0).getLocUri().endsWith(".jpg"));
    }

    /** Job 48 with a photo: its preview's 完成 while the network is gone: the upload fails, the loading dialog goes and the failure is told. */
    @Test
    public void aPhotoWhoseUploadFailsIsToldAndFreesItsPreview() throws Exception {
        login();
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "camera.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.alverio.torvodex.view.activity.CameraSendActivity.class)
                .putExtra("image_data", new com.alverio.torvodex.entity.ImageBean(0, 0L, null, android.net.Uri.fromFile(photo), photo.getPath(), null, 1, true))
                .putExtra("image_type", "workline");
        com.alverio.torvodex.view.activity.CameraSendActivity preview = Robolectric.buildActivity(com.alverio.torvodex.view.activity.CameraSendActivity.class,
                Steps.delivered(intent)).setup().get();
        // the network lost: each connect the app makes is refused
        java.net.ProxySelector network = Steps.networkLost();
        try {
            // The send is clicked while connects are refused, then up to 100 ticks for the failure
            // toast.
            click(preview.findViewById(R.id.activity_camera_send_send));
            for (int i = 0; i < 100 && !ShadowToast.showedToast("上传失败"); i++) {
                tick();
            }
        } finally {
            // The selector is restored in finally so later cases have the network back even if the
            // wait throws.
            java.net.ProxySelector.setDefault(network);
        }
        assertTrue(ShadowToast.showedToast("上传失败"));
        // Either no dialog was shown or the latest one is closed: the loading dialog must not stay
        // up after the failure.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void logout() throws Exception {
        // Runs after every case, so each case's login starts from a logged-out app.
        Steps.logout();
    }
}
