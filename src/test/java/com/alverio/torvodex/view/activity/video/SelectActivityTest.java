package com.alverio.torvodex.view.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.torvodex.umtv.simplexmpp.protocol.bean.SelectContactBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.StubServer;

/**
 * Starting a video meeting from the message list: user 1001 logs in, opens the option menu of
 * MsgFragment, taps video call, chooses 1002 in SelectActivity, confirms, and starts the meeting in
 * ConfirmActivity; the meeting screen is opened with 1002 among the chosen members.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    private static StubServer server;
    /** The settings' fixed ports are shared with the other tests that use them; test forks take turns. */
    private static java.nio.channels.FileLock ports;

    @BeforeClass
    public static void startServer() throws Exception {
        ports = java.nio.channels.FileChannel.open(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "stub-server-ports.lock"),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock();
        server = new StubServer(StubServer.settings("stubs/server/server.properties"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        ports.channel().close();
    }

    @Test
    public void meetingStartsWithTheContactChosenFromTheMessageList() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent index = waitForStart(IndexActivity.class, 200);

        IndexActivity indexActivity = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
        tick();
        Fragment msg = indexActivity.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(option);
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_video_call));
        Intent select = waitForStart(SelectActivity.class, 20);

        SelectActivity selectActivity = Robolectric.buildActivity(SelectActivity.class, select).setup().get();
        // The organisation tab: the stand-in server's org 10 has 1002 (李四) in 市场部. The root departments
        // start marked expanded with no members loaded, so the first tap folds 市场部 and the second
        // loads and opens it.
        click(selectActivity.findViewById(R.id.tv_organization));
        ListView org = find(ListView.class, selectActivity.findViewById(R.id.fl_fragments));
        click(row(org, "市场部"));
        click(row(org, "市场部"));
        for (int i = 0; i < 100 && !texts(org).contains("李四"); i++) {
            tick();
        }
        click(row(org, "李四"));
        click(selectActivity.findViewById(R.id.btn_ok));
        Intent confirm = waitForStart(ConfirmActivity.class, 20);

        ConfirmActivity confirmActivity = Robolectric.buildActivity(ConfirmActivity.class, confirm).setup().get();
        ((EditText) confirmActivity.findViewById(R.id.ed_meeting_subject)).setText("weekly");
        click(confirmActivity.findViewById(R.id.btn_phone));
        Intent meeting = waitForStart(MeetingVideoModeActivity.class, 20);

        assertEquals("weekly", meeting.getStringExtra("subject"));
        ArrayList<SelectContactBean> members = (ArrayList<SelectContactBean>) meeting.getSerializableExtra("selectMembers");
        boolean chosen = false;
        for (SelectContactBean member : members) {
            chosen |= member.getPersonInfo() != null && "1002@y".equals(member.getPersonInfo().getJid());
        }
        assertTrue(chosen);
    }

    private static <T extends View> T find(Class<T> type, View view) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(type, ((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list's row showing text, as the adapter makes it (its click listener is the row's own). */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    private static String texts(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                all.append(texts(list.getAdapter().getView(i, null, list)));
            }
            return all.toString();
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps a view as a user does: taps closer than the app's double-click guard (500 ms) are dropped. */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(600);
        assertTrue(view.performClick());
        tick();
    }

    private static Intent waitForStart(Class<?> activity, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            tick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(activity.getName() + " was not started");
    }

    /** Replies come on the connections' threads; the main looper runs what they post. */
    private static void tick() throws InterruptedException {
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
