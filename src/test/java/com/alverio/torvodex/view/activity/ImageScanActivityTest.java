/*
 * Tests ImageScanActivity, which receives an array of picture addresses under IMG_KEY, against a
 * server started once for the class. Two tests make a QR picture from a text, long-press the
 * PhotoView and choose the item that reads the code. One then expects DetailsActivity with the
 * person, the other a failure toast. The third test taps save on an http address while System.err
 * is captured, then checks that no StringIndexOutOfBoundsException was printed. longPressReads is
 * public so other test classes can reuse the same steps.
 */
package com.alverio.torvodex.view.activity;

import static com.alverio.torvodex.Steps.find;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.Steps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.alverio.torvodex.Steps;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import uk.co.senab.photoview.PhotoView;

/** Job 76: a long press on a picture holding a profile QR code offers to read it, which opens the person's details. */
@RunWith(RobolectricTestRunner.class)
public class ImageScanActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class; it is stopped after the last one.
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void theCodeInAPictureIsReadAndOpensThePerson() throws Exception {
        Steps.login("13800000001");
        String picture = "file://" + Steps.qrPicture("Profile1002").getPath();
        ImageScanActivity viewer = Robolectric.buildActivity(ImageScanActivity.class, new Intent()
                .putExtra(ImageScanActivity.IMG_KEY, new String[] {picture})).setup().get();
        longPressReads(viewer);
    }

    /** 保存 on a chat's picture (a file server address, no srcFileId in it) saves it and throws nothing. */
    @Test
    public void savingAPictureThrowsNothing() throws Exception {
        // Only initialization is done here, with no login.
        Steps.initialize();
        ImageScanActivity viewer = Robolectric.buildActivity(ImageScanActivity.class, new Intent().putExtra(ImageScanActivity.IMG_KEY,
                new String[] {"http://127.0.0.1:8080/download?fileId=1&fileName=blue.png&category=pri&type=im"})).setup().get();
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so each printed trace reaches the buffer at once; finally restores the
        // real stream even if the click throws.
        System.setErr(new PrintStream(printed, true));
        try {
            Steps.click(viewer.findViewById(com.alverio.torvodex.R.id.pic_gallery_save_btn));
        } finally {
            System.setErr(err);
        }
        // The captured output is the failure message, so a failing run shows the printed trace.
        assertFalse(printed.toString(), printed.toString().contains("StringIndexOutOfBoundsException"));
    }

    /** The code of an organisation the server doesn't know: its answer holds no organisation, and the viewer says so. */
    @Test
    public void aCodeOfAnUnknownOrganisationIsToldNotFound() throws Exception {
        Steps.login("13800000001");
        String picture = "file://" + Steps.qrPicture("CloudRoom99").getPath();
        ImageScanActivity viewer = Robolectric.buildActivity(ImageScanActivity.class, new Intent()
                .putExtra(ImageScanActivity.IMG_KEY, new String[] {picture})).setup().get();
        longPressAndRead(viewer);
        // Up to 100 ticks pass until the latest toast has this text, because the server's answer
        // arrives asynchronously.
        for (int i = 0; i < 100 && !"获取组织信息失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            tick();
        }
        assertEquals("获取组织信息失败", ShadowToast.getTextOfLatestToast());
    }

    /** A long press on the photo (its attacher's gesture detector answers it) offers to read the code of 李四's card, which opens it. */
    public static void longPressReads(ImageScanActivity viewer) throws Exception {
        longPressAndRead(viewer);
        Intent details = waitForStart(DetailsActivity.class, 100);
        assertEquals("李四", ((PersonInfo) details.getSerializableExtra("orgMembSumInfo")).getName());
    }

    private static void longPressAndRead(ImageScanActivity viewer) throws Exception {
        // find returns the PhotoView found in the window's view tree.
        PhotoView photo = find(PhotoView.class, viewer.getWindow().getDecorView());
        // The press is sent only once the picture has loaded into the view.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            tick();
        }
        long now = SystemClock.uptimeMillis();
        // Down and up share the same down time and the point (50, 50); between them the main
        // looper idles for one second, so the long-press delay passes and the gesture detector
        // fires.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(com.alverio.torvodex.R.id.lv_dialog);
        waitForText(options, "识别图中二维码");
        // The item at position 2, the third, is clicked; waitForText only checks that the
        // read-code text is in the list, not where.
        options.performItemClick(null, 2, 2);
    }
}
