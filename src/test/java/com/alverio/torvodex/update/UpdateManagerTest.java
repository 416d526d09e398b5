/*
 * Drives the in-app update flow through Robolectric screens against a server that Steps starts
 * once for the class. The first test publishes a release record and its file on that server. It
 * then walks from settings to about to the version check and the offer screen, confirms the
 * dialog, runs the download service that the confirm starts, and waits for the install intent. The
 * second test builds the offer from an item made in the test and answers the storage permission
 * request with denials. Both reach the dialog through ShadowDialog.getLatestDialog, so any step
 * that opens another dialog changes what they read.
 */
package com.alverio.torvodex.update;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.Steps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.service.UpdateService;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.view.activity.AboutCloudRoomActivity;
import com.alverio.torvodex.view.activity.mine.SettingActivity;
import com.torvodex.umtv.simplexmpp.protocol.update.packet.GetUpdateInfoPacket.UpdateItem;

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

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/** Job 77: the about page's check finds a published release, downloads it and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, so both tests use the same server instance.
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Runs once, after both tests have finished.
        Steps.stopServer();
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        // Logs the test account in before any screen is built, so the settings and about screens
        // start as a signed-in user.
        Steps.login("13800000001");
        // the server publishes 9.0.1 (the app is 1.0)
        Path release = Paths.get(Steps.settings().getProperty("files"), "release", "app-9.0.1.apk");
        // Files.write does not create missing folders, so the release folder under the server's
        // files directory is made first; otherwise the write fails with NoSuchFileException.
        Files.createDirectories(release.getParent());
        // The file is 40960 zero bytes; the test only checks that the download reached 100% and
        // was handed to the installer, not what the bytes hold.
        Files.write(release, new byte[40960]);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("configId", "c9");
        r.put("version", "9.0.1");
        r.put("upgradeMode", "1");
        r.put("desc", "新版本说明");
        // Must match the name of the file written above, since that file is what the download
        // fetches.
        r.put("fileName", "app-9.0.1.apk");
        // The record is added before the check is clicked, so the check's query already sees
        // version 9.0.1, which is newer than the app's 1.0.
        server.store.records("release").add(r);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.tv_about_torvodex));
        // waitForStart returns the intent the click started, so the about screen is built with
        // whatever extras the settings screen put on it.
        AboutCloudRoomActivity about = Robolectric.buildActivity(AboutCloudRoomActivity.class, waitForStart(AboutCloudRoomActivity.class, 20)).setup().get();
        click(about.findViewById(R.id.rl_mine_update_version));
        // This bound is larger than the one for the screen switch above, since the check goes to
        // the server before the offer screen is started.
        Intent offer = waitForStart(UpdateShowActivity.class, 100);

        // Granting both storage permissions before the offer screen exists lets the confirm button
        // go straight to the download; the second test covers the path taken without them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(UpdateShowActivity.class, offer).setup();
        // Waiting for the record's description confirms that the dialog shows the published
        // release and not some other dialog.
        waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新版本说明");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
        // getNextStartedService removes each intent it returns from the queue, so the loop skips
        // other services and stops at UpdateService, or at null when the queue runs out, which
        // assertNotNull then reports.
        Intent download = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (download != null && !UpdateService.class.getName().equals(download.getComponent().getClassName())) {
            download = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(download);

        // Robolectric records startService calls without running them, so the test creates the
        // service itself and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        Intent install = null;
        // Polls up to 100 ticks; every started activity that is not ACTION_VIEW is taken off the
        // queue and dropped, so only the install intent ends the loop early.
        for (int i = 0; i < 100 && install == null; i++) {
            tick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }
        assertNotNull(install);
        // This MIME type marks the file as an Android package, which the system installer opens.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the dialog counted the download up to its end
        assertTrue(Steps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), Steps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已下载 100%"));
    }

    /** Job 77: refusing the storage permission for an optional update closes the offer instead of leaving an empty screen. */
    @Test
    public void aRefusedPermissionClosesAnOptionalOffer() throws Exception {
        // The offer is built from an item made here, with no server involved.
        UpdateItem item = new UpdateItem();
        item.setUpgradeMode(1);
        item.setFileName("app-9.0.1.apk");
        item.setDesc("新版本说明");
        // the launcher reads the screen's size first (dialogs take 0.8 of its width)
        CommonUtils.initScreenMetrics(Robolectric.buildActivity(Activity.class).setup().get());
        UpdateShowActivity offer = Robolectric.buildActivity(UpdateShowActivity.class,
                new Intent().putExtra(UpdateShowActivity.UPDATE_INFO, item)).setup().get();
        // No storage permission is granted in this test, so confirming asks for it instead of
        // starting the download.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
        // The recorded request supplies the request code and permission names, so the reply below
        // reaches the same handler that the system's answer would.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(offer).getLastRequestedPermission();
        offer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Checks that the screen was told to finish and was not left open once the dialog was
        // gone.
        assertTrue(offer.isFinishing());
    }
}
