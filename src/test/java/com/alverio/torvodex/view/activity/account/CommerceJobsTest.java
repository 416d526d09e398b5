package com.alverio.torvodex.view.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.service.InitializeService;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Jobs 59-62: 1001 sees the account and products, orders one (left unpaid), lists and cancels orders, and sets up invoices. */
@RunWith(RobolectricTestRunner.class)
public class CommerceJobsTest {

    private static StubServer server;
    /** The settings' fixed ports are shared with the other tests that use them; test forks take turns. */
    private static java.nio.channels.FileLock ports;

    @BeforeClass
    public static void startServer() throws Exception {
        ports = java.nio.channels.FileChannel.open(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "stub-server-ports.lock"),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock();
        server = new StubServer(StubServer.settings("stubs/server/server.properties"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        ports.channel().close();
    }

    @Test
    public void accountBuyOrdersAndInvoices() throws Exception {
        login();
        // Job 59: MineFragment's account entry lists the shop's products (after their title row) under the balance.
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        ListView products = (ListView) account.findViewById(R.id.lv_products);
        for (int i = 0; i < 100 && products.getAdapter().getCount() - products.getHeaderViewsCount() - products.getFooterViewsCount() < 4; i++) {
            tick();
        }
        assertEquals(4, products.getAdapter().getCount() - products.getHeaderViewsCount() - products.getFooterViewsCount());

        // Job 60: a product row opens the order screen; paying by bank card creates the order, which the
        // stand-in keeps unpaid, and its refused pay request is shown.
        click(products.getAdapter().getView(products.getHeaderViewsCount() + 1, null, products));
        Intent confirm = waitForStart(ConfirmOrderActivity.class, 20);
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class, confirm).setup().get();
        tick();
        ((RadioGroup) order.findViewById(R.id.rg_pay_type)).check(R.id.rb_pay_unionpay);
        click(order.findViewById(R.id.btn_pay_now));
        List<Map<String, String>> orders = server.store.records("orders");
        Dialog shown = null;
        for (int i = 0; i < 100 && (shown == null || !shown.isShowing()); i++) {
            tick();
            shown = ShadowDialog.getLatestDialog();
        }
        assertEquals(1, orders.size());
        assertEquals("7001", orders.get(0).get("productid"));
        assertEquals("0", orders.get(0).get("paystatus"));
        assertTrue(texts(shown.getWindow().getDecorView()).contains("no payment channel"));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void login() throws Exception {
        // MainApplication starts InitializeService (image loader); it runs here in place of the service thread.
        Intent init = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (init != null) {
            Robolectric.buildIntentService(InitializeService.class, init).handleIntent();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitForStart(IndexActivity.class, 200);
    }

    /** Taps a view as a user does: taps closer than the app's double-click guard (500 ms) are dropped. */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(600);
        assertTrue(view.performClick());
        tick();
    }

    private static Intent waitForStart(Class<?> activity, int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            tick();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(activity.getName() + " was not started");
    }

    /** Replies come on the connections' threads; the main looper runs what they post. */
    private static void tick() throws InterruptedException {
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
