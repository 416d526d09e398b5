/*
 * Robolectric tests that inflate layouts, launch a guide activity, host the contact list fragment,
 * build a custom header view, read a raw sound and resolve the manifest's provider and share
 * filter. Each test builds only what it checks: layouts under the app theme, the activity and
 * fragment through real lifecycle calls, and the manifest through the package manager.
 */
package com.alverio.torvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alverio.torvodex.view.view.ChatListViewHeader;
import com.alverio.torvodex.view.view.InterceptFrameLayout;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import com.alverio.torvodex.view.activity.DialogStyleActivity;
import com.alverio.torvodex.view.fragment.ContactListFragment;
import com.torvodex.umtv.simplexmpp.XmppModuleConfig;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The resources and manifest that the screens rest on: layouts with the views their code looks up, the notice sound, FileProvider, share filters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    private static View inflate(int layout) {
        Application app = RuntimeEnvironment.getApplication();
        // The app theme is set before inflating so that attributes the layouts take from the theme
        // resolve.
        app.setTheme(R.style.AppTheme);
        // With a null parent the root comes back unattached, which is enough for findViewById
        // checks.
        return LayoutInflater.from(app).inflate(layout, null);
    }

    @Test
    public void loginAndIndexLayoutsHoldTheViewsTheirScreensLookUp() {
        View login = inflate(R.layout.activity_login);
        assertTrue(login.findViewById(R.id.ed_login_account) instanceof EditText);
        assertTrue(login.findViewById(R.id.ed_login_password) instanceof EditText);
        // The button label must be exactly this text, as well as being a Button.
        assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
        assertTrue(login.findViewById(R.id.tv_login_forget_password) instanceof TextView);

        View index = inflate(R.layout.activity_index);
        assertTrue(index.findViewById(R.id.activity_main_content) instanceof InterceptFrameLayout);
        // a tab is one clickable container holding its icon and title
        ViewGroup msgTab = (ViewGroup) index.findViewById(R.id.activity_main_msg_layout);
        // assertSame requires the title to be a direct child of the tab container, not just
        // somewhere inside the layout.
        assertSame(msgTab, index.findViewById(R.id.activity_main_msg_title).getParent());
    }

    @Test
    public void guideScreenOpensOnItsTransparentThemeAndShowsOnlyTheAskedGuide() {
        // The extra "type" 1 is expected to hide the first guide and show the second one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogStyleActivity.class).putExtra("type", 1);
        // Only create() runs, so these checks cover what onCreate sets up, before the activity
        // resumes.
        DialogStyleActivity guide = Robolectric.buildActivity(DialogStyleActivity.class, intent).create().get();
        TypedArray theme = guide.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        assertTrue(theme.getBoolean(0, false));   // the manifest gives it the transparent theme
        // The TypedArray is recycled once its one attribute has been read.
        theme.recycle();
        assertEquals(View.GONE, guide.findViewById(R.id.contact_guide_01).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.contact_guide_02).getVisibility());
        // Clicking the second guide's button must finish the screen.
        guide.findViewById(R.id.contact_guide_02_btn).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void contactListLetterBarHighlightsTheTouchedLetter() throws Exception {
        // Builds a config with nothing set, so XmppManager holds the builder's defaults before the
        // fragment uses it.
        XmppManager.getInstance().init(XmppModuleConfig.builder().build());   // as the app's start does
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactListFragment contacts = ContactListFragment.getInstance(false);
        // commitNow attaches the fragment synchronously, so getView is non-null on the following
        // lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contacts).commitNow();
        shadowOf(Looper.getMainLooper()).idle();   // SetUPLetterNavio reads the bar as a LinearLayout of letters
        View bar = contacts.getView().findViewById(R.id.aazz);
        // Polls up to 200 times at 10 ms, about two seconds, and stops early once the bar is GONE.
        // If the bar never hides, the loop simply ends without failing.
        for (int i = 0; i < 200 && bar.getVisibility() != View.GONE; i++) {   // the first load: no contacts, the bar hides
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        bar.setVisibility(View.VISIBLE);   // as it shows once the list holds contacts
        // Letting 100 ms of main-looper time pass lets pending layout and posted work run, so the
        // letters have positions before the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView b = (TextView) bar.findViewById(R.id.az03);
        long now = SystemClock.uptimeMillis();
        // The letter's left and top are relative to its parent, the bar, so the point lands at the
        // letter's left edge, halfway down it.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, b.getLeft(), b.getTop() + b.getHeight() / 2, 0);
        // Returns true only if the bar consumes the down event.
        assertTrue(bar.dispatchTouchEvent(down));
        // The touched letter must switch to the theme's red text color.
        assertEquals(host.getResources().getColor(R.color.theme_red), b.getCurrentTextColor());
    }

    @Test
    public void chatListHeaderInflatesThroughItsOwnView() {
        ChatListViewHeader header = new ChatListViewHeader(RuntimeEnvironment.getApplication());
        // The refreshing state must make the header's progress bar visible.
        header.setState(ChatListViewHeader.STATE_REFRESHING);
        ProgressBar progress = (ProgressBar) header.findViewById(R.id.chat_listview_header_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void noticeSoundKeepsItsNumericIdAndPlaysFromThePackage() throws Exception {
        // ChatNotificationManager builds android.resource://<pkg>/2131165186 for voice notices.
        assertEquals(2131165186, R.raw.revcall);
        // The file is opened through the literal number rather than R.raw, so the check covers the
        // id that the URI actually uses.
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(2131165186);
        byte[] head = new byte[4];
        // read must return 4, so the file holds at least the four header bytes.
        assertEquals(4, in.read(head));
        in.close();
        // "RIFF" is the opening tag of a RIFF container file such as WAV.
        assertEquals("RIFF", new String(head, "US-ASCII"));
    }

    @Test
    public void manifestDeclaresFileProviderAndShareTargets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the camera and install paths: <external storage>/star/... (CommonUtils.getStarDir)
        File file = new File(Environment.getExternalStorageDirectory(), "star/image_files/a.jpg");
        // getUriForFile throws IllegalArgumentException when the manifest's provider paths do not
        // cover the file, so this line also checks the star/image_files path.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
        assertEquals("content", uri.getScheme());
        assertEquals("com.alverio.torvodex.fileprovider", uri.getAuthority());

        // setPackage limits resolution to this app, so other installed share targets do not count.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(app.getPackageName());
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(send, 0);
        // Exactly one activity in the app may accept an image send.
        assertEquals(1, targets.size());
        assertEquals("com.alverio.torvodex.view.share.activity.ShareActivity", targets.get(0).activityInfo.name);
    }
}
