/*
 * Drives the settings screen's account jobs through Robolectric against the stub server that Steps
 * starts once per class. Each test logs in first, and the @After hook logs out so the next test
 * starts without an account. Screens are chained by waiting for the intent a click starts and
 * building the next activity from that intent. Results that travel through the server are polled
 * with tick until they appear or the loop's bound runs out. logOut is shared by the logout test:
 * it logs in, logs out through the settings dialog, checks what was cleared, and returns the login
 * screen.
 */
package com.alverio.torvodex.view.activity.mine;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.texts;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.alverio.torvodex.view.activity.UpdateBindNumActivity;
import com.alverio.torvodex.view.activity.UpdatePasswordActivity;
import com.alverio.torvodex.view.captcha.activity.InputCaptchaActivity;
import com.alverio.torvodex.view.captcha.activity.InputPhoneActivity;
import com.alverio.torvodex.view.fragment.MsgFragment;
import com.torvodex.umtv.simplexmpp.db.impl.AccountInfoDaoImpl;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account jobs of the settings screen (SettingActivity, reached from the mine tab's setting
 * row), for a user logged in through LoginActivity: log out, change the password, change the bound
 * phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    /**
     * Starts the shared stub server once for the whole class; the tests read account changes back
     * from its store.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    /**
     * Runs after every test, so each test begins with no logged-in account whatever state it left
     * behind.
     */
    @After
    public void logout() throws Exception {
        Steps.logout();
    }

    @Test
    public void logoutForgetsTheAccountAndOpensTheLoginScreen() throws Exception {
        // the login screen's requests reach the server after each logout (its disconnect and new connect once raced):
        // SMS-code login and reset password open their next screens
        for (int round = 0; round < 3; round++) {
            // Every round starts from a fresh login and logout, so the three rounds repeat the
            // disconnect-then-connect sequence.
            LoginActivity screen = logOut();
            click(screen.findViewById(R.id.tv_login_captcha));
            // waitForStart returns the intent the click started, and its second argument bounds
            // the wait; building the activity from that intent keeps its extras.
            InputPhoneActivity byCode = Robolectric.buildActivity(InputPhoneActivity.class, waitForStart(InputPhoneActivity.class, 20)).setup().get();
            ((EditText) byCode.findViewById(R.id.et_input_phone)).setText("13800000003");
            click(byCode.findViewById(R.id.btn_next_step));
            // Reaching the code-entry screen shows the SMS-code request was answered; the bound of
            // 100 leaves room for that server round trip.
            waitForStart(InputCaptchaActivity.class, 100);
        }
        // A final logout hands the login screen to Steps.resetPassword, which covers the reset
        // path after the same disconnect.
        Steps.resetPassword(logOut(), "13800000001");
    }

    /** 张三 logs in, then out through 设置 → 退出登录: the account is forgotten and the login screen opens. */
    private static LoginActivity logOut() throws Exception {
        Steps.login("13800000001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.rl_account_out));
        // The confirmation is shown as a dialog, so its button is looked up in the most recent
        // dialog ShadowDialog recorded.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_out));
        Intent login = waitForStart(LoginActivity.class, 20);
        // The phone that just logged out is passed to the login screen as its phone extra.
        assertEquals("13800000001", login.getStringExtra("phone"));
        // getCurrentAccount throws UnloginException when no account is current; if it returns
        // normally, the test fails.
        try {
            AccountInfoDaoImpl.getInstance(RuntimeEnvironment.getApplication()).getCurrentAccount();
            fail("an account is still current");
        } catch (UnloginException expected) {
            // no current account: the next start opens the login screen
        }
        // An empty JID shows that the XMPP manager no longer carries the old user.
        assertEquals("", XmppManager.getInstance().getUserJid());
        // the next login's chat sync must not reach this account's message list, which loads this account's chats
        assertNull(MsgFragment.handler);
        // The login screen is built from the started intent, so callers get it with the phone
        // extra it was given.
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        // This logs in user 1003 by phone, and its stored account is read back under that id at
        // the end.
        Steps.login("13800000003");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The account security row opens SwitchAccountActivity, where the password row is chosen.
        click(setting.findViewById(R.id.tv_account_security));
        SwitchAccountActivity security = Robolectric.buildActivity(SwitchAccountActivity.class, waitForStart(SwitchAccountActivity.class, 20)).setup().get();
        click(security.findViewById(R.id.rl_account_update_password));
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, waitForStart(UpdatePasswordActivity.class, 20)).setup().get();
        ((EditText) update.findViewById(R.id.ed_update_paw_old)).setText("123456");
        ((EditText) update.findViewById(R.id.ed_update_paw)).setText("abc789");
        ((EditText) update.findViewById(R.id.ed_update_paw_again)).setText("abc789");
        // The old password, the new one and its repeat are filled in before confirming; the two
        // new fields match.
        click(update.findViewById(R.id.btn_sure));
        // A successful change ends at the login screen, and only after that is the server's stored
        // password read.
        waitForStart(LoginActivity.class, 100);
        assertEquals("abc789", server.store.account("1003").password);
    }

    @Test
    public void boundPhoneIsChangedWithAnSmsCode() throws Exception {
        Steps.login("13800000002");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting.findViewById(R.id.tv_account_security));
        SwitchAccountActivity security = Robolectric.buildActivity(SwitchAccountActivity.class, waitForStart(SwitchAccountActivity.class, 20)).setup().get();
        click(security.findViewById(R.id.rl_account_update_phone));
        UpdateBindNumActivity bind = Robolectric.buildActivity(UpdateBindNumActivity.class, waitForStart(UpdateBindNumActivity.class, 20)).setup().get();
        ((EditText) bind.findViewById(R.id.ed_register_account)).setText("13900000002");
        // This asks the server to send a code to the new phone; the test reads the code from the
        // server store, not from an SMS.
        click(bind.findViewById(R.id.btn_get_code));
        String code = null;
        // Polls until the store holds a code for the new phone; the null check before get keeps a
        // missing entry from throwing a NullPointerException.
        for (int i = 0; i < 100 && code == null; i++) {
            tick();
            code = server.store.lastCode("13900000002") == null ? null : server.store.lastCode("13900000002").get("vc");
        }
        assertNotNull(code);
        ((EditText) bind.findViewById(R.id.ed_verification_code)).setText(code);
        click(bind.findViewById(R.id.btn_register));
        Dialog done = null;
        // Polls until the latest dialog's message contains the new phone, so a dialog without the
        // number does not end the wait.
        for (int i = 0; i < 100 && (done == null || !texts(done.findViewById(R.id.content_text)).contains("13900000002")); i++) {
            tick();
            done = ShadowDialog.getLatestDialog();
        }
        // The server must already hold the new phone before the success dialog is dismissed.
        assertEquals("13900000002", server.store.account("1002").phone);
        // Confirming the success dialog leads to the login screen, which receives the new phone as
        // its phone extra.
        click(done.findViewById(R.id.sure_button));
        assertEquals("13900000002", waitForStart(LoginActivity.class, 20).getStringExtra("phone"));
    }
}
