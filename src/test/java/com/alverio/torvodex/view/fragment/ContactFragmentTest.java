package com.alverio.torvodex.view.fragment;

import static com.alverio.torvodex.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.AddContactsActivity;
import com.alverio.torvodex.view.activity.dial.CallActivity;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.PContactDetailsActivity;
import com.alverio.torvodex.view.activity.SearchAllActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;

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

import java.util.Map;

/**
 * The main screen's tabs and the contact tab's pages: user 1001 logs in, switches to the contact
 * tab, finds the stand-in server's departments on the organisation page, friend 1002 on the friends
 * page and room 5001 on the groups page, opens 1002's card from the friends page and deletes the
 * friend there, befriends 1003 by a request he accepts, then opens the add-people screen from the
 * tab's option menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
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
        waitForText(org, "市场部");
        assertTrue(texts(org).contains("研发部"));
        // 研发部 opens with all its people (their records were once written after the tree was drawn): 张三, stored
        // at login, shows at once, the others with the server's answer, which a user waits for
        com.alverio.torvodex.view.activity.ChatSteps.open(index, org, "研发部", "张三");
        waitForText(org, "赵六");
        // 张三 and 李四, also members of the school's class, are active as the server says (not 未激活)
        assertFalse(row(org, "张三").findViewById(R.id.tv_mine_activation).isShown());
        assertTrue(texts(org), texts(org).contains("赵六|") && texts(org).contains("钱七|") && texts(org).contains("测试组"));
        com.alverio.torvodex.view.activity.ChatSteps.open(index, org, "市场部", "李四");
        assertFalse(row(org, "李四").findViewById(R.id.tv_mine_activation).isShown());

        click(page.findViewById(R.id.rl_contact));
        ListView friends = (ListView) page.findViewById(R.id.contactlistview);
        waitForText(friends, "李四");

        click(page.findViewById(R.id.ll_group));
        ListView groups = (ListView) page.findViewById(R.id.lv_grouplist);
        waitForText(groups, "项目讨论组");

        click(page.findViewById(R.id.rl_contact));
        slideTo(index, friends, "李四");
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

        // A friend request reaches 王五 as the helper's card; his acceptance makes the two friends, and
        // 张三's friends, told of it, hold him.
        java.util.concurrent.BlockingQueue<org.jivesoftware.smack.packet.Message> received = new java.util.concurrent.LinkedBlockingQueue<>();
        com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection wangwu = com.alverio.torvodex.view.activity.ChatSteps.peer("13800000003", "android", received);
        try {
            InteractService.inviteBuddy("add", "1003@y", null);
            org.jivesoftware.smack.packet.Message request = com.alverio.torvodex.view.activity.ChatSteps.next(received);
            java.util.regex.Matcher thread = java.util.regex.Pattern.compile("thread=\"(\\d+)\"").matcher(request.getBody());
            assertTrue(request.getBody(), request.getBody().contains("action=\"add\"") && thread.find());
            wangwu.sendStanza(new com.alverio.torvodex.protocol.helpermsg.packet.ChatHelperMsgContactPacket("1003@y/android", "sec.y", true, thread.group(1)));
            com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp mine = com.torvodex.umtv.simplexmpp.db.impl.FriendBeanDaoImp.getInstance(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 100 && mine.getFriendBeanByPhone("13800000003") == null; i++) {
                tick();
            }
            assertTrue(server.store.friends.contains("1003:1001"));
            assertEquals("王五", mine.getFriendBeanByPhone("13800000003").getName());
        } finally {
            wangwu.disconnect();
        }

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
     * A picker's friends page lists the friends alone, not the service account the contact tab's
     * friends page showed before; back on the contact tab, a friend deleted goes from its page.
     */
    @Test
    public void aPickersFriendsPageHoldsOnlyFriendsAndTheContactTabDropsAFriendDeletedAfter() throws Exception {
        org.robolectric.android.controller.ActivityController<IndexActivity> main = Robolectric.buildActivity(IndexActivity.class, signIn("13800000001")).setup();
        IndexActivity index = main.get();
        click(index.findViewById(R.id.activity_main_contact_layout));
        View page = index.getSupportFragmentManager().findFragmentByTag("contactFragment").getView();
        click(page.findViewById(R.id.rl_contact));
        ListView friends = (ListView) page.findViewById(R.id.contactlistview);
        waitForText(friends, "小秘书");

        click(index.findViewById(R.id.activity_main_msg_layout));
        click(index.getSupportFragmentManager().findFragmentByTag("msgFragment").getView().findViewById(R.id.common_title_right_btn));
        PopupWindow option = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(option.getContentView().findViewById(R.id.rl_pop_window_option_create_group));
        main.pause();
        org.robolectric.android.controller.ActivityController<SelectContactActivity> picker = Robolectric.buildActivity(SelectContactActivity.class, waitForStart(SelectContactActivity.class, 20)).setup();
        click(picker.get().findViewById(R.id.ll_contact));
        ListView picked = (ListView) picker.get().findViewById(R.id.contactlistview);
        waitForText(picked, "李四");
        assertFalse(texts(picked), texts(picked).contains("小秘书"));
        picker.pause().stop().destroy();
        main.resume();

        click(index.findViewById(R.id.activity_main_contact_layout));
        slideTo(index, friends, "李四");
        click(row(friends, "李四").findViewById(R.id.ll_contact_list_item));
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, waitForStart(DetailsActivity.class, 20)).setup().get();
        for (int i = 0; i < 100 && !texts(details.getWindow().getDecorView()).contains("13800000002"); i++) {
            tick();
        }
        click(details.findViewById(R.id.common_title_right_btn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_friend_del));
        for (int i = 0; i < 100 && texts(friends).contains("李四"); i++) {
            tick();
        }
        assertTrue(texts(friends), !texts(friends).contains("李四") && texts(friends).contains("小秘书"));
    }

    /**
     * The phone book sync as far as the app's own code goes (the host has no contacts provider, so
     * the book stands in the app's store as ContactLoader leaves it): after a change the app tells
     * the server, the server asks for the book and the app uploads it.
     */
    @Test
    public void aChangedPhoneBookIsUploadedWhenTheServerAsksForIt() throws Exception {
        IndexActivity index = loginAs("13800000001");
        book(index, "7", "王五手机", "13800000003");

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

    /** Waits while the tab's pager slides (its scroll moves as frames are drawn) until the list's row holding text is shown. */
    static void slideTo(android.app.Activity activity, ListView list, String text) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && shownRow(list, text) == null; i++) {
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            tick();
        }
    }

    /** A contact as ContactLoader stores the phone's book: its number in a relation. */
    static void book(android.content.Context context, String id, String name, String mobile) throws Exception {
        PhoneContact contact = new PhoneContact();
        contact.setContactId(id);
        contact.setName(name);
        contact.setNameSortKey1(name);
        contact.setNameSortKey2(name);
        contact.setFlag(0);
        contact.setDate(System.currentTimeMillis());
        PhoneContactDaoImp.getInstance(context).addPhoneContacts(java.util.Collections.singletonList(contact));
        PhoneContactRelation number = new PhoneContactRelation();
        number.setContactId(id);
        number.setMobile(mobile);
        number.setShowMobile(mobile);
        com.torvodex.umtv.simplexmpp.db.impl.PhoneContactRelationDaoImp.getInstance(context).addPhoneContactDatas(java.util.Collections.singletonList(number));
    }

    /** A phone-book contact's card, as the phone-book list opens it: its number is called (the call screen opens with the person), and with no paying account stored, texting opens the SMS app with its number. */
    @Test
    public void aPhoneBookContactsCardCallsAndTextsItsNumber() throws Exception {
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
        // Texting: no paying account is stored (the server answers none, the app keeps none), so the
        // app sends it from this phone: it asks the system for the SMS app, with the contact's number.
        click(card.findViewById(R.id.ibtn_message));
        Intent sms = null;
        for (int i = 0; i < 100 && sms == null; i++) {
            tick();
            sms = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("13800000003", sms.getStringExtra("address"));
    }

    /** A phone-book number the sync marked as a user's (relation 1), a colleague who is no friend yet: the card offers 添加 for it. */
    @Test
    public void aPhoneBookCardOffersToAddAColleaguesNumber() throws Exception {
        loginAs("13800000001");
        PhoneContactRelation number = new PhoneContactRelation();
        number.setContactId("8");
        number.setMobile("13800000005");
        number.setShowMobile("138 0000 0005");
        number.setRelation(1);
        number.setProfileID("1005");
        PhoneContact contact = new PhoneContact();
        contact.setContactId("8");
        contact.setName("赵六手机");
        contact.setPhoneContactRelations(new java.util.ArrayList<>(java.util.Collections.singletonList(number)));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PContactDetailsActivity.class).putExtra("phoneContact", contact);
        PContactDetailsActivity card = Robolectric.buildActivity(PContactDetailsActivity.class, open).setup().get();
        for (int i = 0; i < 100 && card.findViewById(R.id.ll_add).getVisibility() != View.VISIBLE; i++) {
            tick();
        }
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_add).getVisibility());
        assertEquals(card.getString(R.string.add), ((android.widget.TextView) card.findViewById(R.id.tv_add)).getText().toString());
    }

    @After
    public void logout() throws Exception {
        Steps.logout();
    }

    /** Steps.login, after running the InitializeService MainApplication starts (here in place of the service thread). */
    public static IndexActivity loginAs(String phone) throws Exception {
        initialize();
        return login(phone);
    }
}
