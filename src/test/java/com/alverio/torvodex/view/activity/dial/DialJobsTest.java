package com.alverio.torvodex.view.activity.dial;

import static com.alverio.torvodex.Steps.click;
import static com.alverio.torvodex.Steps.server;
import static com.alverio.torvodex.Steps.texts;
import static com.alverio.torvodex.Steps.tick;
import static com.alverio.torvodex.Steps.waitForStart;
import static com.alverio.torvodex.Steps.waitForText;
import static com.alverio.torvodex.view.activity.ChatSteps.login;
import static com.alverio.torvodex.view.activity.ChatSteps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.start.Device;
import com.alverio.torvodex.view.activity.ManagePhoneActivity;
import com.alverio.torvodex.view.activity.PContactDetailsActivity;
import com.alverio.torvodex.view.activity.SelectContactActivity;
import com.alverio.torvodex.view.activity.account.ConsumeListActivity;
import com.alverio.torvodex.view.activity.mine.EditPhoneActivity;
import com.alverio.torvodex.view.activity.mine.SwitchPhoneAccountActivity;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

/** Jobs 56-58: 1001 dials a number, chooses the paying account and the answering phone, and reads the call records. */
@RunWith(RobolectricTestRunner.class)
public class DialJobsTest {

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
        Steps.logout();
    }

    @Test
    public void dialChooseAccountsAndReadRecords() throws Exception {
        // Job 56: the Mine tab's 电话 row (below the fold, scrolled to) opens the dial pad.
        com.alverio.torvodex.view.activity.IndexActivity index = Robolectric.buildActivity(com.alverio.torvodex.view.activity.IndexActivity.class, login()).setup().get();
        click(index.findViewById(R.id.activity_main_mine_layout));
        View phoneRow = index.findViewById(R.id.tv_mine_torvodex_phone);
        index.findViewById(R.id.sv_mine).scrollTo(0, phoneRow.getTop());
        click(phoneRow);
        // The dial pad's number is asked of the server as a click-to-call; the stand-in has no
        // phone gateway and refuses, and the call screen opens with that state.
        DialActivity dial = Robolectric.buildActivity(DialActivity.class, waitForStart(DialActivity.class, 20)).setup().get();
        for (int id : new int[] {R.id.DigitOneButton, R.id.DigitThreeButton, R.id.DigitNineButton, R.id.DigitZeroButton}) {
            click(dial.findViewById(id));
        }
        click(dial.findViewById(R.id.ib_call));
        Intent call = waitForStart(CallActivity.class, 100);
        assertEquals("1390", ((PersonInfo) call.getSerializableExtra("personInfo")).getMobile());
        // (the screen itself isn't built: its endless pulse animation never lets Robolectric's looper idle)
        assertEquals("fail", call.getStringExtra("state"));
        // 联系人 opens the picker in its call mode; the colleague tapped there gets the dial pad's call.
        click(dial.findViewById(R.id.ib_contact));
        pick(Robolectric.buildActivity(SelectContactActivity.class, waitForStart(SelectContactActivity.class, 20)).setup().get(), "研发部", "赵六");
        assertEquals("赵六", ((PersonInfo) waitForStart(CallActivity.class, 100).getSerializableExtra("personInfo")).getName());
        // The call list's search row opens CallSearchActivity, which finds a colleague by name.
        ListView calls = (ListView) dial.findViewById(R.id.dial_list);
        View searchRow = calls.getAdapter().getView(0, null, calls);
        for (int i = 1; !searchRow.hasOnClickListeners(); i++) {
            searchRow = calls.getAdapter().getView(i, null, calls);  // after the list's own pull header
        }
        click(searchRow);
        CallSearchActivity search = Robolectric.buildActivity(CallSearchActivity.class,
                waitForStart(CallSearchActivity.class, 20)).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.et_search_content);
        keyword.setText("王五");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_search);
        for (int i = 0; i < 100 && !texts(found).contains("王五"); i++) {
            tick();
        }
        assertTrue(texts(found).contains("王五"));

        // Job 57: the paying account chosen (after the personal and the company's accounts: this phone) is stored by the server.
        SwitchPhoneAccountActivity accounts = Robolectric.buildActivity(SwitchPhoneAccountActivity.class).setup().get();
        tick();
        ListView list = (ListView) accounts.findViewById(R.id.lv_account_list);
        assertTrue(texts(list), texts(list).contains("示例科技有限公司"));
        click(Steps.row(list, "本机账号").findViewById(R.id.rl_item));
        List<Map<String, String>> config = server.store.records("account-config");
        for (int i = 0; i < 100 && config.isEmpty(); i++) {
            tick();
        }
        assertEquals("phone", config.get(0).get("value"));
        // The answering phone: ManagePhoneActivity opens EditPhoneActivity, whose number it sends to the server.
        ManagePhoneActivity manage = Robolectric.buildActivity(ManagePhoneActivity.class).setup().get();
        click(manage.findViewById(R.id.rl_listen_phone));
        Intent editIntent = waitForStart(EditPhoneActivity.class, 20);
        EditPhoneActivity edit = Robolectric.buildActivity(EditPhoneActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.ed_phone)).setText("13900000009");
        click(edit.rightBtn);
        Shadows.shadowOf(manage).receiveResult(editIntent, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
        for (int i = 0; i < 100 && server.store.records("member-answer").isEmpty(); i++) {
            tick();
        }
        assertEquals("13900000009", server.store.records("member-answer").get(0).get("answer-number"));

        // Job 58: MyAccountActivity's menu opens the call records; with no call ever placed the list is empty.
        Intent records = new Intent(RuntimeEnvironment.getApplication(), ConsumeListActivity.class);
        records.putExtra("type", com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryRecordPacket.TYPE_VOICE);
        ConsumeListActivity consume = Robolectric.buildActivity(ConsumeListActivity.class, records).setup().get();
        View empty = consume.findViewById(R.id.tv_empty);
        for (int i = 0; i < 100 && empty.getVisibility() != View.VISIBLE; i++) {
            tick();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * The dial search: typed, then with the search key, each lists its hits (the list drawn between, as a
     * device's frames draw it); the phone book's 赵六 opens on his card with his number, which 打电话 and 短信 use.
     */
    @Test
    public void twoDialSearchesListTheirHitsAndAPhoneBookCardUsesItsNumber() throws Exception {
        Robolectric.setupContentProvider(Device.PhoneBook.class, ContactsContract.AUTHORITY);
        Device.PhoneBook.add("赵六", "13912345678");
        Device.PhoneBook.add("何小燕", "13755556666");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(com.alverio.torvodex.view.activity.IndexActivity.class, login()).setup();
        System.gc();  // the store's cache holds its rows weakly: the search reads them anew, as a device does after a while
        CallSearchActivity search = Robolectric.buildActivity(CallSearchActivity.class).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.et_search_content);
        ListView found = (ListView) search.findViewById(R.id.lv_search);
        // 李四, then 何小燕 with the search key: her row (no number of hers holds the key) reuses 李四's
        keyword.setText("李四");
        waitForText(found, "13800000002");
        tick();
        keyword.setText("何小燕");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 100 && texts(found).contains("到服务器搜索"); i++) {
            tick();
        }
        String row = Steps.shownTexts(Steps.row(found, "何小燕"));
        assertFalse(row, row.contains("13800000002"));
        keyword.setText("赵");
        waitForText(found, "手机通讯录");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        found.draw(new Canvas(Bitmap.createBitmap(found.getWidth(), found.getHeight(), Bitmap.Config.ARGB_8888)));
        waitForText(found, "13800000005");  // the colleague 赵六, from the server
        assertTrue(texts(found), texts(found).contains("手机通讯录"));

        tick();
        click(Steps.row(found, "手机通讯录").findViewById(R.id.rl_item));
        PContactDetailsActivity card = Robolectric.buildActivity(PContactDetailsActivity.class,
                waitForStart(PContactDetailsActivity.class, 20)).setup().get();
        tick();
        assertTrue(texts(card.findViewById(R.id.ll_phones)), texts(card.findViewById(R.id.ll_phones)).contains("13912345678"));
        click(card.findViewById(R.id.ibtn_phone));
        assertEquals("13912345678", ((PersonInfo) waitForStart(CallActivity.class, 100).getSerializableExtra("personInfo")).getMobile());
        click(card.findViewById(R.id.ibtn_message));
        assertEquals("13912345678", Shadows.shadowOf(card).getNextStartedActivity().getStringExtra("address"));
    }
}
