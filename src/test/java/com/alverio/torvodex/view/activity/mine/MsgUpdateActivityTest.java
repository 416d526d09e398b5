/*
 * Exercises profile editing for user 1001 with Robolectric against the shared stub server. Edits
 * made on EditInfoActivity are passed back to the profile screen by hand with receiveResult, using
 * the intent that started the editor. Avatar changes go through the picture dialog: first a system
 * avatar is picked, then an album picture is cropped, with the test serving fixed bytes for the
 * cropper's output URI. Server-side effects are polled with tick under fixed bounds, and the
 * @After hook logs out so each test starts from a fresh login.
 */
package com.alverio.torvodex.view.activity.mine;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.Steps.waitForText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.HeadSelectActivity;
import com.torvodex.umtv.simplexmpp.db.impl.PersonInfoDaoImp;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.torvodex.umtv.simplexmpp.protocol.bean.HeadSelectBean;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 63 and 75: user 1001 edits the profile's name and picture, and opens the QR card from the profile. */
@RunWith(RobolectricTestRunner.class)
public class MsgUpdateActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void aNewNameReachesTheServerAndTheQrCardShowsTheProfile() throws Exception {
        Steps.login("13800000001");
        MsgUpdateActivity profile = Robolectric.buildActivity(MsgUpdateActivity.class).setup().get();
        // The profile opens with the seeded name before any edit is made.
        assertEquals("张三", ((TextView) profile.findViewById(R.id.tv_msg_name)).getText().toString());
        click(profile.findViewById(R.id.ll_msg_name));
        // The intent is kept because receiveResult matches a result to the request that started
        // it.
        Intent edit = waitForStart(EditInfoActivity.class, 20);
        EditInfoActivity name = Robolectric.buildActivity(EditInfoActivity.class, edit).setup().get();
        ((EditText) name.findViewById(R.id.edit_info_content)).setText("张小三");
        // rightBtn saves, and saving finishes the editor with its result set.
        click(name.rightBtn);
        assertTrue(name.isFinishing());
        // The editor's result code and intent are handed to the profile as if the editor had
        // returned, and the server update is expected only after that.
        Shadows.shadowOf(profile).receiveResult(edit, Shadows.shadowOf(name).getResultCode(), Shadows.shadowOf(name).getResultIntent());
        // The name reaches the server asynchronously, so the store is polled for up to 100 ticks.
        for (int i = 0; i < 100 && !"张小三".equals(server.store.account("1001").name); i++) {
            tick();
        }
        assertEquals("张小三", server.store.account("1001").name);
        // The profile's own label must show the new name as well, not only the server.
        assertEquals("张小三", ((TextView) profile.findViewById(R.id.tv_msg_name)).getText().toString());

        // Job 41: the second system avatar is chosen and saved; the mine tab's picture and the picker keep it
        click(profile.findViewById(R.id.rl_update_head));
        // dialog_btn3 opens the system-avatar picker, while dialog_btn2 below starts the album
        // choice.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn3));
        Intent pick = waitForStart(HeadSelectActivity.class, 20);
        HeadSelectActivity heads = Robolectric.buildActivity(HeadSelectActivity.class, pick).setup().get();
        GridView grid = (GridView) heads.findViewById(R.id.gv_head_select);
        // The grid's child views appear as the avatar list arrives, and at least two are needed to
        // pick the second one.
        for (int i = 0; i < 100 && grid.getChildCount() < 2; i++) {
            tick();
        }
        click(grid.getChildAt(1));
        click(heads.rightBtn);
        // The chosen URL is read from the picker's result, so the later checks compare against
        // what the picker returned rather than a fixed value.
        String chosen = Shadows.shadowOf(heads).getResultIntent().getStringExtra("headUrl");
        Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(heads).getResultIntent());
        for (int i = 0; i < 100 && !chosen.equals(server.store.account("1001").avatar); i++) {
            tick();
        }
        assertEquals(chosen, server.store.account("1001").avatar);
        // Twenty more ticks let the saved avatar reach the app's current person after the server
        // already holds it.
        for (int i = 0; i < 20; i++) {
            tick();
        }
        assertEquals(chosen, com.alverio.torvodex.MainApplication.currentPerson.getHeadIconUrl());
        // Reopening the picker checks its marks: exactly one avatar, the chosen one, must be
        // checked.
        click(profile.findViewById(R.id.rl_update_head));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn3));
        heads = Robolectric.buildActivity(HeadSelectActivity.class, waitForStart(HeadSelectActivity.class, 20)).setup().get();
        grid = (GridView) heads.findViewById(R.id.gv_head_select);
        // Here the wait is on the adapter count rather than on child views, because the checked
        // flags are read from the adapter's items.
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 2); i++) {
            tick();
        }
        java.util.List<String> checked = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            HeadSelectBean head = (HeadSelectBean) grid.getAdapter().getItem(i);
            if (head.isChecked()) {
                checked.add(head.getHeadUrl());
            }
        }
        assertEquals(java.util.Collections.singletonList(chosen), checked);

        // A picture from the album, cropped (the cropper writes to file:///sdcard/<millis>.jpg,
        // shared storage that the device's resolver serves), is uploaded and becomes the avatar
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The album choice starts an activity that Robolectric only records; the test takes that
        // intent and answers it with a picture URI.
        click(profile.findViewById(R.id.rl_update_head));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2));
        Intent album = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Shadows.shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/red.png")));
        // Answering the album result makes the screen start the cropper, whose output URI is
        // carried in EXTRA_OUTPUT.
        Intent crop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] picture = Files.readAllBytes(Paths.get("stubs/server/avatars/red.png"));
        // The resolver shadow serves the bytes of stubs/server/avatars/red.png for the crop
        // output, so the upload carries a known picture.
        Shadows.shadowOf(profile.getContentResolver()).registerInputStreamSupplier(cropped, () -> new ByteArrayInputStream(picture));
        Shadows.shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
        // The wait ends at the first change of avatar away from the system avatar chosen earlier.
        for (int i = 0; i < 100 && chosen.equals(server.store.account("1001").avatar); i++) {
            tick();
        }
        String uploaded = server.store.account("1001").avatar;
        // The new avatar URL is fetched over the network and must return exactly the bytes served
        // as the cropped picture.
        try (java.io.InputStream in = new java.net.URL(uploaded).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }

        click(profile.findViewById(R.id.rl_msg_qrcode));
        QrcodeActivity card = Robolectric.buildActivity(QrcodeActivity.class, waitForStart(QrcodeActivity.class, 20)).setup().get();
        // waitForText searches the card's whole view tree for the new name.
        waitForText(card.getWindow().getDecorView(), "张小三");
    }

    /** A detail address with spaces is saved as typed, and the profile shows it whole when opened again. */
    @Test
    public void aDetailAddressWithSpacesIsShownWholeAgain() throws Exception {
        Steps.login("13800000001");
        MsgUpdateActivity profile = Robolectric.buildActivity(MsgUpdateActivity.class).setup().get();
        click(profile.findViewById(R.id.ll_msg_detail_address));
        Intent edit = waitForStart(EditInfoActivity.class, 20);
        EditInfoActivity detail = Robolectric.buildActivity(EditInfoActivity.class, edit).setup().get();
        ((EditText) detail.findViewById(R.id.edit_info_content)).setText("一号路 1 号");
        click(detail.rightBtn);
        Shadows.shadowOf(profile).receiveResult(edit, Shadows.shadowOf(detail).getResultCode(), Shadows.shadowOf(detail).getResultIntent());
        // The address change is checked in the local person table, looked up by the logged-in JID.
        PersonInfoDaoImp people = PersonInfoDaoImp.getInstance(RuntimeEnvironment.getApplication());
        // Only the street part is matched while waiting, so the loop ends once the saved address
        // contains it.
        for (int i = 0; i < 100 && !people.getPersonInfoByJid(GeneralManager.getUserJid()).getAddress().contains("一号路"); i++) {
            tick();
        }
        // A fresh profile screen reads the address again, so the assertion covers what was stored,
        // spaces included.
        MsgUpdateActivity again = Robolectric.buildActivity(MsgUpdateActivity.class).setup().get();
        assertEquals("一号路 1 号", ((TextView) again.findViewById(R.id.tv_msg_detail_address)).getText().toString());
    }

    /** Saving a blank name on the name screen tells so and keeps the screen open. */
    @Test
    public void aBlankNameKeepsTheNameScreenOpen() throws Exception {
        Steps.login("13800000001");
        // The name screen is built directly with the current name as its extra, skipping the
        // profile screen.
        EditNamectivity name = Robolectric.buildActivity(EditNamectivity.class, new Intent().putExtra("name", "张三")).setup().get();
        ((EditText) name.findViewById(R.id.ed_name)).setText("");
        click(name.rightBtn);
        // The toast text is compared literally.
        assertEquals("姓名不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
    }

    /** Each test logs in as its own user: the previous one logs out first. */
    @After
    public void logout() throws Exception {
        Steps.logout();
    }
}
