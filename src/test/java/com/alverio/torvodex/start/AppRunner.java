package com.alverio.torvodex.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start command's host (README "Start"): Robolectric plays the device. It starts the stand-in
 * server, launches the app's launcher activity, and runs a file of steps, printing after each the
 * current activity and the texts of its visible views. Steps, one a line:
 * {@code type <id> <text>}, {@code click <id>}, {@code back}, {@code wait <ms>}, {@code restart}.
 * Not a test (surefire does not pick it up by name); run as {@code mvn test -Dtest=AppRunner -Dsteps=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    static final String LAUNCHER = "com.alverio.torvodex.view.activity.WelcomeActivity";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(StubServer.settings(System.getProperty("server", "stubs/server/server.properties")));
        try {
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
        } finally {
            server.stop();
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
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /**
     * Lets the app run for a while as a device would: the main looper's messages and the
     * activities the app starts or finishes.
     */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                continue;
            }
            while (!stack.isEmpty() && current().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private void print(String step) {
        StringBuilder sb = new StringBuilder("== ").append(step).append(" -> ");
        if (stack.isEmpty()) {
            System.out.println(sb.append("(no activity)"));
            return;
        }
        sb.append(current().getClass().getSimpleName()).append('\n');
        texts(current().getWindow().getDecorView(), sb);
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
