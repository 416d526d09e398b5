/*
 * Runs the sign-up, login and password-reset screens end to end under Robolectric against a server
 * that Steps starts once for the class. Before each test the app is relaunched from
 * WelcomeActivity, and the test waits until the XMPP connection is up; after each one Steps logs
 * out. A test builds a screen, fills its fields and clicks, then builds the next screen from the
 * intent waitForStart returns, so extras pass from one screen to the next. smsCode reads SMS codes
 * from the server's store, and results are checked against the account records in that store.
 */
package com.alverio.torvodex.view.activity;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.view.captcha.activity.InputCaptchaActivity;
import com.alverio.torvodex.view.captcha.activity.InputPhoneActivity;
import com.alverio.torvodex.view.captcha.activity.PerfectInfoActivity;
import com.alverio.torvodex.view.view.CaptchaEditText;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

/**
 * The account jobs a user does before logging in, from the login screen, against the stand-in
 * server (its SMS codes are kept in its store, where the test reads them as the user reads the
 * phone): the first start's guide pages, register, complete the profile, log in with an SMS code,
 * WeChat sign-in, reset a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Started once for the class, so every test talks to the same server and its stored accounts.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    /** The app's launch: WelcomeActivity opens the connection that the screens before login use. */
    @Before
    public void launch() throws Exception {
        MainApplication.getActivityList().clear();  // a new start of the app: the last test's screens are gone
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Ticks up to 100 times until the connection reports connected; the assertion below fails
        // the test if it never does.
        for (int i = 0; i < 100 && !XmppManager.getInstance().getConnection().isConnected(); i++) {
            tick();
        }
        assertTrue(XmppManager.getInstance().getConnection().isConnected());
    }

    @After
    public void logout() throws Exception {
        // Logging out after each test keeps one test's session from carrying into the next launch.
        Steps.logout();
    }

    @Test
    public void firstStartShowsFiveGuidePagesAndTheLastOneLeadsToLogin() throws Exception {
        // launch() found no saved account on a first start
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, waitForStart(SplashActivity.class, 100)).setup().visible().get();
        // There are five guide pages, at indexes 0 to 4.
        ViewPager pages = (ViewPager) splash.findViewById(R.id.vp_splash);
        // Swipes at most 8 times and stops at the last page; the bound ends the loop if a swipe
        // never turns the page.
        for (int i = 0; i < 8 && pages.getCurrentItem() < 4; i++) {
            swipe(pages);
        }
        assertEquals(4, pages.getCurrentItem());
        // A swipe on the last page has no page to turn to, and this is what opens the login
        // screen.
        swipe(pages);
        waitForStart(LoginActivity.class, 20);
        // The default of true means a flag that was never written reads as still the first start
        // and fails here.
        assertFalse(PrefsUtil.getBoolean(splash, "jkey_first_start_app", true, "star_prefsname"));
    }

    /** A finger drawn right to left across the view, and the frames that follow. */
    private static void swipe(View v) throws InterruptedException {
        // All events share this down time, and their event times are offsets from it.
        long t = SystemClock.uptimeMillis();
        // Drags along the middle row from 90% to 10% of the width, e.g. from 900 to 100 on a
        // 1000-pixel view.
        float y = v.getHeight() / 2f, right = v.getWidth() * 0.9f, left = v.getWidth() * 0.1f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        // Five moves 10 ms apart, each going a fifth of the way: 740, 580, 420, 260 and 100 in the
        // example above.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, right - (right - left) * i / 5, y, 0));
        }
        // The finger lifts at 60 ms, after the last move at 50 ms, at the left end.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, left, y, 0));
        // Twenty ticks, each with a drawn frame, give the pager time to settle on its page.
        for (int i = 0; i < 20; i++) {
            tick();
            View root = v.getRootView();  // a device draws each frame
            // createBitmap needs a nonzero width and height, so the view must already be laid out.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void newPhoneRegistersCompletesItsProfileAndOpensTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_login_register));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, waitForStart(RegisterActivity.class, 20)).setup().get();
        ((EditText) register.findViewById(R.id.ed_register_account)).setText("13900000009");
        // The code can only be read after this asks the server to send it; smsCode waits for it.
        click(register.findViewById(R.id.btn_get_code));
        ((EditText) register.findViewById(R.id.ed_verification_code)).setText(smsCode("13900000009"));
        click(register.findViewById(R.id.btn_register));

        // A larger bound, because registering goes through the server first.
        RegisterPWDActivity password = Robolectric.buildActivity(RegisterPWDActivity.class, waitForStart(RegisterPWDActivity.class, 100)).setup().get();
        ((EditText) password.findViewById(R.id.ed_update_paw)).setText("abc123");
        ((EditText) password.findViewById(R.id.ed_update_paw_again)).setText("abc123");
        click(password.findViewById(R.id.btn_sure));
        // The returned intent carries the profile id that the profile screen receives.
        Intent perfect = waitForStart(PerfectDataActivity.class, 200);
        Store.Account account = server.store.findAccount("13900000009");
        assertNotNull(account);
        assertEquals("abc123", account.password);
        // The server keeps the profile id as a string; it must equal the long extra, whose default
        // of 0 makes a missing extra fail.
        assertEquals(Long.parseLong(account.profileId), perfect.getLongExtra(PerfectDataActivity.DATA_PROFILE_ID, 0));

        PerfectDataActivity data = Robolectric.buildActivity(PerfectDataActivity.class, perfect).setup().get();
        ((EditText) data.findViewById(R.id.ed_data_name)).setText("赵六");
        click(data.findViewById(R.id.btn_data));
        waitForStart(IndexActivity.class, 200);
        // Reads the record found before the profile step, so the check relies on the store
        // changing that same object.
        assertEquals("赵六", account.name);
        assertEquals("1", account.improved);
    }

    @Test
    public void registeredPhoneLogsInWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_login_captcha));
        InputPhoneActivity phone = Robolectric.buildActivity(InputPhoneActivity.class, waitForStart(InputPhoneActivity.class, 20)).setup().get();
        ((EditText) phone.findViewById(R.id.et_input_phone)).setText("13800000002");
        click(phone.findViewById(R.id.btn_next_step));
        Intent next = waitForStart(InputCaptchaActivity.class, 100);
        // With a default of false, a missing extra fails the same way a false one does.
        assertTrue(next.getBooleanExtra("registered", false));

        InputCaptchaActivity captcha = Robolectric.buildActivity(InputCaptchaActivity.class, next).setup().get();
        // as the screen does when the SMS arrives
        ((CaptchaEditText) captcha.findViewById(R.id.cet_captcha)).setCaptcha(smsCode("13800000002"));
        click(captcha.findViewById(R.id.btn_next_step));
        waitForStart(IndexActivity.class, 200);
        // The signed-in user's JID shows that the session belongs to this phone's account.
        assertEquals("1002@y", XmppManager.getInstance().getUserJid());
    }

    @Test
    public void newPhoneSignsUpWithTheSmsCodeAndItsProfile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_login_captcha));
        InputPhoneActivity phone = Robolectric.buildActivity(InputPhoneActivity.class, waitForStart(InputPhoneActivity.class, 20)).setup().get();
        ((EditText) phone.findViewById(R.id.et_input_phone)).setText("13900000005");
        click(phone.findViewById(R.id.btn_next_step));
        Intent next = waitForStart(InputCaptchaActivity.class, 100);
        // Here the default is true, so a missing extra also fails; this number has no account yet.
        assertFalse(next.getBooleanExtra("registered", true));

        InputCaptchaActivity captcha = Robolectric.buildActivity(InputCaptchaActivity.class, next).setup().get();
        ((CaptchaEditText) captcha.findViewById(R.id.cet_captcha)).setCaptcha(smsCode("13900000005"));
        click(captcha.findViewById(R.id.btn_next_step));
        // An unregistered number is sent on to the profile screen, not to the main screen.
        PerfectInfoActivity info = Robolectric.buildActivity(PerfectInfoActivity.class, waitForStart(PerfectInfoActivity.class, 100)).setup().get();
        // The name comes first on the screen; the confirm button follows the password field's edits.
        ((EditText) info.findViewById(R.id.et_perfect_info_name)).setText("孙七");
        ((EditText) info.findViewById(R.id.et_perfect_info_password)).setText("pass55");
        click(info.findViewById(R.id.btn_perfect_info_confirm));
        waitForStart(IndexActivity.class, 200);
        // The record must hold the password and name typed on the profile screen.
        Store.Account account = server.store.findAccount("13900000005");
        assertEquals("pass55", account.password);
        assertEquals("孙七", account.name);
        assertEquals("1", account.improved);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_login_forget_password));
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, waitForStart(ForgetPasswordActivity.class, 20)).setup().get();
        ((EditText) forget.findViewById(R.id.ed_forget_phone)).setText("13800000003");
        click(forget.findViewById(R.id.btn_get_code));
        ((EditText) forget.findViewById(R.id.ed_forget_code)).setText(smsCode("13800000003"));
        click(forget.findViewById(R.id.btn_submit));
        // A correct code moves on to the new-password screen.
        Intent next = waitForStart(UpdatePasswordActivity.class, 100);

        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, next).setup().get();
        ((EditText) update.findViewById(R.id.ed_update_paw)).setText("new456");
        ((EditText) update.findViewById(R.id.ed_update_paw_again)).setText("new456");
        click(update.findViewById(R.id.btn_sure));
        // A successful reset leads back to the login screen.
        waitForStart(LoginActivity.class, 100);
        assertEquals("new456", server.store.findAccount("13800000003").password);
    }

    @Test
    public void weChatSignInSaysWeChatIsNotInstalled() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Asserts the exact toast text shown when WeChat is not found.
        click(login.findViewById(R.id.tv_login_weichat));
        // the share SDK's stand-in finds no WeChat app on the device
        assertEquals("尚未安装微信,请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** The code the server sent to the phone, once it is sent. */
    private static String smsCode(String phone) throws InterruptedException {
        // Polls up to 100 ticks; lastCode stays null until the server has sent a code to this
        // number.
        for (int i = 0; i < 100; i++) {
            Map<String, String> sms = server.store.lastCode(phone);
            if (sms != null) {
                // The code is kept under the vc field of the stored message.
                return sms.get("vc");
            }
            tick();
        }
        // A code that never arrives fails the test and names the number.
        throw new AssertionError("no code sent to " + phone);
    }
}
