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
        // the launcher (WelcomeActivity), which these tests skip, reads the screen's size first (dialogs take 0.8 of its width)
        com.alverio.torvodex.util.CommonUtils.initScreenMetrics(login);
        ((EditText) login.findViewById(R.id.ed_login_account)).setText(phone);
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("123456");
        click(login.findViewById(R.id.btn_login));
        return waitForStart(IndexActivity.class, 400);
    }

    /** The app's process ends between tests: the user logs out and the connection closes (the next login would wait for it). */
    public static void logout() throws InterruptedException {
        com.torvodex.umtv.simplexmpp.protocol.LoginManager.getInstance().logout();
        com.torvodex.umtv.simplexmpp.protocol.XmppManager.getInstance().disconnect();
        for (int i = 0; i < 20; i++) {  // the disconnect runs on its own thread
            tick();
        }
        // as in a new process: the next login's connection must not act for this test's user
        com.alverio.torvodex.MainApplication.currentPerson = null;
    }

    /** The texts a view shows, lists' rows as their adapters make them, each followed by '|'. */
    public static String texts(View view) {
        return texts(view, false);
    }

    /**
     * The texts a finger sees in a view, as {@link #texts(View)} but only of views shown (visible, and
     * inside the window once laid out in one); an empty field shows its hint.
     */
    public static String shownTexts(View view) {
        return texts(view, true);
    }

    private static String texts(View view, boolean shown) {
        if (shown && (view.getVisibility() != View.VISIBLE || view.isAttachedToWindow() && !view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return "";
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                all.append(texts(list.getAdapter().getView(i, null, (ViewGroup) list), shown));
            }
            return all.toString();
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return (shown && text.length() == 0 && ((TextView) view).getHint() != null ? ((TextView) view).getHint() : text) + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i), shown));
        }
        return all.toString();
    }

    /** The list's shown row holding text (the list scrolled to it first, as a finger would). */
    public static View row(android.widget.AbsListView list, String text) {
        View row = shownRow(touchable(list), text);
        for (int i = 0; row == null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (shownTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.setSelection(i);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                row = shownRow(list, text);
            }
        }
        if (row == null) {
            String barred = barred(list, text);
            throw new AssertionError(barred != null ? barred : text + " is not listed in " + name(list) + ": " + shownTexts(list));
        }
        return row;
    }

    /** Why a finger can't touch the shown row holding text (a row the app disabled: "钱七's row in NodeListView is disabled"), or null. */
    private static String barred(View list, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (untouchable(row) != null && shownTexts(row).contains(text)) {
                return text + "'s row in " + name(list) + " is " + untouchable(row);
            }
        }
        return null;
    }

    /** The row (a list's or a RecyclerView's child) that is shown and holds text, or null. */
    public static View shownRow(View list, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (untouchable(row) == null && shownTexts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Taps (or long-presses) the shown row holding text in a list, or in the shown list inside a
     * container: the row's own clicked view where it has one (the outermost holding the text, else
     * any), else the list's item click.
     */
    public static View tap(View listOrContainer, String text, boolean longPress) {
        ViewGroup list = list(listOrContainer, text);
        if (list == null) {
            throw new AssertionError("no shown list in " + name(listOrContainer) + " holds " + text);
        }
        View row = list instanceof android.widget.AbsListView ? row((android.widget.AbsListView) list, text) : shownRow(list, text);
        if (row == null) {
            String barred = barred(list, text);
            throw new AssertionError(barred != null ? barred : text + " is not shown in " + name(list));
        }
        return tapRow(list, row, text, longPress);
    }

    /** Taps a shown row of a list: its own clicked view holding text where it has one, else the list's item click, else any clicked view of the row. */
    public static View tapRow(ViewGroup list, View row, String text, boolean longPress) {
        View target = target(row, text, longPress);
        AdapterView<?> items = list instanceof AdapterView ? (AdapterView<?>) list : null;
        if (target == null && items != null && (longPress ? items.getOnItemLongClickListener() != null : items.getOnItemClickListener() != null)) {
            int position = items.getPositionForView(touchable(row));
            long id = items.getAdapter().getItemId(position);
            if (longPress) {
                items.getOnItemLongClickListener().onItemLongClick(items, row, position, id);
            } else {
                items.performItemClick(row, position, id);
            }
            return row;
        }
        if (target == null) {
            target = target(row, null, longPress);
        }
        if (target == null) {
            throw new AssertionError("the row of " + text + " in " + name(list) + " takes no " + (longPress ? "long press" : "tap"));
        }
        if (longPress) {
            touchable(target).performLongClick();
        } else {
            touchable(target).performClick();
        }
        return target;
    }

    /** The view itself when it is a list, else the shown list inside it that holds text (else the first shown one). */
    public static ViewGroup list(View view, String text) {
        if (view instanceof AdapterView || view instanceof android.support.v7.widget.RecyclerView) {
            touchable(view);
            return (ViewGroup) view;
        }
        java.util.List<ViewGroup> lists = new java.util.ArrayList<>();
        lists(view, lists);
        for (ViewGroup list : lists) {
            if (shownTexts(list).contains(text)) {
                return list;
            }
        }
        return lists.isEmpty() ? null : lists.get(0);
    }

    private static void lists(View view, java.util.List<ViewGroup> lists) {
        if (view instanceof AdapterView || view instanceof android.support.v7.widget.RecyclerView) {
            if (untouchable(view) == null) {
                lists.add((ViewGroup) view);
            }
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lists(((ViewGroup) view).getChildAt(i), lists);
        }
    }

    /** The first view in row (itself included) taking a tap or long press that holds text (any text if null). */
    private static View target(View view, String text, boolean longPress) {
        if ((longPress ? view.isLongClickable() && !(view instanceof EditText) : view.hasOnClickListeners())
                && (text == null || shownTexts(view).contains(text)) && untouchable(view) == null) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = target(((ViewGroup) view).getChildAt(i), text, longPress);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Why a finger can't touch the view (not on screen, hidden, no size, outside the window, disabled), or null when it can. */
    public static String untouchable(View view) {
        if (!view.isAttachedToWindow()) {
            return "not on screen";
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return v == view ? "hidden" : "hidden (in " + name(v) + ")";
            }
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return "of no size (" + view.getWidth() + "x" + view.getHeight() + ")";
        }
        if (!view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return "outside the window";
        }
        return view.isEnabled() ? null : "disabled";
    }

    /** The view when a finger can touch it; else fails naming it and why. */
    public static View touchable(View view) {
        String why = untouchable(view);
        if (why != null) {
            throw new AssertionError(name(view) + " is " + why);
        }
        return view;
    }

    /** The view's id name, else its class and text. */
    public static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName() + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
        }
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

    /** Taps a view as a user does (only one that is shown, sized and enabled): taps closer than the app's double-click guard (500 ms) are dropped. */
    public static void click(View view) throws InterruptedException {
        Thread.sleep(600);
        assertTrue(touchable(view).performClick());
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

    /**
     * Waits until the view shows text (replies come on the connections' threads). A list's adapter may
     * hold the rows a reply added before the screen has handled it and shown the list.
     */
    public static void waitForText(View view, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !(view.isShown() && texts(view).contains(text)); i++) {
            tick();
        }
        assertTrue(texts(view) + " lacks " + text, texts(view).contains(text));
    }

    /**
     * The network lost: from now on each connect the app makes (XMPP, HTTP) is sent through a proxy
     * address that nobody answers, so it is refused. Returns the selector to set back.
     */
    public static java.net.ProxySelector networkLost() throws java.io.IOException {
        java.net.ProxySelector network = java.net.ProxySelector.getDefault();
        final java.net.InetSocketAddress nowhere;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            nowhere = new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), closed.getLocalPort());
        }
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.SOCKS, nowhere));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        return network;
    }

    /** Replies come on the connections' threads; the main looper runs what they post. */
    public static void tick() throws InterruptedException {
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** 忘记密码 on the login screen for a phone: the code the server sent it is typed and submitted; the reset screen's intent. */
    public static Intent resetPassword(LoginActivity screen, String phone) throws InterruptedException {
        click(screen.findViewById(com.alverio.torvodex.R.id.tv_login_forget_password));
        android.app.Activity forget = Robolectric.buildActivity(com.alverio.torvodex.view.activity.ForgetPasswordActivity.class,
                waitForStart(com.alverio.torvodex.view.activity.ForgetPasswordActivity.class, 20)).setup().get();
        ((EditText) forget.findViewById(com.alverio.torvodex.R.id.ed_forget_phone)).setText(phone);
        click(forget.findViewById(com.alverio.torvodex.R.id.btn_get_code));
        for (int i = 0; i < 100 && server.store.lastCode(phone) == null; i++) {
            tick();
        }
        org.junit.Assert.assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), server.store.lastCode(phone));
        ((EditText) forget.findViewById(com.alverio.torvodex.R.id.ed_forget_code)).setText(server.store.lastCode(phone).get("vc"));
        click(forget.findViewById(com.alverio.torvodex.R.id.btn_submit));
        return waitForStart(com.alverio.torvodex.view.activity.UpdatePasswordActivity.class, 100);
    }

    /** The intent as the system hands it to the activity it starts: its extras written to a parcel and read back (the screen's own copies, not the starter's objects). */
    public static Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
