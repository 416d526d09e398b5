package com.alverio.torvodex.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.alverio.torvodex.R;

import stubserver.StubServer;

/**
 * The start command's host (README "Start"): Robolectric plays the device. It starts the stand-in
 * server, launches the app's launcher activity, and runs a file of steps, printing after each the
 * current activity and the texts of its visible views. Steps, one a line:
 * {@code type <id> <text>}, {@code click <id>}, {@code swipe <id>} (a finger drawn right to left
 * across the view), {@code back}, {@code wait <ms>}, {@code restart}. The server is up before the
 * app's Application is created, as it would be for a device. What else a device's system does for
 * the app is done here too: it runs the services the app starts, lists the current activity as the
 * top of the app's task, and plays the app's raw sounds.
 * Not a test (surefire does not pick it up by name); run as {@code mvn test -Dtest=AppRunner -Dsteps=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    static final String LAUNCHER = "com.alverio.torvodex.view.activity.WelcomeActivity";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The app's running services (not IntentServices, which stop once their intent is handled). */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private int toastsSeen;

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(StubServer.settings(System.getProperty("server", "stubs/server/server.properties")));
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
        launch(new Intent().setClassName("com.alverio.torvodex", LAUNCHER));
        settle(1000);
        print("start");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps", "steps.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            step(line);
            print(line);
        }
    }

    private void step(String line) throws Exception {
        String[] p = line.split("\\s+", 3);
        switch (p[0]) {
            case "type":
                ((EditText) view(p[1])).setText(p.length > 2 ? p[2] : "");
                settle(200);
                break;
            case "click":
                view(p[1]).performClick();
                settle(1500);
                break;
            case "swipe":
                swipe(view(p[1]));
                settle(1000);
                break;
            case "back":
                current().onBackPressed();
                settle(500);
                break;
            case "wait":
                settle(Long.parseLong(p[1]));
                break;
            case "restart":
                while (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                launch(new Intent().setClassName("com.alverio.torvodex", LAUNCHER));
                settle(1500);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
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

    private View view(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : a.findViewById(id);
        if (v == null) {
            throw new IllegalStateException("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        runServices();
        showTop(intent.getComponent());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /**
     * Lets the app run for a while as a device would: the main looper's messages and the
     * activities the app starts or finishes.
     */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            // The device's clock runs with the wall clock, and each tick draws a frame.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!stack.isEmpty()) {
                View decor = current().getWindow().getDecorView();
                if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                    decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                continue;
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) {
                    showTop(current().getComponentName());
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
            runServices();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the services the app has started since the last call, as the system would: an
     * IntentService handles its intent and stops; another service is created once and then gets
     * each start; a stopped one is destroyed.
     */
    @SuppressWarnings("unchecked")
    private void runServices() {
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
    }

    /** The app's task as the activity manager lists it: the given activity on top. */
    private static void showTop(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private void print(String step) {
        StringBuilder sb = new StringBuilder("== ").append(step).append(" -> ");
        if (stack.isEmpty()) {
            System.out.println(sb.append("(no activity)"));
            return;
        }
        sb.append(current().getClass().getSimpleName()).append('\n');
        texts(current().getWindow().getDecorView(), sb);
        // What else the screen shows: a dialog on top, and a toast shown since the last step.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            sb.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && ShadowToast.shownToastCount() > toastsSeen) {
            sb.append("  [toast] ").append(toast).append('\n');
        }
        toastsSeen = ShadowToast.shownToastCount();
        System.out.println(sb);
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                String id = v.getId() > 0 ? idName(v) : "";
                sb.append("   ").append(id.isEmpty() ? "" : id + ": ").append(t).append('\n');
            }
        }
        if (v instanceof AdapterView && v.getId() > 0) {
            AdapterView<?> list = (AdapterView<?>) v;
            sb.append("   ").append(idName(v)).append(": [list, ").append(list.getCount()).append(" rows]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
