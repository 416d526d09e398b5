package com.alverio.torvodex.view.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import stubserver.StubServer;

/** Jobs 63 and 75: user 1001 edits the profile's name, and opens the QR card from the profile. */
@RunWith(RobolectricTestRunner.class)
public class MsgUpdateActivityTest {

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
    public void aNewNameReachesTheServerAndTheQrCardShowsTheProfile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Robolectric.buildActivity(IndexActivity.class, waitForStart(IndexActivity.class, 200)).setup();
        tick();

        MsgUpdateActivity profile = Robolectric.buildActivity(MsgUpdateActivity.class).setup().get();
        assertEquals("张三", ((TextView) profile.findViewById(R.id.tv_msg_name)).getText().toString());
        click(profile.findViewById(R.id.ll_msg_name));
        Intent edit = waitForStart(EditInfoActivity.class, 20);
        Shadows.shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("content", "张小三"));
        for (int i = 0; i < 100 && !"张小三".equals(server.store.account("1001").name); i++) {
            tick();
        }
        assertEquals("张小三", server.store.account("1001").name);
        assertEquals("张小三", ((TextView) profile.findViewById(R.id.tv_msg_name)).getText().toString());

        click(profile.findViewById(R.id.rl_msg_qrcode));
        QrcodeActivity card = Robolectric.buildActivity(QrcodeActivity.class, waitForStart(QrcodeActivity.class, 20)).setup().get();
        tick();
        assertTrue(texts(card.getWindow().getDecorView()).contains("张小三"));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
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
