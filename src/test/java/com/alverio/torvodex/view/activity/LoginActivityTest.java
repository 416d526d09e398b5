package com.alverio.torvodex.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The login job: LoginActivity against the stand-in server, started on the ports the app's
 * settings (assets/config/release.xml) name, before the app's Application connects.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static StubServer server;
    /** The settings' fixed ports are shared with the other test that uses them; test forks take turns. */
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
    public void seededPhoneAndPasswordOpenTheMainScreen() throws Exception {
        LoginActivity activity = login("13800000001", "123456");
        String started = null;
        for (int i = 0; i < 200 && !IndexActivity.class.getName().equals(started); i++) {
            tick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started = next.getComponent().getClassName();
            }
        }
        assertEquals(IndexActivity.class.getName(), started);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        login("13800000001", "654321");
        String shown = null;
        for (int i = 0; i < 200 && shown == null; i++) {
            tick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.content_text);
            shown = content == null ? null : content.getText().toString();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_wrong), shown);
    }

    private static LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_login_account)).setText(phone);
        ((EditText) activity.findViewById(R.id.ed_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /** The reply comes on the connection's thread; the main looper runs what it posts. */
    private static void tick() throws InterruptedException {
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
