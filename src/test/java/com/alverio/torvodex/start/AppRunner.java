package com.alverio.torvodex.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;

import stubserver.StubServer;

/**
 * The start command's host (README "Start"): Robolectric plays the device. It starts the stand-in
 * server, launches the app's launcher activity, and runs a file of steps (one a line, listed in
 * the README), printing after each what the screen shows ({@link Screen}). A step does what a
 * finger, the system ({@link Device}) or a colleague's phone ({@link Peers}) does, and no more:
 * a finger touches only a view that is shown, sized and enabled. The server is up before the app's
 * Application is created, as it would be for a device. As the system does, the host runs the
 * services the app starts, keeps the app's task (results go back to the activity that asked for
 * them; activities finished anywhere in the task are destroyed), and plays the app's raw sounds.
 * Not a test (surefire does not pick it up by name); run as {@code mvn test -Dtest=AppRunner -Dsteps=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.Microphone.class, Device.Speaker.class, Device.NotificationShade.class})
public class AppRunner {
    static final String LAUNCHER = "com.alverio.torvodex.view.activity.WelcomeActivity";

    /** An activity of the app's task: the intent it came with, and who asked for its result (request code -1: none). */
    static final class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Entry starter;
        int requestCode;
    }

    final List<Entry> stack = new ArrayList<>();
    /** The app's running services (not IntentServices, which stop once their intent is handled). */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private boolean background;
    /** The system's details page for the app (its settings page) while it is open over the app: the intent, who asked, for what result. */
    private Entry details;
    private Intent detailsIntent;
    private int detailsCode;
    /** The runtime (dangerous) permissions in Android's list: the switches of the app's details page, for those its manifest asks for. */
    static final List<String> RUNTIME = java.util.Arrays.asList("CAMERA", "RECORD_AUDIO", "READ_CONTACTS", "WRITE_CONTACTS", "GET_ACCOUNTS",
            "CALL_PHONE", "READ_PHONE_STATE", "READ_CALL_LOG", "WRITE_CALL_LOG", "SEND_SMS", "RECEIVE_SMS", "READ_SMS",
            "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "READ_CALENDAR", "WRITE_CALENDAR", "BODY_SENSORS");
    private final Screen screen = new Screen();
    final Device device = new Device(this);
    private Peers peers;

    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        java.util.Properties settings = StubServer.settings(System.getProperty("server", "stubs/server/server.properties"));
        if (System.getProperty("build.dir") != null) {
            // the run's file store lies in its build dir (start.sh's BUILD_DIR), as the rest of the run's output
            settings.setProperty("files", System.getProperty("build.dir") + "/stub-server-files");
        }
        server = new StubServer(settings);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        // The app's raw sounds play as sounds of 1 s (Robolectric's media player knows no file it is not told of).
        Context app = RuntimeEnvironment.getApplication();
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + f.getInt(null))),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // A frame every 16 ms of the device's clock, drawn when the clock passes it (not paused, each frame
        // request would move the clock on itself, and an endless animation would never let the looper idle).
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ShadowChoreographer.setPaused(true);
        Path steps = Paths.get(System.getProperty("steps", "steps.txt")).toAbsolutePath();
        peers = new Peers(server);
        device.begin(steps.getParent());
        launch(new Intent().setClassName(app.getPackageName(), LAUNCHER), null, -1);
        settle(1000);
        print("start");
        for (String written : Files.readAllLines(steps, StandardCharsets.UTF_8)) {
            String line = written.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                // a typed text keeps its spaces, also those that end the line
                step(line.startsWith("type ") ? written.substring(written.indexOf("type ")) : line);
            } catch (SecurityException e) {
                if (!Device.ExitTrap.exited) {
                    throw e;
                }
                device.tick();  // System.exit in the app: its process ends
            }
            print(line);
        }
        peers.close();
    }

    private void step(String line) throws Exception {
        String[] p = line.split("\\s+", 3);
        if (detailsIntent != null && FINGER.contains(p[0])) {
            throw new IllegalStateException("the system's details page for the app is open over it (permit <permission>, or back)");
        }
        boolean touchOrBack = FINGER.contains(p[0]) || p[0].equals("back");
        if (device.prompt != null && stack.contains(device.promptStarter) && touchOrBack) {
            throw new IllegalStateException("the system's permission prompt is open over the app, asking for "
                    + String.join(", ", device.prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + " (grant or deny)");
        }
        if (background && detailsIntent == null && touchOrBack) {
            throw new IllegalStateException("the app is in the background, the launcher is on screen (front or restart)");
        }
        switch (p[0]) {
            case "permit":
                permit(p.length > 1 ? p[1] : "");
                settle(500);
                break;
            case "type":
                type(touched(p[1]), line.replaceFirst("^type\\s+\\S+\\s?", ""));
                settle(200);
                break;
            case "click":
                touched(p[1]).performClick();
                settle(1500);
                break;
            case "tap":
            case "longtap": {
                View list = reached(Screen.view(top(), p[1]), p[1]);
                if (p[2].equals(Screen.PICTURE)) {
                    picture(Steps.touchable(list), p[0].equals("longtap"));
                } else if (p[2].matches("#\\d+")) {
                    nth(list, p[2], p[0].equals("longtap"));
                } else {
                    Steps.tap(list, p[2], p[0].equals("longtap"));
                }
                settle(1500);
                break;
            }
            case "press":
                press(line.substring(6).trim());
                settle(1500);
                break;
            case "key":
                ((TextView) touched(p[1])).onEditorAction(p[2].equals("search") ? EditorInfo.IME_ACTION_SEARCH
                        : p[2].equals("send") ? EditorInfo.IME_ACTION_SEND : EditorInfo.IME_ACTION_DONE);
                settle(1500);
                break;
            case "swipe":
                swipe(touched(p[1]));
                settle(1000);
                break;
            case "scroll":
                scroll(touched(p[1]), p.length > 2 && p[2].equals("up"));
                settle(1000);
                break;
            case "hold":
                hold(touched(p[1]), Long.parseLong(p[2]));
                break;
            case "back":
                back();
                settle(500);
                break;
            case "wait":
                settle(Long.parseLong(p[1]));
                break;
            case "home":
                stack.get(stack.size() - 1).controller.userLeaving();
                toBackground();
                settle(500);
                break;
            case "front":
                background = false;
                showTop(top().getComponentName());
                stack.get(stack.size() - 1).controller.restart().resume();
                settle(1000);
                break;
            case "kill":
                device.kill();
                settle(200);
                break;
            case "restart":
                if (device.killed) {
                    device.newProcess();
                }
                while (!stack.isEmpty()) {
                    destroy(stack.remove(stack.size() - 1).controller.pause().stop());
                }
                background = false;
                launch(new Intent().setClassName("com.alverio.torvodex", LAUNCHER), null, -1);
                settle(1500);
                break;
            case "notification":
                notification(line.substring(12).trim());
                settle(1500);
                break;
            default:
                if (p[0].equals("tv")) {
                    peers.tv(line.substring(2).trim());
                } else if (p[0].equals("peer-scan")) {
                    peers.scan(p[1], top());  // the peer's camera reads the QR picture on this screen
                } else if (p[0].startsWith("peer")) {
                    peers.step(p[0], line.substring(p[0].length()).trim(), device.dir);
                } else {
                    device.step(p[0], line.substring(p[0].length()).trim());
                }
                settle(2000);
        }
    }

    /**
     * Types into a field in place of what it held; into a field of one box a character (a code's), the
     * keyboard's delete key first empties the boxes from the focused one back, then the keyboard types a
     * character at a time into the focused box, else into the first empty box, tapped.
     */
    static void type(View field, String text) {
        if (field instanceof EditText) {
            ((EditText) field).setText(text);
            return;
        }
        for (int i = 0; i < 64 && !Steps.texts(field).replace("|", "").isEmpty() && field.findFocus() instanceof EditText; i++) {
            field.findFocus().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
            field.findFocus().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DEL));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        for (char c : text.toCharArray()) {
            View focused = field.findFocus();
            EditText box = focused instanceof EditText ? (EditText) focused : Device.emptyBox(field);
            if (box == null) {
                throw new IllegalStateException(Steps.name(field) + " has no box left for " + c);
            }
            box.requestFocus();
            box.getText().append(c);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The view of that id name when a finger can touch it; else the step fails naming it and why. */
    View touched(String idName) {
        View v = Screen.view(top(), idName);
        String why = Steps.untouchable(v);
        if (why != null) {
            throw new IllegalStateException(idName + " is " + why + " on " + (top() == null ? "the screen" : top().getClass().getSimpleName()));
        }
        return reached(v, idName);
    }

    /** The view when a finger's touch on it reaches its window; else the step fails naming the window above that takes the touch (an open dialog). */
    private View reached(View v, String name) {
        String over = Screen.over(top(), v);
        if (over != null) {
            throw new IllegalStateException(name + " is under " + over + " on " + top().getClass().getSimpleName() + ", which takes the touch");
        }
        return v;
    }

    /** Taps the shown view holding text; in a list's row, as {@code tap} taps the row. */
    private void press(String text) {
        View v = reached(Screen.pressable(top(), text), text);
        if (v.getParent() instanceof AdapterView) {
            Steps.tapRow((AdapterView<?>) v.getParent(), v, text, false);
        } else {
            v.performClick();
        }
    }

    /** Taps (or long-presses) the Nth shown row or cell (#1 the first, as laid out) of the list or grid, or of the first shown one in the container. */
    private static void nth(View listOrContainer, String number, boolean longPress) {
        ViewGroup list = Steps.list(listOrContainer, "");
        if (list == null) {
            throw new IllegalStateException("no shown list in " + Steps.name(listOrContainer));
        }
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Steps.untouchable(list.getChildAt(i)) == null) {
                shown.add(list.getChildAt(i));
            }
        }
        int n = Integer.parseInt(number.substring(1));
        if (n < 1 || n > shown.size()) {
            throw new IllegalStateException(Steps.name(list) + " shows " + shown.size() + " rows or cells, no " + number);
        }
        Steps.tapRow(list, shown.get(n - 1), number, longPress);
    }

    /** Taps (or long-presses) the first shown picture in the list or container. */
    private static void picture(View list, boolean longPress) {
        View picture = Screen.shownPicture(list);
        if (picture == null) {
            throw new IllegalStateException("no shown picture in " + Steps.name(list));
        }
        if (longPress) {
            picture.performLongClick();
        } else {
            picture.performClick();
        }
    }

    private static final List<String> FINGER = java.util.Arrays.asList("type", "click", "tap", "longtap", "press", "key", "swipe", "scroll", "hold", "typesms");

    /** The app's details page switches a runtime permission of the app's on (the app's next check finds it granted). */
    private void permit(String permission) throws Exception {
        if (detailsIntent == null) {
            throw new IllegalStateException("permit: the system's details page for the app is not open (the screen is "
                    + (top() == null || background ? "not the app's" : top().getClass().getSimpleName()) + ")");
        }
        if (!detailsPermissions().contains(permission)) {
            throw new IllegalStateException("permit: the app's details page has no switch for " + permission + " (it has " + detailsPermissions() + ")");
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** The runtime permissions that the app's manifest asks for, as its details page lists them. */
    private static List<String> detailsPermissions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        List<String> shown = new ArrayList<>();
        for (String name : requested == null ? new String[0] : requested) {
            if (name.startsWith("android.permission.") && RUNTIME.contains(name.substring("android.permission.".length()))) {
                shown.add(name);
            }
        }
        return shown;
    }

    /** The details page as printed: its permissions' switches. */
    private String detailsPage() throws Exception {
        StringBuilder sb = new StringBuilder("(system) the app's details page, permissions:\n");
        for (String name : detailsPermissions()) {
            boolean on = RuntimeEnvironment.getApplication().checkSelfPermission(name) == android.content.pm.PackageManager.PERMISSION_GRANTED;
            sb.append("   ").append(on ? "[x] " : "[ ] ").append(name).append('\n');
        }
        return sb.toString();
    }

    /** The back key goes to the top window: the system's details page, an open dialog, a popup window, else the activity. */
    private void back() {
        if (detailsIntent != null) {
            // the page closes; the app comes to the front again (with the page's result, cancelled, where it asked for one)
            Intent request = detailsIntent;
            detailsIntent = null;
            background = false;
            if (!stack.isEmpty()) {
                showTop(top().getComponentName());
                stack.get(stack.size() - 1).controller.restart();
                if (detailsCode >= 0 && stack.contains(details)) {
                    Shadows.shadowOf(details.controller.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
                }
                stack.get(stack.size() - 1).controller.resume();
            }
            return;
        }
        // the key goes, pressed and released, to the window that has the focus, as the device's input does (ViewRootImpl to its
        // root view): a dialog's or the activity's window hands it to the dialog's or the activity's dispatchKeyEvent
        // (onKeyDown / onKeyUp, onBackPressed where it is not taken), a popup window's closes it
        View window = top().getWindow().getDecorView();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.isFocusable()) {
            window = popup.getContentView().getRootView();
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (Screen.shown(dialogs.get(i))) {
                window = dialogs.get(i).getWindow().getDecorView();
                break;
            }
        }
        long t = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        window.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /**
     * Taps the shown notification whose title or text holds the text, as the system does: its content intent is sent (an
     * activity of the app's opens on top of its task, which comes to the front) and, where it is auto-cancel, it goes.
     */
    private void notification(String text) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification s : Shadows.shadowOf(nm).getActiveNotifications()) {
            Notification n = s.getNotification();
            if (Screen.text(n).contains(text)) {
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    nm.cancel(s.getTag(), s.getId());
                }
                if (n.contentIntent != null) {
                    n.contentIntent.send();
                    Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    if (next != null) {
                        boolean own = own(next) != null;
                        started(next);
                        background &= !own;
                    }
                }
                return;
            }
        }
        throw new IllegalStateException("no shown notification holds " + text);
    }

    /** A quick finger stroke from the right edge of v to its left edge. */
    private static void swipe(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        float right = v.getWidth() * 0.9f;
        float left = v.getWidth() * 0.1f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, right - (right - left) * i / 5, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, left, y, 0));
    }

    /**
     * A finger drawn slowly up (or down) across the middle of the shown part of v, 80 % of its height: the next
     * (previous) part of a scroll view or list. The touch goes through v's window as the screen's does, so the
     * views there take it as on a device (a page around a list that does not scroll nested takes the drag).
     */
    private static void scroll(View v, boolean up) {
        long t = SystemClock.uptimeMillis();
        android.graphics.Rect shown = new android.graphics.Rect();
        v.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        float from = shown.top + shown.height() * (up ? 0.1f : 0.9f);
        float to = shown.top + shown.height() * (up ? 0.9f : 0.1f);
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 20; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 20, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** A finger on the middle of v for that long, then lifted; the touch goes through the window as the screen's would. */
    private void hold(View v, long millis) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        settle(millis);
        top().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle(1500);
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Starts an activity of the app's on top of its task; the one below stops. */
    @SuppressWarnings("unchecked")
    void launch(Intent intent, Entry starter, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        runServices();
        if (!stack.isEmpty() && !background) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        showTop(intent.getComponent());
        Entry e = new Entry();
        e.intent = intent;
        e.starter = starter;
        e.requestCode = requestCode;
        stack.add(e);
        e.controller = Robolectric.buildActivity(cls, Steps.delivered(intent)).setup();
    }

    /**
     * Lets the app run for a while as a device would: the main looper's messages, its frames, the
     * activities the app starts or finishes, the services it starts, the pages it loads.
     */
    void settle(long millis) throws Exception {
        long start = SystemClock.uptimeMillis();
        long wall = System.currentTimeMillis();
        do {
            // The device's clock runs that long, a frame each 16 ms of it, and never ahead of the wall clock
            // (the server answers on other threads in real time): on a busy machine it runs slower, not shorter.
            for (int frame = 0; frame < 3; frame++) {
                frames();
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frame == 0 ? 16 : 17));
            }
            frames();
            movedToBack();
            if (!stack.isEmpty() && !background) {
                device.loadPages(top());
            }
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                started(next);
                continue;
            }
            finished();
            runServices();
            device.tick();
            Thread.sleep(Math.max(0, SystemClock.uptimeMillis() - start - (System.currentTimeMillis() - wall)));
            // an activity the app asked for is taken in before the step ends (one started in the last tick, a prompt its onCreate asked)
        } while (SystemClock.uptimeMillis() < start + millis || Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // the next frame lays out a window that came in the last tick (an activity just started, a dialog)
        frames();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** An activity of the app's moved its task to the back (moveTaskToBack): the app goes to the background, as with {@code home}. */
    private void movedToBack() {
        for (Entry e : stack) {
            ShadowActivity shadow = Shadows.shadowOf(e.controller.get());
            if (shadow.isTaskMovedToBack()) {
                org.robolectric.util.ReflectionHelpers.setField(shadow, "isTaskMovedToBack", false);
                if (!background) {
                    toBackground();
                }
            }
        }
    }

    /** The app's task goes behind the launcher: its top activity pauses and stops. */
    private void toBackground() {
        stack.get(stack.size() - 1).controller.pause().stop();
        background = true;
        showTop(new ComponentName("android", "Launcher"));
    }

    /** The windows whose traversals draw them, by their ViewRootImpl (a window shown again has a new one). */
    private final Map<Object, Boolean> framed = new java.util.WeakHashMap<>();

    /**
     * A device's frames: a window draws in the traversal that an invalidate or a layout request in it
     * scheduled (the choreographer runs it when the clock passes the next frame), after its layout, as a
     * device's ViewRootImpl draws it; a window that no traversal was scheduled for does not draw. Robolectric
     * runs the traversal but draws nothing, so each new window gets a listener that draws it there.
     */
    private void frames() {
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getParent() != null && framed.put(root.getParent(), true) == null) {
                root.getViewTreeObserver().addOnPreDrawListener(() -> {
                    draw(root);
                    return true;
                });
                if (root.getWidth() > 0) {
                    draw(root);  // its first traversal came before the listener (the window came in this frame)
                }
            }
        }
    }

    /**
     * Draws a shown window (the activity on top, an open dialog, the popup window) as a device's renderer
     * does (ThreadedRenderer.updateRootDisplayList): at the frame's drawing time, the views whose display
     * list an invalidate dropped draw again, the others keep theirs (so their draw runs no code).
     */
    private void draw(View root) {
        if (background || !Screen.windows(top()).contains(root)) {
            return;
        }
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
            root.getViewTreeObserver().dispatchOnDraw();
            Field recreate = View.class.getDeclaredField("mRecreateDisplayList");
            recreate.setAccessible(true);
            recreate.setBoolean(root, (root.mPrivateFlags & 0x80000000) != 0);  // PFLAG_INVALIDATED
            root.mPrivateFlags = (root.mPrivateFlags | 0x20) & ~0x80000000;  // PFLAG_DRAWN
            root.updateDisplayListIfDirty();
            recreate.setBoolean(root, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An activity the app asked for: its own (by name, or by an action its manifest lists) opens; else the system's part answers. */
    private void started(Intent next) throws Exception {
        int requestCode = -1;
        if (!stack.isEmpty()) {
            ShadowActivity shadow = Shadows.shadowOf(top());
            for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
                if (r.intent == next) {
                    requestCode = r.requestCode;
                    break;
                }
            }
        }
        Entry starter = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction()) && next.getData() != null
                && RuntimeEnvironment.getApplication().getPackageName().equals(next.getData().getSchemeSpecificPart())) {
            // the system's settings page for the app opens over it
            if (!stack.isEmpty() && !background) {
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            background = true;
            details = starter;
            detailsIntent = next;
            detailsCode = requestCode;
            showTop(new ComponentName("com.android.settings", "AppDetails"));
            return;
        }
        Intent own = own(next);
        if (own != null) {
            launch(own, starter, requestCode);
        } else {
            device.ask(next, starter, requestCode);
        }
    }

    /** The intent with the app's own activity that takes it, or null when it is another app's. */
    static Intent own(Intent intent) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (intent.getComponent() != null) {
            try {
                Class.forName(intent.getComponent().getClassName());
                return pkg.equals(intent.getComponent().getPackageName()) ? intent : null;
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
            if (pkg.equals(r.activityInfo.packageName)) {
                return new Intent(intent).setClassName(pkg, r.activityInfo.name);
            }
        }
        return null;
    }

    /** Activities finished anywhere in the task are destroyed; the top one's result goes to its starter, which resumes. */
    private void finished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.controller.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // as the system does: the finishing activity pauses, its result goes back and the one below resumes, then it stops and goes
            if (wasTop) {
                e.controller.pause();
            }
            if (e.requestCode >= 0 && stack.contains(e.starter)) {
                ShadowActivity done = Shadows.shadowOf(e.controller.get());
                Shadows.shadowOf(e.starter.controller.get()).receiveResult(e.intent, done.getResultCode(),
                        done.getResultIntent() == null ? null : Steps.delivered(done.getResultIntent()));
            }
            if (wasTop && !stack.isEmpty() && !background) {
                showTop(top().getComponentName());
                stack.get(stack.size() - 1).controller.restart().resume();
            }
            if (wasTop) {
                e.controller.stop();
            }
            destroy(e.controller);
        }
    }

    /** The activity ends as the system ends one: destroyed, then the windows it left open (a dialog never dismissed) go with it. */
    private static void destroy(ActivityController<? extends Activity> controller) {
        android.os.IBinder token = controller.get().getActivityToken();
        controller.destroy();
        android.view.WindowManagerGlobal.getInstance().closeAll(token, controller.get().getClass().getName(), "Activity");
    }

    /**
     * Runs the services the app has started since the last call, as the system would: an
     * IntentService handles its intent and stops; another service is created once and then gets
     * each start; a stopped one is destroyed.
     */
    @SuppressWarnings("unchecked")
    void runServices() {
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            Class<? extends Service> cls;
            try {
                cls = (Class<? extends Service>) Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("(no service for " + i + ")");  // a device finds none either
                continue;
            }
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, i).create().handleIntent().destroy();
            } else if (services.containsKey(name)) {
                services.get(name).withIntent(i).startCommand(0, ++startId);
            } else {
                services.put(name, Robolectric.buildService(cls, i).create().startCommand(0, ++startId));
            }
        }
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> running = i.getComponent() == null ? null : services.remove(i.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        // the activity manager lists the running services
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            running.add(new ActivityManager.RunningServiceInfo());
            running.get(running.size() - 1).service = new ComponentName(RuntimeEnvironment.getApplication(), name);
        }
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** The process ends: its activities and services go without a word (a killed process runs no callbacks). */
    void endProcess() {
        stack.clear();
        services.clear();
        background = false;
    }

    /** The app's task as the activity manager lists it: the given activity on top. */
    static void showTop(ComponentName top) {
        org.robolectric.shadows.ShadowActivityManager manager = Shadows.shadowOf(
                (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        manager.setTasks(Collections.singletonList(task));
        // the app's process as the activity manager ranks it: foreground while one of its activities is on top, else
        // below it (a process that runs started services, as the app's are, is ranked as a service's)
        String app = RuntimeEnvironment.getApplication().getPackageName();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app, android.os.Process.myPid(), new String[] {app});
        process.uid = android.os.Process.myUid();
        process.importance = app.equals(top.getPackageName())
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        manager.setProcesses(Collections.singletonList(process));
    }

    private void print(String step) throws Exception {
        screen.print(step, background ? null : top(), device.asked, detailsIntent == null ? null : detailsPage());
        device.print();
        peers.print();
    }
}
