/*
 * Walks the main screen's message tab to the scan option and feeds the scanner a picture of a QR
 * code. The code holds JSON with a live page address and a box id, and the scanner's result is
 * handed back to the main screen. The test then waits for the web page activity and checks the
 * address it was given: the live URL appears URL-encoded after "?url=", and the box id comes back
 * whole as the profileId query parameter.
 */
package com.alverio.torvodex.scan;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.EducationWebviewActivity;
import com.alverio.torvodex.view.activity.IndexActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.net.URLEncoder;

import cn.hugo.android.scanner.CaptureActivity;

/** Job 74: a live box's QR code opens the live page. */
@RunWith(RobolectricTestRunner.class)
public class ScanLiveCodeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void aScannedLiveBoxCodeKeepsTheBoxsAddressAsGiven() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(index.findViewById(R.id.activity_main_msg_layout));
        Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_scan_qr));
        Intent capture = waitForStart(CaptureActivity.class, 20);

        // only the live page's own address goes to https; the box's address goes as given, and its id (R&D) whole
        File picture = Steps.qrPicture("{\"url\":\"http://127.0.0.1:8080/live/9\",\"boxId\":\"R&D\"}");
        // The scanner is built from a copy of the captured launch intent with the picture's path
        // added, and its result intent goes back to the main screen by receiveResult as the answer
        // to that same request.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(capture).putExtra("path", picture.getPath())).setup().get();
        Shadows.shadowOf(index).receiveResult(capture, Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultIntent());

        String page = waitForStart(EducationWebviewActivity.class, 100).getStringExtra("url_auth");
        // The "&" after the encoded address proves the url parameter ends exactly there, so an
        // address sent unencoded or with extra text fails. The page string is the assertion
        // message, so a failure shows the whole URL.
        assertTrue(page, page.contains("?url=" + URLEncoder.encode("http://127.0.0.1:8080/live/9", "UTF-8") + "&"));
        // Uri.parse decodes the query, so "R&D" only comes back intact if it was percent-encoded
        // in the page address; a raw "&" would split it into profileId "R" and a separate "D"
        // parameter.
        assertEquals(page, "R&D", Uri.parse(page).getQueryParameter("profileId"));
    }
}
