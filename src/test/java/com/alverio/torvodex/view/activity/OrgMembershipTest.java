/*
 * Exercises organisation and class membership through the app's screens and checks each result in
 * the server's store: orgs and orgsOf for memberships, members for a person's details in an
 * organisation, and records for logged requests. Each test logs in a seeded user by phone number
 * through loginAs, and the @After logout ends that session so the next test can log in as someone
 * else. A screen that a click starts is caught with waitForStart and then built from its intent,
 * because Robolectric only records started activities and does not run them. Effects that reach
 * the server asynchronously are awaited with bounded tick loops before each assertion.
 */
package com.alverio.torvodex.view.activity;

import static com.alverio.torvodex.Steps.*;
import static com.alverio.torvodex.view.fragment.ContactFragmentTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.R;
import com.alverio.torvodex.Steps;
import com.alverio.torvodex.view.activity.mine.ClassInfoActivity;
import com.alverio.torvodex.view.activity.mine.MsgUpdateActivity;
import com.alverio.torvodex.view.activity.mine.OrganizationInfoActivity;

import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.org.entity.OrgApplyInfo;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.ChatHelperMsgGroupPacket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;


import java.util.Map;

import stubserver.Store;

/**
 * Organisation and class membership: creating an organisation, applying to one that its creator
 * approves, joining one found by search with its key code, leaving one from my details, and
 * changing my nickname in a class.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the class test first: after another user's session the class list stays empty here
public class OrgMembershipTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    /** Each test logs in as its own user: the previous one logs out first. */
    @After
    public void logout() throws Exception {
        Steps.logout();
    }

    /** The message tab's 添加组织 opens the add screen, whose 创建组织 tab holds the form; the new organisation shows in the contact tab. */
    @Test
    public void aCreatedOrganisationHasItsCreatorAsMemberAndOpensTheContactTab() throws Exception {
        // User 13800000003 creates the organisation, and the assertions below expect 1003 as both
        // its creator and a member.
        IndexActivity first = loginAs("13800000003");
        click(first.findViewById(R.id.activity_main_msg_layout));
        click(first.getSupportFragmentManager().findFragmentByTag("msgFragment").getView().findViewById(R.id.common_title_right_btn));
        // The message tab's title button opens a popup window; its add-organisation row starts
        // AddContactsActivity, which is caught below.
        click(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_pop_window_option_add_org));
        AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class, waitForStart(AddContactsActivity.class, 20)).setup().get();
        click(add.findViewById(R.id.ll_create_org));
        // thirdFragment holds the creation form, and frames are drawn, at most 100, until
        // untouchable no longer reports the name field.
        View form = add.thirdFragment.getView();
        for (int i = 0; i < 100 && untouchable(form.findViewById(R.id.ed_org_name)) != null; i++) {
            ChatSteps.frame(add);
        }
        // The type and industry are picked from dialogs: the first type option, then the industry
        // selector confirmed as it opens.
        click(form.findViewById(R.id.tv_org_type));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_org_type1));
        click(form.findViewById(R.id.tv_org_industry));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sex_selector_confirm));
        ((EditText) form.findViewById(R.id.ed_org_name)).setText("新建科技");
        ((EditText) form.findViewById(R.id.ed_org_short)).setText("新建");
        ((EditText) form.findViewById(R.id.ed_org_contact)).setText("王五");
        ((EditText) form.findViewById(R.id.ed_org_email)).setText("wangwu@example.com");
        click(form.findViewById(R.id.btn_create_org));
        // Creating the organisation goes back to the main screen; waitForStart waits up to 100
        // rounds for that IndexActivity intent, which is built below so the contact tab can be
        // checked.
        Intent next = waitForStart(IndexActivity.class, 100);

        // Scans every organisation and keeps the last one whose name matches; created stays null
        // if none matches, so the assertion below needs the new one to be in the store.
        Store.Org created = null;
        for (Store.Org o : server.store.orgs.values()) {
            created = "新建科技".equals(o.name) ? o : created;
        }
        assertEquals("1003", created.creator);
        assertTrue(server.store.orgsOf("1003").contains(created.orgId));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
        Fragment contact = index.getSupportFragmentManager().findFragmentByTag("contactFragment");
        // The rebuilt main screen is expected to show the contact tab, and the list in that tab's
        // first child fragment is expected to show the new name.
        assertTrue(contact.isVisible());
        waitForText(find(ListView.class, contact.getChildFragmentManager().getFragments().get(0).getView()), "新建科技");
    }

    /** An organisation that asks for approval: 小明 applies to it found by its key code; its creator sees it at start and agrees. */
    @Test
    public void anApplicationIsAgreedByTheOrganisationsCreator() throws Exception {
        loginAs("13800000004");
        // the add screen's 找组织 tab leads to the organisation search
        AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
        click(add.findViewById(R.id.ll_search_org));
        // Frames are drawn, at most 100, until the search tab's entry can be touched.
        for (int i = 0; i < 100 && untouchable(add.secondFragment.getView().findViewById(R.id.ll_search)) != null; i++) {
            ChatSteps.frame(add);
        }
        click(add.secondFragment.getView().findViewById(R.id.ll_search));
        SearchOrgActivity search = Robolectric.buildActivity(SearchOrgActivity.class, waitForStart(SearchOrgActivity.class, 20)).setup().get();
        EditText key = (EditText) search.findViewById(R.id.ed_register_account);
        key.setText("SL2026");
        // Sending the search editor action starts the search the way the keyboard's search key
        // would.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_search);
        waitForText(found, "示例科技有限公司");
        click(row(found, "示例科技有限公司").findViewById(R.id.tv_search_nickname));
        // Tapping this organisation does not make the user a member at once: the server logs a
        // member-apply record, and the next assertion confirms that 1004 is not yet in
        // organisation 10.
        for (int i = 0; i < 100 && server.store.records("member-apply").isEmpty(); i++) {
            tick();
        }
        assertFalse(server.store.orgsOf("1004").contains("10"));
        Steps.logout();

        loginAs("13800000001");
        // After the creator logs in, pending applications arrive in MainApplication.orgApplyList;
        // the first one is expected to be for organisation 10.
        for (int i = 0; i < 100 && MainApplication.orgApplyList.isEmpty(); i++) {
            tick();
        }
        OrgApplyInfo apply = MainApplication.orgApplyList.get(0);
        assertEquals("10", apply.getOrgId());
        // The agreement is built from the application's id and sent directly on the XMPP
        // connection rather than through a screen.
        XmppManager.getInstance().getConnection().sendStanza(new ChatHelperMsgGroupPacket(apply.getApplyId(), true));
        // Organisation 10 appears among 1004's memberships only once the server has processed the
        // agreement.
        for (int i = 0; i < 100 && !server.store.orgsOf("1004").contains("10"); i++) {
            tick();
        }
        assertTrue(server.store.orgsOf("1004").contains("10"));
    }

    @Test
    public void anOrganisationFoundBySearchIsJoinedWithItsKeyCode() throws Exception {
        // An organisation put straight into the store, created by 1003 and carrying the key code
        // that the join must match; 1002 searches for it below.
        Store.Org other = new Store.Org();
        other.orgId = "11";
        other.name = "另一家公司";
        other.creator = "1003";
        other.agreeType = "1";
        other.keyCode = "KC2026";
        server.store.orgs.put(other.orgId, other);
        loginAs("13800000002");
        SearchOrgActivity search = Robolectric.buildActivity(SearchOrgActivity.class).setup().get();
        EditText key = (EditText) search.findViewById(R.id.ed_register_account);
        key.setText("另一");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) search.findViewById(R.id.lv_search);
        waitForText(found, "另一家公司");

        // The organisation asks for a key code: the join button opens the code row.
        View row = row(found, "另一家公司");
        // For this organisation the join tap opens the row's code entry instead of joining at
        // once.
        click(row.findViewById(R.id.tv_search_nickname));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_join).getVisibility());
        ((EditText) row.findViewById(R.id.et_join_code)).setText("KC2027");
        click(row.findViewById(R.id.btn_join));
        // A wrong code gives nothing to wait for, so a fixed 40 ticks pass before the check that
        // 1002 did not become a member.
        for (int i = 0; i < 40; i++) {
            tick();
        }
        assertFalse(server.store.orgsOf("1002").contains("11"));
        ((EditText) row.findViewById(R.id.et_join_code)).setText("KC2026");
        // With the right code the app goes back to the main screen, and by then the membership is
        // on the server.
        click(row.findViewById(R.id.btn_join));
        waitForStart(IndexActivity.class, 100);
        assertTrue(server.store.orgsOf("1002").contains("11"));
    }

    /** My organisation page, as my details' 组织信息 list opens it. */
    private static OrganizationInfoActivity myOrganisation() throws Exception {
        // Opens my details and waits for the organisation list to show the seeded name; it then
        // scrolls the page to its bottom so the row can be tapped, and builds the
        // OrganizationInfoActivity that the tap starts.
        MsgUpdateActivity mine = Robolectric.buildActivity(MsgUpdateActivity.class).setup().get();
        tick();
        ListView orgs = (ListView) mine.findViewById(R.id.lv_msg_list);
        waitForText(orgs, "示例科技有限公司");
        android.widget.ScrollView page = (android.widget.ScrollView) mine.findViewById(R.id.sv_msg);
        page.scrollTo(0, page.getChildAt(0).getHeight());  // the list lies below the fold
        tick();
        tap(orgs, "示例科技有限公司", false);
        return Robolectric.buildActivity(OrganizationInfoActivity.class, waitForStart(OrganizationInfoActivity.class, 20)).setup().get();
    }

    /** 李四's office phone and e-mail in his organisation, changed on its page, are kept by the server: they show after he logs in again. */
    @Test
    public void myOfficePhoneAndEmailShowAfterLoggingInAgain() throws Exception {
        loginAs("13800000002");
        OrganizationInfoActivity info = myOrganisation();
        // Each pair holds the row to tap on the organisation page and the input field on the edit
        // screen that row starts; values holds the text for the same index.
        int[][] edits = {{R.id.ll_msg_phone_company, R.id.ed_phone}, {R.id.ll_msg_email_company, R.id.ed_email}};
        String[] values = {"13912345678", "lisi@corp.example.com"};
        for (int e = 0; e < 2; e++) {
            click(info.findViewById(edits[e][0]));
            Intent editIntent = Shadows.shadowOf(info).getNextStartedActivity();
            // The edit screen's class is read from the started intent, so one loop handles both
            // edits whichever activity each row starts.
            android.app.Activity edit = Robolectric.buildActivity(Class.forName(editIntent.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), editIntent).setup().get();
            ((EditText) edit.findViewById(edits[e][1])).setText(values[e]);
            click(edit.findViewById(R.id.common_title_right_btn));
            // The edit screen's result code and data are handed back to the organisation page, as
            // the finished screen would return them.
            Shadows.shadowOf(info).receiveResult(editIntent, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
        }
        // Finds 1002's member entry in organisation 10, keeping the last match.
        Store.Member mb = null;
        for (Store.Member m : server.store.members) {
            mb = m.profileId.equals("1002") && m.orgId.equals("10") ? m : mb;
        }
        // the server keeps both and the page has taken both answers (a toast each) before the logout
        for (int i = 0; i < 100 && (!values[1].equals(mb.email) || org.robolectric.shadows.ShadowToast.shownToastCount() < 2); i++) {
            tick();
        }
        // Both fields are joined into one string, so a failure shows both stored values at once.
        assertEquals(values[0] + " " + values[1], mb.telOffice + " " + mb.email);
        Steps.logout();
        // orgList is compared by reference: the loop waits until the new login replaces the list
        // object, so the page below reads data loaded after the second login.
        java.util.List<?> before = MainApplication.orgList;
        loginAs("13800000002");
        for (int i = 0; i < 100 && MainApplication.orgList == before; i++) {
            tick();
        }
        info = myOrganisation();
        // The page's own fields must show both values, which it can only have from the server
        // after logging in again.
        assertEquals(values[0], ((TextView) info.findViewById(R.id.tv_msg_phone_company)).getText().toString());
        assertEquals(values[1], ((TextView) info.findViewById(R.id.tv_msg_email_company)).getText().toString());
    }

    @Test
    public void leavingAnOrganisationFromMyDetailsEndsTheMembership() throws Exception {
        loginAs("13800000003");
        MsgUpdateActivity mine = Robolectric.buildActivity(MsgUpdateActivity.class).setup().get();
        tick();
        ListView orgs = (ListView) mine.findViewById(R.id.lv_msg_list);
        waitForText(orgs, "示例科技有限公司");
        int position = 0;
        // Builds each row's view from the adapter until one contains the name; waitForText has
        // already shown the name in the list.
        while (!texts(orgs.getAdapter().getView(position, null, orgs)).contains("示例科技有限公司")) {
            position++;
        }
        // The item click is sent with a null view, and the found position serves as both the
        // position and the id.
        orgs.performItemClick(null, position, position);
        Intent details = waitForStart(OrganizationInfoActivity.class, 20);

        OrganizationInfoActivity info = Robolectric.buildActivity(OrganizationInfoActivity.class, details).setup().get();
        click(info.findViewById(R.id.common_title_right_btn));
        // The title button opens a dialog, and that dialog's exit button confirms leaving.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_out));
        // Waits up to 100 rounds for the server to stop listing organisation 10 among 1003's
        // memberships.
        for (int i = 0; i < 100 && server.store.orgsOf("1003").contains("10"); i++) {
            tick();
        }
        assertFalse(server.store.orgsOf("1003").contains("10"));
    }

    /**
     * With NAME_ASCENDING this test runs first: aClass sorts before aCreated because l comes
     * before r, and both sort before names starting with an because capital C comes before
     * lowercase n.
     */
    @Test
    public void aClassNicknameChangeReachesTheServer() throws Exception {
        IndexActivity index = loginAs("13800000001");
        // The main screen loads the user's schools and classes (MoosHttpManager.loadAllMoosInfos) before "me" is opened.
        for (int i = 0; i < 100 && com.torvodex.umtv.simplexmpp.db.impl.MoosClassInfoDaoImp.getInstance(index).getAllClasses().isEmpty(); i++) {
            tick();
        }
        MsgUpdateActivity mine = Robolectric.buildActivity(MsgUpdateActivity.class).setup().get();
        tick();
        ListView classes = (ListView) mine.findViewById(R.id.lv_class_list);
        waitForText(classes, "一年级一班");
        // Taps position 0; waitForText has already shown 一年级一班 in the list.
        classes.performItemClick(null, 0, 0);
        Intent card = waitForStart(ClassInfoActivity.class, 20);

        ClassInfoActivity classInfo = Robolectric.buildActivity(ClassInfoActivity.class, card).setup().get();
        click(classInfo.findViewById(R.id.activity_class_info_nick));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("班长张三");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sure_button));
        TextView nick = (TextView) classInfo.findViewById(R.id.activity_class_info_nick);
        // The nickname on the screen changes once the change is answered, so the loop waits for it
        // before reading the server's records.
        for (int i = 0; i < 100 && !"班长张三".equals(nick.getText().toString()); i++) {
            tick();
        }
        String stored = null;
        // Looks through the logged classmember records for classMemberId 8201 and keeps the last
        // name given for it.
        for (Map<String, String> m : server.store.records("classmember")) {
            stored = "8201".equals(m.get("classMemberId")) ? m.get("name") : stored;
        }
        assertEquals("班长张三", stored);
    }
}
