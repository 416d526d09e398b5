package com.alverio.torvodex.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.view.activity.AddContactsActivity;
import com.alverio.torvodex.view.activity.dial.CallActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.LoginActivity;
import com.alverio.torvodex.view.activity.PContactDetailsActivity;
import com.alverio.torvodex.view.activity.SearchAllActivity;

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
import org.robolectric.shadows.ShadowToast;

import com.alverio.torvodex.protocol.imp.InteractService;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContactRelation;
import com.torvodex.umtv.simplexmpp.db.impl.PhoneContactDaoImp;
import com.torvodex.umtv.simplexmpp.protocol.LoginManager;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

/**
 * The main screen's tabs and the contact tab's pages: user 1001 logs in, switches to the contact
 * tab, finds the stand-in server's departments on the organisation page, friend 1002 on the friends
 * page and room 5001 on the groups page, opens 1002's card from the friends page and deletes the
 * friend there, then opens the add-people screen from the tab's option menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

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
    public void contactTabListsTheOrganisationFriendsAndGroupsAndOpensAFriendsCard() throws Exception {
        IndexActivity index = loginAs("13800000001");
        click(index.findViewById(R.id.activity_main_contact_layout));
        Fragment contact = index.getSupportFragmentManager().findFragmentByTag("contactFragment");
        assertTrue(contact.isVisible());
        click(index.findViewById(R.id.activity_main_mine_layout));
        assertTrue(index.getSupportFragmentManager().findFragmentByTag("mineFragment").isVisible());
        assertTrue(!contact.isVisible());
        click(index.findViewById(R.id.activity_main_contact_layout));

        View page = contact.getView();
        click(page.findViewById(R.id.ll_organization));
        ListView org = find(ListView.class, contact.getChildFragmentManager().getFragments().get(0).getView());
        waitFor(org, "市场部");
        assertTrue(texts(org).contains("研发部"));

        click(page.findViewById(R.id.rl_contact));
        ListView friends = (ListView) page.findViewById(R.id.contactlistview);
        waitFor(friends, "李四");

        click(page.findViewById(R.id.ll_group));
        ListView groups = (ListView) page.findViewById(R.id.lv_grouplist);
        waitFor(groups, "项目讨论组");

        click(page.findViewById(R.id.rl_contact));
        click(row(friends, "李四").findViewById(R.id.ll_contact_list_item));
        Intent card = waitForStart(DetailsActivity.class, 20);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, card).setup().get();
        for (int i = 0; i < 100 && !texts(details.getWindow().getDecorView()).contains("13800000002"); i++) {
            tick();
        }
        assertTrue(texts(details.getWindow().getDecorView()), texts(details.getWindow().getDecorView()).contains("李四"));

        // The card's more button offers deleting the friend; the server drops the friendship and the card closes.
        click(details.findViewById(R.id.common_title_right_btn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_friend_del));
        for (int i = 0; i < 100 && !details.isFinishing(); i++) {
            tick();
        }
        assertTrue(details.isFinishing());
        assertFalse(server.store.friends.contains("1001:1002"));

        // Adding people: the contact tab's option menu opens AddContactsActivity, whose search row opens
        // SearchAllActivity; inviting by WeChat finds it not installed (share SDK stand-in).
        click(page.findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_add_contacts));
        AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class, waitForStart(AddContactsActivity.class, 20)).setup().get();
        tick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        click(add.findViewById(R.id.ll_search));
        waitForStart(SearchAllActivity.class, 20);
        click(add.findViewById(R.id.ll_weixin));
        assertEquals("尚未安装微信,请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The phone book sync as far as the app's own code goes (the host has no contacts provider, so
     * the book stands in the app's store as ContactLoader leaves it): after a change the app tells
     * the server, the server asks for the book and the app uploads it.
     */
    @Test
    public void aChangedPhoneBookIsUploadedWhenTheServerAsksForIt() throws Exception {
        IndexActivity index = loginAs("13800000001");
        PhoneContact contact = new PhoneContact();
        contact.setContactId("7");
        contact.setName("王五手机");
        contact.setMobile("13800000003");
        contact.setFlag(0);
        contact.setDate(System.currentTimeMillis());
        PhoneContactDaoImp.getInstance(index).addPhoneContacts(java.util.Collections.singletonList(contact));

        InteractService.setPhoneContact();
        String uploaded = null;
        for (int i = 0; i < 100 && uploaded == null; i++) {
            tick();
            for (Map<String, String> r : server.store.records("phone-book")) {
                uploaded = "1001".equals(r.get("profileId")) ? r.get("mobile") : uploaded;
            }
        }
        assertEquals("13800000003", uploaded);
    }

    /** A phone-book contact's card, as the phone-book list opens it: its number is called (the call screen opens with the person), and texting checks the SMS balance. */
    @Test
    public void aPhoneBookContactsCardCallsItsNumberAndChecksTheSmsBalance() throws Exception {
        loginAs("13800000001");
        PhoneContactRelation number = new PhoneContactRelation();
        number.setContactId("7");
        number.setMobile("13800000003");
        number.setShowMobile("138 0000 0003");
        number.setRelation(4);
        PhoneContact contact = new PhoneContact();
        contact.setContactId("7");
        contact.setName("王五手机");
        contact.setPhoneContactRelations(new java.util.ArrayList<>(java.util.Collections.singletonList(number)));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PContactDetailsActivity.class).putExtra("phoneContact", contact);
        PContactDetailsActivity card = Robolectric.buildActivity(PContactDetailsActivity.class, open).setup().get();
        tick();
        View page = card.getWindow().getDecorView();
        assertTrue(texts(page), texts(page).contains("王五手机") && texts(page).contains("138 0000 0003"));

        click(card.findViewById(R.id.ibtn_phone));
        Intent call = waitForStart(CallActivity.class, 100);
        assertEquals("13800000003", ((PersonInfo) call.getSerializableExtra("personInfo")).getMobile());
        // Texting goes through the user's spending account, whose SMS balance the server holds at 0.
        click(card.findViewById(R.id.ibtn_message));
        String shown = "";
        for (int i = 0; i < 100 && !shown.contains("无法发短信"); i++) {
            tick();
            shown = ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        assertTrue(shown, shown.contains("当前消费账户余额为0，无法发短信"));
    }

    @After
    public void logout() throws Exception {
        LoginManager.getInstance().logout();
        for (int i = 0; i < 40; i++) {
            org.jivesoftware.smack.XMPPConnection connection = XmppManager.getInstance().getConnection();
            if (connection == null || !connection.isConnected()) {
                break;
            }
            tick();
        }
    }

    public static IndexActivity loginAs(String phone) throws Exception {
        Intent init = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (init != null) {
            Robolectric.buildIntentService(com.alverio.torvodex.service.InitializeService.class, init).handleIntent();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_login_account)).setText(phone);
        ((EditText) login.findViewById(R.id.ed_login_password)).setText("123456");
        click(login.findViewById(R.id.btn_login));
        Intent index = waitForStart(IndexActivity.class, 200);
        IndexActivity indexActivity = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
        tick();
        return indexActivity;
    }

    public static void waitFor(ListView list, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !texts(list).contains(text); i++) {
            tick();
        }
        assertTrue(texts(list), texts(list).contains(text));
    }

    public static <T extends View> T find(Class<T> type, View view) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(type, ((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list's row showing text, as the adapter makes it (its click listener is the row's own). */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    public static String texts(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            StringBuilder all = new StringBuilder();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                all.append(texts(list.getAdapter().getView(i, null, list)));
            }
            return all.toString();
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps a view as a user does: taps closer than the app's double-click guard (500 ms) are dropped. */
    public static void click(View view) throws InterruptedException {
        Thread.sleep(600);
        assertTrue(view.performClick());
        tick();
    }

    public static Intent waitForStart(Class<?> activity, int ticks) throws InterruptedException {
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
    public static void tick() throws InterruptedException {
        Thread.sleep(50);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
