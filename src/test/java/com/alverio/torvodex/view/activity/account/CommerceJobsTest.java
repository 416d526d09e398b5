package com.alverio.torvodex.view.activity.account;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.texts;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.view.activity.ChatSteps.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.invoice.InvAdminActivity;
import com.alverio.torvodex.view.activity.invoice.InvClaimActivity;
import com.torvodex.umtv.simplexmpp.db.account.Invoice;
import com.torvodex.umtv.simplexmpp.db.account.OrderItems;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Jobs 59-62: 1001 sees the account and products, orders one (left unpaid), lists and cancels orders, and sets up invoices. */
@RunWith(RobolectricTestRunner.class)
public class CommerceJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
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
        Steps.tap(products, "通话时长 100 分钟", false);
        Intent confirm = waitForStart(ConfirmOrderActivity.class, 20);
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class, confirm).setup().get();
        tick();
        // WeChat pay, the first choice, needs the WeChat app, which is not installed here.
        click(order.findViewById(R.id.btn_pay_now));
        assertEquals("未安装微信，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.records("orders").isEmpty());
        ((RadioGroup) order.findViewById(R.id.rg_pay_type)).check(R.id.rb_pay_unionpay);
        click(order.findViewById(R.id.btn_pay_now));
        List<Map<String, String>> orders = server.store.records("orders");
        Dialog shown = null;
        for (int i = 0; i < 100 && (shown == null || !shown.isShowing() || shown.findViewById(R.id.tv_positive) == null); i++) {  // the loading dialog shows first
            tick();
            shown = ShadowDialog.getLatestDialog();
        }
        assertEquals(1, orders.size());
        assertEquals("7001", orders.get(0).get("productid"));
        assertEquals("1", orders.get(0).get("paystatus"));
        assertTrue(texts(shown.getWindow().getDecorView()).contains("no payment channel"));
        click(shown.findViewById(R.id.tv_positive));
        // Back on the account screen, the unpaid order shows as the menu's red dot.
        account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        View unpaid = account.findViewById(R.id.iv_tip_non_payment);
        for (int i = 0; i < 100 && unpaid.getVisibility() != View.VISIBLE; i++) {
            tick();
        }
        assertEquals(View.VISIBLE, unpaid.getVisibility());

        // Job 61: the account menu's orders list shows the order; its detail cancels it on the server.
        MyOrderActivity myOrders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView orderList = (ListView) myOrders.findViewById(R.id.lv_order_list);
        for (int i = 0; i < 100 && orderList.getAdapter().getCount() - orderList.getHeaderViewsCount() - orderList.getFooterViewsCount() < 1; i++) {
            tick();
        }
        assertEquals(1, orderList.getAdapter().getCount() - orderList.getHeaderViewsCount() - orderList.getFooterViewsCount());
        orderList.performItemClick(null, orderList.getHeaderViewsCount(), 0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                waitForStart(OrderDetailActivity.class, 20)).setup().get();
        tick();
        click(detail.findViewById(R.id.btn_cancel));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive));
        for (int i = 0; i < 100 && !"2".equals(orders.get(0).get("orderstatus")); i++) {
            tick();
        }
        assertEquals("2", orders.get(0).get("orderstatus"));
        // the cancelled order stays listed, and the open list reads 已取消 at once (not reloaded)
        for (int i = 0; i < 100 && !texts(orderList).contains("已取消"); i++) {
            tick();
        }
        assertTrue(texts(orderList), texts(orderList.getAdapter().getView(orderList.getHeaderViewsCount(), null, orderList)).contains("已取消"));
        // the open detail's pay countdown ends with the order: when its time runs out a day on, the order is not cancelled again
        java.util.function.LongSupplier orderChanges = () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "com.alverio.torvodex.notify_order_change".equals(sent.getAction())).count();
        long changes = orderChanges.getAsLong();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        for (int i = 0; i < 40; i++) {
            tick();
        }
        assertEquals(changes, orderChanges.getAsLong());

        // Job 62: no order is paid, so the invoice screen has none to claim; a claim (as InvAdminActivity
        // builds it) saves the title and address on the server, which refuses the invoice of an unpaid order.
        InvAdminActivity invoices = Robolectric.buildActivity(InvAdminActivity.class).setup().get();
        View none = invoices.findViewById(R.id.tv_empty);
        for (int i = 0; i < 100 && none.getVisibility() != View.VISIBLE; i++) {
            tick();
        }
        assertEquals(View.VISIBLE, none.getVisibility());
        Invoice invoice = new Invoice();
        OrderItems item = new OrderItems();
        item.setOrderid(orders.get(0).get("orderid"));
        item.setGeneralfee(orders.get(0).get("generalfee"));
        item.setOrdername(orders.get(0).get("ordername"));
        invoice.setOrderBeens(new java.util.ArrayList<OrderItems>(java.util.Collections.singletonList(item)));
        invoice.setInvoiceMoney(orders.get(0).get("generalfee"));
        Intent claimIntent = new Intent(RuntimeEnvironment.getApplication(), InvClaimActivity.class);
        claimIntent.putExtra("invoice", invoice);
        InvClaimActivity claim = Robolectric.buildActivity(InvClaimActivity.class, claimIntent).setup().get();
        tick();
        ((EditText) claim.findViewById(R.id.ed_inv_title)).setText("示例科技有限公司");
        ((EditText) claim.findViewById(R.id.ed_inv_people)).setText("张三");
        ((EditText) claim.findViewById(R.id.ed_inv_phone)).setText("13800000001");
        ((EditText) claim.findViewById(R.id.ed_inv_address)).setText("一号路 1 号");
        click(claim.findViewById(R.id.btn_ok));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        List<Map<String, String>> maps = server.store.records("invoice-maps");
        for (int i = 0; i < 100 && maps.isEmpty(); i++) {
            tick();
        }
        assertEquals("示例科技有限公司", maps.get(0).get("title"));
        assertTrue(server.store.records("invoices").isEmpty());
    }

    /** Job 61: an unpaid order's detail, left while its pay countdown runs, does not cancel the order when that time runs out. */
    @Test
    public void aDetailLeftDoesNotCancelItsOrderLater() throws Exception {
        login();
        Map<String, String> order = order(new java.util.Date());
        List<Map<String, String>> orders = server.store.records("orders");
        orders.add(order);
        try {
            ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", order.get("orderid"))).setup();
            TextView remain = (TextView) detail.get().findViewById(R.id.tv_remain_time);
            for (int i = 0; i < 100 && !remain.getText().toString().startsWith("23时"); i++) {
                tick();
            }
            assertTrue(remain.getText().toString(), remain.getText().toString().startsWith("23时"));
            // back: the screen is finished and destroyed
            detail.get().finish();
            detail.pause().stop().destroy();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
            for (int i = 0; i < 40; i++) {
                tick();
            }
            assertEquals("1", order.get("paystatus"));
        } finally {
            // the other cases count the orders on the shared server
            orders.remove(order);
        }
    }

    /** Job 61: a detail opened with only its order's id, 立即支付 tapped while the server is slow to answer does nothing; tapped once the detail shows, it opens the order to pay. */
    @Test
    public void payTappedBeforeTheDetailArrivesWaitsForTheOrder() throws Exception {
        login();
        Map<String, String> order = order(new java.util.Date());
        List<Map<String, String>> orders = server.store.records("orders");
        orders.add(order);
        try {
            OrderDetailActivity detail;
            // the server busy: the detail's request waits on it
            synchronized (server.store) {
                detail = Robolectric.buildActivity(OrderDetailActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", order.get("orderid"))).setup().get();
                click(detail.findViewById(R.id.btn_pay));
            }
            Steps.waitForText(detail.findViewById(R.id.tv_order_id), order.get("orderid"));
            click(detail.findViewById(R.id.btn_pay));
            Intent pay = waitForStart(ConfirmOrderActivity.class, 20);
            assertEquals(order.get("orderid"), ((com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean) pay.getSerializableExtra("order")).getOrderId());
        } finally {
            // the other cases count the orders on the shared server
            orders.remove(order);
        }
    }

    /** Job 61 paged: with a page of orders listed, a new order refreshes the list, and 查看更多 then asks for those older than the oldest listed. */
    @Test
    public void loadMoreAfterARefreshGoesOnFromTheOldestOrder() throws Exception {
        login();
        List<Map<String, String>> orders = server.store.records("orders");
        List<Map<String, String>> mine = new java.util.ArrayList<Map<String, String>>();
        for (int i = 0; i < 20; i++) {
            mine.add(order(new java.util.Date(System.currentTimeMillis() - (20 - i) * 60000L)));
        }
        orders.addAll(mine);
        org.jivesoftware.smack.StanzaListener asked = null;
        try {
            ActivityController<MyOrderActivity> list = Robolectric.buildActivity(MyOrderActivity.class).setup();
            ListView rows = (ListView) list.get().findViewById(R.id.lv_order_list);
            for (int i = 0; i < 100 && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() < 20; i++) {
                tick();
            }
            // the order screen on top makes a new order and tells the list, which refreshes when shown again
            list.pause().stop();
            mine.add(order(new java.util.Date()));
            orders.add(mine.get(20));
            com.alverio.torvodex.util.BroadcastSender.sendOrderChange(RuntimeEnvironment.getApplication(), null, null, null, true);
            // the list's receiver notes the change on a worker thread; the user goes back once it has
            java.lang.reflect.Field noted = MyOrderActivity.class.getDeclaredField("falgUpdate");
            noted.setAccessible(true);
            for (int i = 0; i < 100 && !noted.getBoolean(list.get()); i++) {
                tick();
            }
            list.restart().resume();
            for (int i = 0; i < 100 && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() < 21; i++) {
                tick();
            }
            assertEquals(21, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
            final List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<String>();
            asked = new org.jivesoftware.smack.StanzaListener() {
                @Override
                public void processPacket(org.jivesoftware.smack.packet.Stanza packet) {
                    sent.add(packet.toXML().toString());
                }
            };
            com.torvodex.umtv.simplexmpp.protocol.XmppManager.getInstance().getConnection().addPacketSendingListener(asked,
                    new org.jivesoftware.smack.filter.StanzaTypeFilter(com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderListPacket.class));
            // 查看更多, the list's footer
            assertTrue(rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick());
            for (int i = 0; i < 100 && sent.isEmpty(); i++) {
                tick();
            }
            assertTrue(sent.toString(), sent.get(0).contains(mine.get(0).get("createdate")));
        } finally {
            if (asked != null) {
                com.torvodex.umtv.simplexmpp.protocol.XmppManager.getInstance().getConnection().removePacketSendingListener(asked);
            }
            // the other cases count the orders on the shared server
            orders.removeAll(mine);
        }
    }

    /** An unpaid order of 1001's for 短信 100 条, made at that time, as the server keeps one. */
    private static Map<String, String> order(java.util.Date made) {
        Map<String, String> order = new java.util.LinkedHashMap<String, String>();
        String[] fields = {"orderid", server.store.newId(), "profileId", "1001", "ordername", "短信 100 条", "orderdetail", "100 条短信",
                "ordertype", "01", "orderstatus", "1", "paytypeid", "01", "paymethodid", "02", "totalfee", "8.0", "generalfee", "8.0",
                "createdate", new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(made), "paystatus", "1",
                "productid", "7003", "productname", "短信 100 条", "price", "8.0", "amount", "1", "comment", ""};
        for (int i = 0; i < fields.length; i += 2) {
            order.put(fields[i], fields[i + 1]);
        }
        return order;
    }

    @After
    public void logout() throws Exception {
        Steps.logout();
    }
}
