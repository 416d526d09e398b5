package com.alverio.torvodex.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.alverio.torvodex.Steps;

/**
 * What the device's screen shows (README "Start"): the windows a finger reaches, top first (an open
 * dialog, an open popup window, the activity), and what is printed of them after each step.
 */
final class Screen {
    private int toastsSeen;
    /** The notifications shown at the last step, by their tag|id. */
    private Map<String, Notification> notifications = new HashMap<>();

    /** The shown windows' root views, top first: open dialogs (the latest first), an open popup window, the activity. */
    static List<View> windows(Activity top) {
        List<View> windows = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (shown(d) && !windows.contains(d.getWindow().getDecorView())) {
                windows.add(d.getWindow().getDecorView());
            }
        }
        PopupWindow popup = shownPopup();
        if (popup != null) {
            windows.add(popup.getContentView().getRootView());
        }
        if (top != null) {
            windows.add(top.getWindow().getDecorView());
        }
        return windows;
    }

    /**
     * A dialog on the screen: showing, its window not gone with the activity that opened it (a device removes a destroyed
     * activity's windows) nor hidden with it (a stopped activity's windows are hidden: one started over it covers them).
     */
    static boolean shown(Dialog d) {
        return d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView().isAttachedToWindow() && !stopped(d.getContext());
    }

    /** The popup window on the screen: the latest, showing with its content, not hidden with a stopped activity; else null. */
    static PopupWindow shownPopup() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView() != null && !stopped(popup.getContentView().getContext()) ? popup : null;
    }

    /** Whether the context is that of an activity that is stopped. */
    static boolean stopped(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity && (Boolean) ReflectionHelpers.getField(c, "mStopped");
    }

    /**
     * The window above v's that a finger's touch on v lands in, named (with its texts), or null when the touch reaches
     * v's window: as a device's input does, a touch-modal window (a dialog, a focusable popup window) takes every touch,
     * also those outside it (which cancel it or do nothing); another (a popup window that is not focusable) only those inside it.
     */
    static String over(Activity top, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        int x = at[0] + v.getWidth() / 2;
        int y = at[1] + v.getHeight() / 2;
        for (View window : windows(top)) {
            if (window == v.getRootView()) {
                return null;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                continue;
            }
            window.getLocationOnScreen(at);
            boolean modal = (lp.flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            if (modal || x >= at[0] && x < at[0] + window.getWidth() && y >= at[1] && y < at[1] + window.getHeight()) {
                String texts = Steps.shownTexts(window).replaceAll("\\|+$", "").replace("|", " / ");
                texts = texts.length() > 80 ? texts.substring(0, 80) + "…" : texts;
                return (lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? "the popup window" : "the dialog")
                        + (texts.isEmpty() ? "" : " \"" + texts + "\"");
            }
        }
        return null;
    }

    /** The view of that id name (the app's, else android's) a finger would reach: the shown copy first (pager pages and rows reuse ids), in the top window first. */
    static View view(Activity top, String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> found = new ArrayList<>();
        for (View window : windows(top)) {
            collect(window, id, found);
        }
        // else android's own id of that name (a dialog's button1 / button2, as printed)
        int own = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
        for (View window : found.isEmpty() ? windows(top) : new ArrayList<View>()) {
            collect(window, own, found);
        }
        for (View v : found) {
            if (Steps.untouchable(v) == null) {
                return v;
            }
        }
        if (found.isEmpty()) {
            throw new IllegalStateException("no view " + idName + " on " + (top == null ? "the screen" : top.getClass().getSimpleName()));
        }
        return found.get(0);
    }

    private static void collect(View v, int id, List<View> found) {
        if (id != 0 && v.getId() == id) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /** A picture a finger taps that shows no text and has no id name (an image with a click listener, made at run time): printed as {@value #PICTURE}. */
    static final String PICTURE = "[picture]";

    static boolean picture(View v) {
        return v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.hasOnClickListeners() && idName(v).isEmpty();
    }

    /** The first shown picture inside the view (itself included), or null. */
    static View shownPicture(View v) {
        if (picture(v) && Steps.untouchable(v) == null) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shownPicture(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view that takes a tap and holds text (the innermost around the text); a list row's text taps its row. */
    static View pressable(Activity top, String text) {
        for (View window : windows(top)) {
            View found = text.equals(PICTURE) ? shownPicture(window) : pressable(window, text);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalStateException("no shown view holds " + text);
    }

    private static View pressable(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = pressable(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        boolean takes = v.hasOnClickListeners() || v.getParent() instanceof AdapterView;
        return takes && Steps.untouchable(v) == null && Steps.shownTexts(v).contains(text) ? v : null;
    }

    /** Prints the current activity (or a system page shown over the app), its shown texts, open dialogs and popup, and what came new: a toast, notifications. */
    void print(String step, Activity top, List<String> asked, String systemPage) {
        StringBuilder sb = new StringBuilder("== ").append(step).append(" -> ");
        sb.append(systemPage != null ? systemPage : top == null ? "(no activity)\n" : top.getClass().getSimpleName() + "\n");
        if (top != null) {
            texts(top.getWindow().getDecorView(), sb, "   ");
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (top != null && shown(d)) {
                sb.append("  [dialog]\n");
                texts(d.getWindow().getDecorView(), sb, "   ");
            }
        }
        PopupWindow popup = shownPopup();
        if (top != null && popup != null) {
            sb.append("  [popup]\n");
            texts(popup.getContentView(), sb, "   ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && ShadowToast.shownToastCount() > toastsSeen) {
            sb.append("  [toast] ").append(toast).append('\n');
        }
        toastsSeen = ShadowToast.shownToastCount();
        // each post of a notification since the last step, in the order posted (also one posted again under its id, an update), and each one gone
        // the shown ones and the posts read together (the app posts from its pool threads): a post made between the two
        // reads would print as gone though shown
        Map<String, Notification> shown = new HashMap<>();
        synchronized (Device.posted) {
            for (StatusBarNotification s : Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
                shown.put(s.getTag() + "|" + s.getId(), s.getNotification());
            }
            for (Map.Entry<String, Notification> post : Device.posted) {
                sb.append("  [notification] ").append(text(post.getValue())).append(alert(post.getValue())).append('\n');
                notifications.put(post.getKey(), post.getValue());
            }
            Device.posted.clear();
        }
        for (Map.Entry<String, Notification> gone : notifications.entrySet()) {
            if (!shown.containsKey(gone.getKey())) {
                sb.append("  [notification gone] ").append(text(gone.getValue())).append('\n');
            }
        }
        notifications = shown;
        for (String a : asked) {
            sb.append("  [asked the system] ").append(a).append('\n');
        }
        asked.clear();
        System.out.println(sb);
    }

    /** A notification's title and text, as the notification shade shows them. */
    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** Whether a notification sounds and vibrates: its channel's settings where it has a channel, else its own (sound, vibrate, defaults). */
    private static String alert(Notification n) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.NotificationChannel channel = n.getChannelId() == null ? null : nm.getNotificationChannel(n.getChannelId());
        Object sound = channel != null ? channel.getSound() : n.sound != null ? n.sound : (n.defaults & Notification.DEFAULT_SOUND) != 0 ? "default" : null;
        boolean vibrates = channel != null ? channel.shouldVibrate() : n.vibrate != null || (n.defaults & Notification.DEFAULT_VIBRATE) != 0;
        return " (" + (sound == null ? "no sound" : "sound " + sound) + ", " + (vibrates ? "vibrates" : "no vibration") + ")";
    }

    /** The texts a user sees: views shown and inside the window (not a pager's other pages, nor views of no size). */
    private static void texts(View v, StringBuilder sb, String indent) {
        // a WebView gets no frame here (its setFrame goes to the host's web engine, which keeps none): it has the room it measured in its parent
        View framed = v instanceof WebView && v.getMeasuredHeight() > 0 && v.getParent() instanceof View ? (View) v.getParent() : v;
        if (v.getVisibility() != View.VISIBLE || !framed.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        String id = v.getId() > 0 ? idName(v) : "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
            if (t != null && t.length() > 0 || !state.isEmpty()) {
                sb.append(indent).append(id.isEmpty() ? "" : id + ": ").append(state).append(t).append('\n');
            } else if (((TextView) v).getHint() != null && ((TextView) v).getHint().length() > 0) {
                sb.append(indent).append(id.isEmpty() ? "" : id + ": ").append('(').append(((TextView) v).getHint()).append(")\n");
            }
        }
        if (picture(v)) {
            sb.append(indent).append(PICTURE).append('\n');
        } else if (v instanceof android.widget.ImageButton && !id.isEmpty()) {
            // a picture button (a switch drawn as a picture): the name of the picture it shows
            android.graphics.drawable.Drawable shows = ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
            int res = shows == null ? 0 : Shadows.shadowOf(shows).getCreatedFromResId();
            sb.append(indent).append(id).append(": [").append(res > 0 ? v.getResources().getResourceEntryName(res) : "picture").append("]\n");
        } else if (!id.isEmpty() && !(v instanceof ViewGroup) && (v.hasOnClickListeners() || v instanceof ImageView && v.getParent() instanceof View && ((View) v.getParent()).hasOnClickListeners() && !tab((View) v.getParent()))
                && statePicture(v) != null) {
            // a control (not a layout, such as a chat's bubble) that tells its state by the picture behind it (a meeting's mic and camera),
            // also a picture whose parent takes the tap for it (the speech screen's img_mic in rl_mic), not a tab's: that picture's name
            sb.append(indent).append(id).append(": [").append(statePicture(v)).append("]\n");
        }
        if (v instanceof WebView) {
            sb.append(indent).append(id.isEmpty() ? "" : id + ": ").append("[web page] ").append(Device.loaded.get(v)).append('\n');
        }
        if (v instanceof AdapterView || v instanceof RecyclerView) {
            ViewGroup list = (ViewGroup) v;
            int count = v instanceof AdapterView ? ((AdapterView<?>) v).getCount() : ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
            sb.append(indent).append(id.isEmpty() ? "list" : id).append(": [list, ").append(count).append(" rows]\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row, "");
                if (row.length() > 0) {
                    sb.append(indent).append("  - ").append(row.toString().trim().replace("\n", " | ")).append('\n');
                } else if (shown(list.getChildAt(i))) {
                    // a shown row or cell with no text: the id names of its shown views (a picture's)
                    sb.append(indent).append("  - [").append(ids(list.getChildAt(i), new StringBuilder()).toString().trim()).append("]\n");
                }
            }
            return;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb, indent);
        }
    }

    /**
     * The name of the picture (a bitmap, not a colour, shape or selector; behind a picture, which shows no text, any drawn
     * one but a colour, such as a chat row's failed-send mark) that the app put behind the view at run time by its resource
     * (setBackgroundResource, which a layout's background does not go through), or null.
     */
    private static String statePicture(View v) {
        try {
            java.lang.reflect.Field set = View.class.getDeclaredField("mBackgroundResource");
            set.setAccessible(true);
            int res = set.getInt(v);
            return res != 0 && (v.getBackground() instanceof android.graphics.drawable.BitmapDrawable || v instanceof ImageView
                    && !(v.getBackground() instanceof android.graphics.drawable.ColorDrawable)) ? v.getResources().getResourceEntryName(res) : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the control is one of a bar of tabs: a control beside it holds a picture of its state too (which tab is open shows in the page). */
    private static boolean tab(View control) {
        for (int i = 0; control.getParent() instanceof ViewGroup && i < ((ViewGroup) control.getParent()).getChildCount(); i++) {
            View other = ((ViewGroup) control.getParent()).getChildAt(i);
            for (int j = 0; other != control && other.hasOnClickListeners() && other instanceof ViewGroup && j < ((ViewGroup) other).getChildCount(); j++) {
                if (((ViewGroup) other).getChildAt(j) instanceof ImageView && statePicture(((ViewGroup) other).getChildAt(j)) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static StringBuilder ids(View v, StringBuilder sb) {
        if (shown(v) && v.getId() > 0 && !idName(v).isEmpty()) {
            sb.append(idName(v)).append(' ');
        }
        for (int i = 0; shown(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ids(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }

    static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
