package com.alverio.torvodex;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import stubserver.StubServer;

/** What a user does in the jobs' tests: the stand-in server on the settings' ports, log in, tap, wait. */
public class Steps {
    private static FileLock ports;
    public static StubServer server;

    protected Steps() {
    }

    /** The settings' fixed ports are shared with the other tests that use them; test forks take turns. */
    public static StubServer startServer() throws Exception {
        return startServer(settings());
    }

    public static StubServer startServer(java.util.Properties settings) throws Exception {
        if (ports == null) {
            ports = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "stub-server-ports.lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        }
        server = new StubServer(settings);
        return server;
    }

    public static java.util.Properties settings() throws java.io.IOException {
        return StubServer.settings("stubs/server/server.properties");
    }

    /** The port lock stays until this test process ends: till then its app may still reach for the next test's server. */
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** MainApplication starts InitializeService (image loader); it runs here in place of the service thread. */
    public static void initialize() {
        Intent init = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (init != null) {
            Robolectric.buildIntentService(com.alverio.torvodex.service.InitializeService.class, init).handleIntent();
        }
    }

    /** A seeded user logs in through LoginActivity (the app initialised first); the main screen's intent, not opened yet. */
    public static Intent signIn(String phone) throws InterruptedException {
        initialize();
        return submit(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
    }

    /** Logs a seeded user in through LoginActivity and opens the main screen it starts. */
    public static IndexActivity login(String phone) throws InterruptedException {
        org.robolectric.android.controller.ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, submit(controller.get(), phone)).setup().get();
        // the login screen finished itself; the system destroys it
        controller.pause().stop().destroy();
        tick();
        return index;
    }

    private static Intent submit(LoginActivity login, String phone) throws InterruptedException {
        ((EditText) login.findViewById(R.id.ed_login_account)).setText(phone);
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        return waitForStart(IndexActivity.class, 400);
    }

    /** The app's process ends between tests: the user logs out and the connection closes (the next login would wait for it). */
    public static void logout() throws InterruptedException {
        com.torvodex.umtv.simplexmpp.protocol.LoginManager.getInstance().logout();
        for (int i = 0; i < 20; i++) {  // the disconnect runs on its own thread
            tick();
        }
        // as in a new process: the next login's connection must not act for this test's user
        com.alverio.torvodex.MainApplication.currentPerson = null;
    }

    /** The texts a view shows, lists' rows as their adapters make them, each followed by '|'. */
    public static String texts(View view) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                all.append(texts(list.getAdapter().getView(i, null, (ViewGroup) list)));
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

    /** The list's row showing text, as the adapter makes it (its click listener is the row's own). */
    public static View row(android.widget.AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " is not listed: " + texts(list));
    }

    /** A PNG file showing a QR code of text, as a camera or a picture would hold it. */
    public static java.io.File qrPicture(String text) throws Exception {
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        java.io.File picture = java.io.File.createTempFile("qrcode", ".png");
        javax.imageio.ImageIO.write(image, "png", picture);
        return picture;
    }

    /** The first view of a type in a view's tree, or null. */
    public static <T extends View> T find(Class<T> type, View view) {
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

    /** Taps a view as a user does: taps closer than the app's double-click guard (500 ms) are dropped. */
    public static void click(View view) throws InterruptedException {
        Thread.sleep(600);
        assertTrue(view.performClick());
        tick();
    }

    public static Intent waitForStart(Class<?> activity, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            tick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(activity.getName() + " was not started; the last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the view shows text (replies come on the connections' threads). */
    public static void waitForText(View view, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !texts(view).contains(text); i++) {
            tick();
        }
        assertTrue(texts(view) + " lacks " + text, texts(view).contains(text));
    }

    /** Replies come on the connections' threads; the main looper runs what they post. */
    public static void tick() throws InterruptedException {
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
