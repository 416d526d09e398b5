package com.alverio.torvodex.view.fragment;

import static com.alverio.torvodex.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.start.Device;
import com.alverio.torvodex.view.activity.DetailsActivity;
import com.alverio.torvodex.view.activity.IndexActivity;
import com.alverio.torvodex.view.activity.PContactDetailsActivity;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;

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
 * Jobs 17, 24, 19 and 18: the contact tab's phone-book page lists every contact of the device's book,
 * marks the one whose number is a user's (the sync's answer), and a row opens the contact's card; a friend
 * deleted from its card leaves the friends page. Its own test process: the app's shared thread pool
 * and static friend lists keep the other contact-tab tests' work.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void bothPhoneBookContactsAreListedTheUserMarkedAndOneOpensItsCard() throws Exception {
        Robolectric.setupContentProvider(Device.PhoneBook.class, ContactsContract.AUTHORITY);
        Device.PhoneBook.add("老王", "13800000003");
        Device.PhoneBook.add("赵六", "13900000006");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        IndexActivity index = ContactFragmentTest.loginAs("13800000001");
        click(index.findViewById(R.id.activity_main_contact_layout));
        Fragment contact = index.getSupportFragmentManager().findFragmentByTag("contactFragment");
        click(contact.getView().findViewById(R.id.ll_phone_contact));
        Fragment phone = null;
        for (Fragment f : contact.getChildFragmentManager().getFragments()) {
            phone = f instanceof PhoneContactFragment ? f : phone;
        }
        ListView book = (ListView) phone.getView().findViewById(R.id.contactlistview);
        waitForText(book, "赵六");
        assertTrue(texts(book), texts(book).contains("老王"));
        // the sync's answer marks 老王's number as 王五's, a user's; 赵六's number is no user's
        waitForText(book, "王五");
        ContactFragmentTest.slideTo(index, book, "赵六");
        assertTrue(row(book, "老王").findViewById(R.id.tv_contact_name).isShown());
        assertFalse(row(book, "赵六").findViewById(R.id.tv_contact_name).isShown());
        click(row(book, "赵六").findViewById(R.id.rl_contact_list_item));
        assertEquals("赵六", ((PhoneContact) waitForStart(PContactDetailsActivity.class, 20).getSerializableExtra("phoneContact")).getName());

        // Job 18: a friend deleted from the card leaves the friends page (the server's friend sync says so)
        click(contact.getView().findViewById(R.id.rl_contact));
        ListView friends = (ListView) contact.getView().findViewById(R.id.contactlistview);
        ContactFragmentTest.slideTo(index, friends, "李四");
        click(row(friends, "李四").findViewById(R.id.ll_contact_list_item));
        DetailsActivity card = Robolectric.buildActivity(DetailsActivity.class, waitForStart(DetailsActivity.class, 20)).setup().get();
        click(card.findViewById(R.id.common_title_right_btn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_friend_del));
        for (int i = 0; i < 100 && texts(friends).contains("李四"); i++) {
            tick();
        }
        assertFalse(texts(friends), texts(friends).contains("李四"));
    }
}
