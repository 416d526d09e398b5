/*
 * Covers three scan flows against the running server. A profile code opens the details screen for
 * the scanned person. An organisation code that the server lists no organisation for ends in an
 * error toast. A second add-people screen's scan opens the text page from that screen with a
 * slide-in animation. The first two reach the scanner through the message tab, the title's right
 * button and a popup option, then return the scanner's result intent to the main screen by
 * receiveResult. Each test logs in, and the After hook logs out so every test starts from its own
 * login.
 */
package com.alverio.torvodex.scan;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.AddContactsActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.TextScannerActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.hugo.android.scanner.CaptureActivity;

/** Job 74: the message list's scan option reads a profile's QR code and opens that person's details. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultHandlerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @After
    public void logout() throws Exception {
        Steps.logout();
    }

    @Test
    public void aScannedProfileCodeOpensThePersonsDetails() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(index.findViewById(R.id.activity_main_msg_layout));   // the main screen opens on the service tab
        Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        // The title button opens a popup of options; the shadow application's latest popup window
        // is the one just shown, which is why it is read right after the click.
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_scan_qr));
        Intent capture = waitForStart(CaptureActivity.class, 20);

        // the scanner stand-in reads the code from a picture in place of the camera: 李四's card
        File picture = Steps.qrPicture("Profile1002");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(capture).putExtra("path", picture.getPath())).setup().get();
        // Checking the result code first separates a picture the scanner could not read from a
        // failure later, in the main screen's handling of the result.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultCode());
        Shadows.shadowOf(index).receiveResult(capture, Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultIntent());

        Intent details = waitForStart(DetailsActivity.class, 100);
        // The scanned person arrives as a serializable extra under "orgMembSumInfo"; the null
        // check fails if the details screen was opened without the looked-up profile.
        PersonInfo person = (PersonInfo) details.getSerializableExtra("orgMembSumInfo");
        assertNotNull(person);
        assertEquals("李四", person.getName());
    }

    @Test
    public void aScannedCodeOfAnOrganisationTheServerDoesNotKnowSaysSo() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(index.findViewById(R.id.activity_main_msg_layout));
        Fragment msg = index.getSupportFragmentManager().findFragmentByTag("msgFragment");
        click(msg.getView().findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_scan_qr));
        Intent capture = waitForStart(CaptureActivity.class, 20);

        // an organisation's code whose organisation the server has not (any more): its summary lists none
        File picture = Steps.qrPicture("CloudRoom999999");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(capture).putExtra("path", picture.getPath())).setup().get();
        Shadows.shadowOf(index).receiveResult(capture, Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultIntent());

        // Each tick lets the server lookup and the main looper move on. Up to 100 ticks pass
        // before the assertion decides, and the loop stops as soon as the expected toast text is
        // the latest one.
        for (int i = 0; i < 100 && !"获取组织信息失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Steps.tick();
        }
        assertEquals("获取组织信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLaterScreensScanOpensThePageFromThatScreen() throws Exception {
        Steps.login("13800000001");
        // the add-people screen hands its scanner's result to ScanResultHandler, then goes
        ActivityController<AddContactsActivity> earlier = Robolectric.buildActivity(AddContactsActivity.class).setup();
        // Request code 1 with a plain "content" extra mimics the add-people screen's scanner
        // returning text that is neither a profile nor an organisation code, so the handler opens
        // the text page.
        Shadows.shadowOf(earlier.get()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("content", "hello"));
        waitForStart(TextScannerActivity.class, 20);
        // The first screen is taken through pause, stop and destroy before the second is built, so
        // the check below concerns the new screen and not the one the handler saw first.
        earlier.pause().stop().destroy();

        // opened again, its scan opens the text page from this screen, which slides it in
        AddContactsActivity later = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
        Shadows.shadowOf(later).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("content", "hello"));
        waitForStart(TextScannerActivity.class, 20);
        // The enter animation is read from the later screen's shadow, so it is only set there if
        // that screen, and not the destroyed earlier one, started the text page.
        assertEquals(R.anim.slide_in, Shadows.shadowOf(later).getPendingTransitionEnterAnimationResourceId());
    }
}
