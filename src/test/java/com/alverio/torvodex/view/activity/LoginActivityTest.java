/*
 * Drives LoginActivity's form against the server that Steps starts once for the class and stops
 * after it, checking three outcomes of the login button: a right password starts IndexActivity and
 * finishes the login screen, a wrong one shows the login_wrong text in a dialog, and the dialog
 * after a wrong one leads on to the reset screen. Every test goes through login(), and because the
 * answer comes back asynchronously, each test polls with tick() for at most 200 rounds before it
 * asserts.
 */
package com.alverio.torvodex.view.activity;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login job: LoginActivity against the stand-in server, started on the ports the app's
 * settings (assets/config/release.xml) name, before the app's Application connects.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void seededPhoneAndPasswordOpenTheMainScreen() throws Exception {
        LoginActivity activity = login("13800000001", "123456");
        String started = null;
        // Each round takes the next intent that the application recorded as started, so screens
        // started before IndexActivity are passed over; if IndexActivity never comes, started
        // keeps the last class seen or null, and the assertion reports it.
        for (int i = 0; i < 200 && !IndexActivity.class.getName().equals(started); i++) {
            tick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started = next.getComponent().getClassName();
            }
        }
        assertEquals(IndexActivity.class.getName(), started);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() throws Exception {
        login("13800000001", "654321");
        String shown = null;
        // shown stays null until the latest dialog exists and holds a content_text view, so an
        // earlier dialog without that view keeps the loop going.
        for (int i = 0; i < 200 && shown == null; i++) {
            tick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.content_text);
            shown = content == null ? null : content.getText().toString();
        }
        // The text is compared with the string resource rather than a literal, so the check
        // follows the app's own wording.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_wrong), shown);
    }

    @Test
    public void afterAWrongPasswordTheResetFindsTheAccount() throws Exception {
        // the failed login closes its connection; the login screen's account lookups need the next one
        LoginActivity activity = login("13800000002", "654321");
        com.alverio.torvodex.util.CommonUtils.initScreenMetrics(activity);  // as the launcher does (dialogs take 0.8 of the width)
        Dialog dialog = null;
        // The loop ends once the latest dialog carries a sure_button, which sets that dialog apart
        // from any earlier one shown without it.
        for (int i = 0; i < 200 && (dialog == null || dialog.findViewById(R.id.sure_button) == null); i++) {
            tick();
            dialog = ShadowDialog.getLatestDialog();
        }
        click(dialog.findViewById(R.id.sure_button));
        UpdatePasswordActivity reset = Robolectric.buildActivity(UpdatePasswordActivity.class, Steps.resetPassword(activity, "13800000003")).setup().get();
        assertEquals("重置密码", ((TextView) reset.findViewById(R.id.common_title_middle_text)).getText().toString());
    }

    /**
     * Builds a fresh LoginActivity, types the phone and password, and presses the login button
     * without waiting for an answer; callers poll for the outcome.
     */
    private static LoginActivity login(String phone, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_login_account)).setText(phone);
        ((EditText) activity.findViewById(R.id.ed_login_password)).setText(password);
        Thread.sleep(600);  // CommonUtils.isDoubleClick drops a click within 500 ms of the last test's
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }
}
