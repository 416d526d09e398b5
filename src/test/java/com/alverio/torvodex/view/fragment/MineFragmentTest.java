/*
 * Robolectric tests for the mine tab, run against a stub server that starts once for the class and
 * whose port the expected addresses are built from. The first test logs in, opens the follow row
 * and the share entry, then checks the web page's loaded URL and the clipboard text. The second
 * test builds the web page directly and drives its picture request through the camera and crop
 * results. It then waits for the page to get its upload callback. Both tests read Steps.server, so
 * the server must be running before any login.
 */
package com.alverio.torvodex.view.fragment;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.find;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.util.jsbridge.JsBridgeApi;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.WebPageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 69 and 70: the mine tab opens the followed-Moos H5 page of the settings' server, and its
 * share entry copies the invitation link the server's configuration names.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starting the server here, not per test, means both tests share one server and its state.
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void theFollowPageOpensAndTheShareEntryCopiesTheInvitationLink() throws Exception {
        // The index screen comes back already logged in as this number, and the tab clicks below
        // act on it.
        IndexActivity index = Steps.login("13800000001");
        click(index.findViewById(R.id.activity_main_mine_layout));
        Fragment mine = null;
        // The last MineFragment in the support manager is kept; if there is none, mine stays null
        // and the getView call below throws.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            mine = f instanceof MineFragment ? f : mine;
        }
        // The port is only known at run time, so the expected addresses are built from it rather
        // than fixed.
        String base = "127.0.0.1:" + Steps.server.httpPort;
        click(scrolledTo(mine.getView().findViewById(R.id.tv_mine_focus)));
        // Robolectric records the start without launching it, so the page is built and set up from
        // the intent that waitForStart returns, giving it a real WebView to inspect.
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, waitForStart(WebPageActivity.class, 20)).setup().get();
        WebView web = find(WebView.class, page.getWindow().getDecorView());
        // The follow page is expected over https, while the invitation link checked below is
        // expected over http.
        assertEquals("https://" + base + "/Moos/static/mobile/index.html#/myfollow", Shadows.shadowOf(web).getLastLoadedUrl());

        click(scrolledTo(mine.getView().findViewById(R.id.tv_mine_share_torvodex)));
        // The share entry opens a PopupWindow, and the latest one the application shadow saw is
        // taken.
        PopupWindow share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(share.getContentView().findViewById(R.id.ll_lianjie));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Ticking lets the queued copy run before the clipboard is read.
        tick();
        assertEquals("http://" + base + "/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The page asks for a picture: the photo, cropped by a crop app that hands back no intent (only its output file), is uploaded for the page. */
    @Test
    public void aPhotoCroppedWithoutAResultIntentIsUploadedForThePage() throws Exception {
        Steps.login("13800000001");
        // Permissions and a mounted external storage are set first, so the picture request goes on
        // to the camera rather than stopping on either.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, new Intent().putExtra("type", -1).putExtra("hasback", "hasback")
                .putExtra("url", "https://127.0.0.1:" + Steps.server.httpPort + "/Moos/static/mobile/index.html#/myfollow")).setup().get();
        WebView web = find(WebView.class, page.getWindow().getDecorView());
        ShadowActivity screen = Shadows.shadowOf(page);
        // This drains the for-result starts left by the login, so the next one taken after the
        // click is the camera's.
        while (screen.getNextStartedActivityForResult() != null) {
            // what the login asked of the system
        }
        JsBridgeApi.getPictureUrl(web, "1");
        tick();
        // dialog_btn1 is the camera choice; Steps.untouchable is polled for up to 100 ticks until
        // it returns null.
        android.view.View camera = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1);
        for (int i = 0; i < 100 && Steps.untouchable(camera) != null; i++) {
            tick();   // the dialog is laid out
        }
        click(camera);   // 拍照
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);   // the photo taken
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // The crop request names its output Uri in EXTRA_OUTPUT, and a stream is registered for
        // that Uri so the app can read the cropped file.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the crop app wrote its output, and hands back no intent
        Shadows.shadowOf(page.getContentResolver()).registerInputStreamSupplier(output,
                () -> new java.io.ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        // RESULT_OK with null data is the case under test: the result must be found through the
        // output Uri alone.
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        // The test waits up to 100 ticks for a loaded URL naming getPictureUrl, the call back into
        // the page.
        for (int i = 0; i < 100 && !Shadows.shadowOf(web).getLastLoadedUrl().contains("getPictureUrl"); i++) {
            tick();
        }
        // The URL itself is the failure message, so a wrong callback shows what was sent.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl(), Shadows.shadowOf(web).getLastLoadedUrl().contains("category=pri"));
    }

    /** The row scrolled into the tab's scroll view, as a finger would. */
    private static android.view.View scrolledTo(android.view.View row) throws InterruptedException {
        // With immediate true, the parents scroll the row's whole rect into view at once, and a
        // tick lets the layout settle before the click.
        row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
        tick();
        return row;
    }
}
