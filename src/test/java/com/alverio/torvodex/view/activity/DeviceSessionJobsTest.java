/*
 * Robolectric tests of how the app's session reacts to the same account's other connections, and
 * of screens that authorize another device's login. A local server is started once for the class,
 * and the app's session is ended after each test. Most tests log the app in as 13800000001, then
 * open a second connection for the same account with device() and send stanzas from it. They then
 * tick until a dialog, a started activity or a change in server.store shows the app's response.
 * Tests that change the shared account in server.store restore it in finally, so later tests and
 * device() can still log in with the original phone and password.
 */
package com.alverio.torvodex.view.activity;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.texts;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alverio.torvodex.AppConfig;
import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.ModifyPwdPacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.SetBindPhonePacket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.m.MQrLoginAPI;
import com.torvodex.umtv.simplexmpp.protocol.qrlogin.m.entity.LoginStatusEntity;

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

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The user's session and other devices: put offline when the account logs in elsewhere or its
 * password or bound phone is changed elsewhere, a TV's or a web page's login authorized from the
 * phone, and the hidden server settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSessionJobsTest {

    /**
     * One server serves every test in the class, so it must be running before the first test's
     * login.
     */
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
        // Ends the app's session after each test, so no test starts on the previous one's login.
        Steps.logout();
    }

    /** Another device of the user: a plain connection with the app's login. */
    private static UXMPPTCPConnection device(String resource) throws Exception {
        // Security is disabled and the service name is "y", matching the user@y addresses the
        // tests send. With setSendPresence(false), logging in sends no initial presence.
        UXMPPTCPConnection device = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1").setPort(server.xmppPort).setSendPresence(false).build());
        device.connect();
        // Logs in with the app's own phone and password, so the server sees the same user on a
        // second resource. The resource (android, pc or tv) tells the connections apart.
        device.login("13800000001", "123456", resource, XmppManager.LoginType.phone_password.getVaule());
        return device;
    }

    @Test
    public void loginElsewhereWithTheSameAccountPutsTheAppOffline() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();  // a device lists the app's top task
        task.topActivity = index.getComponentName();
        // The activity manager now reports IndexActivity as the top activity while the second
        // login arrives.
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // A second phone-type login of the account is what makes the app show the offline notice.
        UXMPPTCPConnection other = device("android");
        try {
            click(dialogSaying(RuntimeEnvironment.getApplication().getString(R.string.offline_notice_content)).findViewById(R.id.sure_button));
            // The login screen is opened with the kicked account's phone as an extra.
            assertEquals("13800000001", waitForStart(LoginActivity.class, 20).getStringExtra("phone"));
            Thread.sleep(600);  // taps closer than the app's double-click guard are dropped
            Steps.login("13800000001");  // the user logs in again on the login screen
        } finally {
            other.disconnect();
        }
    }

    @Test
    public void passwordChangedOnAnotherDevicePutsTheAppOffline() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        UXMPPTCPConnection pc = device("pc");
        try {
            // the other device changes the password with the old one, as UpdatePasswordActivity sends it
            pc.sendStanza(new ModifyPwdPacket(ModifyPwdPacket.MODIFY_TYPE_OLD_PWD, "1001", "abc999", "123456"));
            // The dialog is awaited before the store is checked, so the server has handled the
            // change by then.
            Dialog dialog = dialogSaying(RuntimeEnvironment.getApplication().getString(R.string.change_psw_notice_content));
            assertEquals("abc999", server.store.account("1001").password);
            click(dialog.findViewById(R.id.sure_button));
            waitForStart(LoginActivity.class, 20);
            assertTrue(index.isFinishing());
        } finally {
            // Restores the password that device() and later logins use.
            server.store.account("1001").password = "123456";
            pc.disconnect();
        }
    }

    @Test
    public void boundPhoneChangedOnAnotherDevicePutsTheAppOffline() throws Exception {
        IndexActivity index = Steps.login("13800000001");
        UXMPPTCPConnection pc = device("pc");
        try {
            // The pc connection asks the server to bind account 1001 to another phone number.
            pc.sendStanza(new SetBindPhonePacket("1001@y/pc", "group.y", "1001", "13900000001"));
            click(dialogSaying("你的登录账号已经修改").findViewById(R.id.sure_button));
            waitForStart(LoginActivity.class, 20);
            assertTrue(index.isFinishing());
        } finally {
            // Restores the phone number that later tests log in with.
            server.store.account("1001").phone = "13800000001";
            pc.disconnect();
        }
    }

    /** The dialog the app shows with the text, once it shows it. */
    private static Dialog dialogSaying(String text) throws InterruptedException {
        // Polls up to 100 ticks, each time taking the most recently shown dialog. It stops once
        // that dialog's content text contains the wanted text, since earlier dialogs may still be
        // on top.
        Dialog dialog = null;
        for (int i = 0; i < 100 && (dialog == null || !texts(dialog.findViewById(R.id.content_text)).contains(text)); i++) {
            tick();
            dialog = ShadowDialog.getLatestDialog();
        }
        // Fails the test when no matching dialog appeared within the ticks.
        assertTrue(texts(dialog.findViewById(R.id.content_text)).contains(text));
        return dialog;
    }

    /** The big screen's login status as IndexActivity asks it at start. */
    private static int tvLoginStatus() throws InterruptedException {
        // -1 means no answer yet, since the statuses checked are 0, 1 and 2. After 100 ticks
        // without an answer, -1 is returned.
        final java.util.concurrent.atomic.AtomicInteger status = new java.util.concurrent.atomic.AtomicInteger(-1);
        MQrLoginAPI.getInstance().getTVLoginStatus().subscribe(new rx.functions.Action1<LoginStatusEntity>() {
            @Override
            public void call(LoginStatusEntity entity) {
                status.set(entity.getStatus());
            }
        });
        for (int i = 0; i < 100 && status.get() < 0; i++) {
            tick();
        }
        return status.get();
    }

    @Test
    public void tvLoginIsAuthorizedFromThePhone() throws Exception {
        Steps.login("13800000001");
        UXMPPTCPConnection pc = device("pc");
        // Asked while only a pc resource is connected, to show that a non-tv login does not count
        // as a logged-in TV.
        int pcOnly = tvLoginStatus();
        pc.disconnect();
        assertEquals(0, pcOnly);  // the user's pc is no logged-in TV
        UXMPPTCPConnection tv = device("tv");
        final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        // Collects each scan IQ of type set that reaches the tv connection. Returning null sends
        // no reply, so the test only records the command.
        tv.registerIQRequestHandler(new AbstractIqRequestHandler("scan", "scan.star", IQ.Type.set, IQRequestHandler.Mode.async) {
            @Override
            public IQ handleIQRequest(IQ iq) {
                commands.add(iq.toXML().toString());
                return null;
            }
        });
        try {
            // The tv announces that it is waiting for authorization, naming its own full address
            // and the profile id 1001.
            IQ waitAuth = new IQ("scan", "scan.star") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    xml.attribute("action", "tv_commond").rightAngleBracket();
                    xml.append("<header action='wait-auth'/><item name='from'>1001@y/tv</item><item name='to' type='profileid'>1001</item>");
                    return xml;
                }
            };
            waitAuth.setType(IQ.Type.set);
            waitAuth.setTo("scan.y");
            tv.sendStanza(waitAuth);
            // The app opens the authorize screen in response to the tv's request.
            Intent auth = waitForStart(AuthLoginActivity.class, 100);
            assertTrue(auth.getBooleanExtra("isTVLogin", false));
            // the big screen waits for the phone's approval (1); once approved, it is logged in (2)
            assertEquals(1, tvLoginStatus());

            AuthLoginActivity screen = Robolectric.buildActivity(AuthLoginActivity.class, auth).setup().get();
            click(screen.findViewById(R.id.btn_auth_login));
            // Waits up to 10 seconds for the command. A timeout yields null, which assertNotNull
            // reports.
            String command = commands.poll(10, TimeUnit.SECONDS);
            // The status is read after the command arrives, so the server has already recorded the
            // approval.
            assertEquals(2, tvLoginStatus());
            assertNotNull(command);
            assertTrue(command, command.contains("auth-pass"));
            // the device logs in with the user's id and token that the server puts in
            assertTrue(command, command.contains("1001 " + server.store.account("1001").token));
            assertTrue(screen.isFinishing());
        } finally {
            tv.disconnect();
        }
    }

    @Test
    public void webLoginBarcodeIsAuthorizedFromThePhone() throws Exception {
        Steps.login("13800000001");
        // as the scan result handler opens it for a web page's login code
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), AuthLoginActivity.class)
                .putExtra("content", "{\"device\":\"web\",\"barCode\":\"b42\",\"barSign\":\"s42\",\"tokenType\":\"1\"}");
        AuthLoginActivity screen = Robolectric.buildActivity(AuthLoginActivity.class, scanned).setup().get();
        click(screen.findViewById(R.id.btn_auth_login));
        // Ticks until the screen finishes, at most 100 times, since the approval call returns
        // asynchronously.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            tick();
        }
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // The server records the approving profile and the scanned bar code.
        assertEquals("1001", server.store.records("web-logins").get(0).get("profileId"));
        assertEquals("b42", server.store.records("web-logins").get(0).get("barCode"));
    }

    @Test
    public void hiddenSettingsScreenShowsNoSavedLoginsAndSwitchesTheEnvironment() throws Exception {
        Steps.login("13800000001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Twenty taps on the settings button open the hidden settings screen.
        for (int i = 0; i < 20; i++) {
            login.findViewById(R.id.btn_set_ip).performClick();
        }
        SetIpPortActivity settings = Robolectric.buildActivity(SetIpPortActivity.class, waitForStart(SetIpPortActivity.class, 20)).setup().get();
        ((EditText) settings.findViewById(R.id.et_input_ip)).setText("31.00.13");
        ((EditText) settings.findViewById(R.id.et_input_port)).setText("310013");
        // After saving, the saved-logins text must not show the account's password.
        click(settings.findViewById(R.id.btn_sure));
        assertFalse(((TextView) settings.findViewById(R.id.tv_account_paw)).getText().toString().contains("123456"));

        click(settings.findViewById(R.id.rb_test));
        // The environment switch is applied asynchronously, so the test ticks until AppConfig
        // reports TEST.
        for (int i = 0; i < 100 && AppConfig.getInstance().getConfig() != AppConfig.CONFIG.TEST; i++) {
            tick();
        }
        assertEquals(AppConfig.CONFIG.TEST, AppConfig.getInstance().getConfig());
        // Sixty more ticks let work that follows the switch finish before the radio button's state
        // is checked.
        for (int i = 0; i < 60; i++) {
            tick();
        }
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_test)).isChecked());
    }
}
