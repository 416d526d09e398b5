/*
 * Each test first stores a current account through AccountInfoDaoImpl. It then gets the DAO
 * singletons for that account's database, writes entities through their update methods and reads
 * them back through the query methods. When a list is passed as the third update argument, it
 * collects the entries that were updated. After each test, clearAllDaoImp and init reset
 * AccountDBManager, so the next test starts without cached DAOs. Tests cover persons keyed by
 * profile id and an organisation with its department tree and member links. They also cover a chat
 * message updated by a later receipt, a notice with per-reader read states, and the
 * UnloginException thrown when no account is current.
 */
package com.torvodex.umtv.simplexmpp.db.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.torvodex.umtv.simplexmpp.db.AccountDBManager;
import com.torvodex.umtv.simplexmpp.db.account.ChatInfo;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgInfo;
import com.torvodex.umtv.simplexmpp.db.account.OrgMembDept;
import com.torvodex.umtv.simplexmpp.db.account.OrgMember;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNotice;
import com.torvodex.umtv.simplexmpp.db.account.ReliableNoticeInfo;
import com.torvodex.umtv.simplexmpp.db.common.AccountInfo;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The account database as its callers use it: a logged-in account (stored as XmppManager does
 * after authentication) opens its own database through AccountDBManager, and the DaoImps store
 * and read back what the protocol layer hands them. Real SQLite under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountDaoImpTest {

    /**
     * The Robolectric application, passed to every DAO lookup and to the account database.
     */
    private Context context;

    @Before
    public void logIn() {
        context = RuntimeEnvironment.getApplication();
        AccountInfo account = new AccountInfo();
        account.setUserName("13800000001");
        account.setAuthInfo("auth");
        account.setLoginType("0");
        account.setJid("1001@localhost");
        account.setProfileId("1001");
        account.setIsCurrentAccount(true);
        account.setIsRecent(true);
        // The DAOs below open the current account's database, so this must run before any
        // getInstance call.
        AccountInfoDaoImpl.getInstance(context).setCurrentAccount(account);
    }

    @After
    public void logOut() {
        // Dropping the cached DAO instances and re-initialising the manager means the next test's
        // getInstance calls open the database afresh.
        AccountDBManager.clearAllDaoImp(context);
        AccountDBManager.init();
    }

    @Test
    public void storesAndReadsBackAPerson() throws Exception {
        PersonInfoDaoImp persons = PersonInfoDaoImp.getInstance(context);
        PersonInfo person = person(2001, "Li Lei", "13900000002");
        person.setSex(1);
        person.setHeadIconUrl("http://127.0.0.1/h/2001.png");
        persons.updateWithProfileId(Arrays.asList(person), null, null);

        // The lookup uses the profileId@localhost form that the person helper builds.
        PersonInfo stored = persons.getPersonInfoByJid("2001@localhost");
        assertEquals("Li Lei", stored.getName());
        assertEquals(2001L, stored.getProfileId());
        assertEquals(1, stored.getSex());
        assertEquals("http://127.0.0.1/h/2001.png", stored.getHeadIconUrl());
        assertEquals("13900000002", persons.getPersonInfoByPhone("13900000002").getMobile());

        // the same profile again is an update, not a second row
        PersonInfo renamed = person(2001, "Li Lei Jr", "13900000002");
        List<PersonInfo> updated = new ArrayList<PersonInfo>();
        // The same profile id with a new name counts as an update. The collecting list therefore
        // gets exactly one entry, and the table still holds one person.
        persons.updateWithProfileId(Arrays.asList(renamed), null, updated);
        assertEquals(1, updated.size());
        assertEquals(1, persons.getAllPersonInfo().size());
        assertEquals("Li Lei Jr", persons.getPersonInfoByprofileId("2001").getName());
        // searchWithLimit finds the renamed person from the name fragment alone, returning at most
        // 10 results.
        assertEquals(1, persons.searchWithLimit("Jr", 10).size());
    }

    @Test
    public void storesAnOrganisationWithItsDepartmentsAndMembers() throws Exception {
        OrgInfo org = new OrgInfo();
        org.setOrgId("10");
        org.setName("Test Org");
        OrgInfoDaoImp.getInstance(context).updateWithId(org, null, null);

        DepartmentInfoDaoImp depts = DepartmentInfoDaoImp.getInstance(context);
        // Arguments are id, parent id, name and weight. Parent 0 makes Head office the single
        // root, and Sales and Support both hang under it.
        DepartmentInfo root = dept(100, 0, "Head office", 1);
        DepartmentInfo sales = dept(101, 100, "Sales", 2);
        DepartmentInfo support = dept(102, 100, "Support", 1);
        depts.updateWithProfileId(Arrays.asList(root, sales, support), null, null);

        OrgMemberDaoImp members = OrgMemberDaoImp.getInstance(context);
        members.updateWithMembId(Arrays.asList(member(5001, 2001), member(5002, 2002)), null, null);
        OrgMembDeptDaoImp membDepts = OrgMembDeptDaoImp.getInstance(context);
        // Both member links point at Support (102), with weights 2 and 1. No link points at Sales.
        membDepts.updateWithMembDeptId(Arrays.asList(membDept(9001, 5001, 2001, 102, 2), membDept(9002, 5002, 2002, 102, 1)), null, null);

        List<OrgInfo> orgs = OrgInfoDaoImp.getInstance(context).getOrgInfoAll();
        assertEquals("Test Org", orgs.get(0).getName());
        List<DepartmentInfo> roots = depts.getAllRootDept(orgs);
        assertEquals(1, roots.size());
        assertEquals("Head office", roots.get(0).getDepartmentName());
        List<DepartmentInfo> children = depts.getAllDeptByDept(roots.get(0));
        // Support (weight 1) is expected before Sales (weight 2), which puts the lower weight
        // first and is also the reverse of insertion order.
        assertEquals(Arrays.asList("Support", "Sales"), Arrays.asList(children.get(0).getDepartmentName(), children.get(1).getDepartmentName()));

        List<OrgMembDept> inSupport = membDepts.getAllMembDeptsByDept(children.get(0));
        assertEquals(2, inSupport.size());
        // Member 5002 has weight 1 against weight 2 for 5001, and is expected first.
        assertEquals(5002L, inSupport.get(0).getMemberId());
        // Counted for org 10 and department 102, matching the two links stored above.
        assertEquals(2, membDepts.getDeptMembCount(10, 102));
        // A department without members gives null, not an empty list.
        assertNull(membDepts.getAllMembDeptsByDept(children.get(1)));
        assertEquals(2, members.getOrgMembByOid("10").size());
        // Member rows keep the JID the helper derived from the profile id, so member 5001 maps to
        // profile 2001's JID.
        assertEquals("2001@localhost", members.getOrgMembByMemberId("5001").getJid());
    }

    @Test
    public void storesAChatMessageWithItsConversation() throws Exception {
        // The conversation id joins the two JIDs with a slash, the own JID first.
        String conversation = "1001@localhost/2001@localhost";
        ChatMsgDaoImp messages = ChatMsgDaoImp.getInstance(context);
        ChatMsg sent = chatMsg("p-1", conversation, 1, "hello", ChatMsg.SND_RCV_ING);
        // Stored first in the sending state, with the same packet id that the receipt below uses.
        messages.updateWithPacketId(sent, null, null);
        ChatInfo info = new ChatInfo();
        info.setConversationId(conversation);
        info.setUnreadCount(0);
        ChatInfoDaoImp.getInstance(context).updateWithId(info, null, null);

        // the server's receipt for the same packet updates the stored message
        List<ChatMsg> updated = new ArrayList<ChatMsg>();
        // The same packet id with the success state updates the stored row, which shows up once in
        // the collecting list, rather than adding a second row.
        messages.updateWithPacketId(chatMsg("p-1", conversation, 1, "hello", ChatMsg.SND_RCV_SUCCESS), null, updated);
        assertEquals(1, updated.size());

        // With a single stored message the page count is 1, and page 1 holds that message.
        assertEquals(1, messages.getChatMsgPage(conversation));
        List<ChatMsg> page = messages.getChatMsgByPage(1, conversation);
        assertEquals(1, page.size());
        assertEquals("hello", page.get(0).getContent());
        assertEquals(ChatMsg.SND_RCV_SUCCESS, page.get(0).getSndRcvState());
        // The receipt updated the only row, so no message is left in the sending state.
        assertEquals(0, messages.getSendIngMsg().size());
        assertNotNull(ChatInfoDaoImp.getInstance(context).getChatInfoById(conversation));
    }

    @Test
    public void storesANoticeAndWhoHasReadIt() throws Exception {
        ReliableNoticeDaoImp notices = ReliableNoticeDaoImp.getInstance(context);
        ReliableNotice notice = new ReliableNotice();
        notice.setNoticeId("n-1");
        notice.setOrgid("10");
        notice.setFromUser("2001@localhost");
        notice.setSubject("Holiday");
        notice.setContent("Office closed on Friday");
        notice.setSequence(1);
        notice.setSrcType(0);
        notice.setDate(new Date());
        notices.updateWithPacketId(notice, null, null);

        List<ReliableNoticeInfo> readers = new ArrayList<ReliableNoticeInfo>();
        readers.add(readState("n-1", "1001@localhost", true));
        readers.add(readState("n-1", "2002@localhost", false));
        // Two read-state rows for the notice: the own JID has read it, the other JID has not.
        RelNoticeInfoDaoImp.getInstance(context).updateWithId(readers, null, null);

        assertEquals(1, notices.getReliableNoticePage("10", 0));
        List<ReliableNotice> page = notices.getNoticeByPage(1, "10", 0, ReliableNoticeDaoImp.ORDER_TYPE_DESC);
        assertEquals(1, page.size());
        assertEquals("Holiday", page.get(0).getSubject());
        // getStatusById counts readers with the given status. One read row and one unread row make
        // both counts 1.
        assertEquals(1, RelNoticeInfoDaoImp.getInstance(context).getStatusById("n-1", true));
        assertEquals(1, RelNoticeInfoDaoImp.getInstance(context).getStatusById("n-1", false));
    }

    @Test(expected = UnloginException.class)
    public void noAccountDatabaseWithoutALoggedInAccount() throws Exception {
        // With no current account, even after re-initialising the manager, there is no account
        // database to open, so the first DAO lookup throws.
        AccountInfoDaoImpl.getInstance(context).clearCurrentAccount();
        AccountDBManager.init();
        PersonInfoDaoImp.getInstance(context);
    }

    /**
     * Builds a person whose JID is the profile id at localhost, the form the lookups above query
     * by.
     */
    private static PersonInfo person(long profileId, String name, String mobile) {
        PersonInfo person = new PersonInfo();
        person.setProfileId(profileId);
        person.setJid(profileId + "@localhost");
        person.setName(name);
        person.setMobile(mobile);
        return person;
    }

    private static DepartmentInfo dept(long id, long parentId, String name, int weight) {
        DepartmentInfo dept = new DepartmentInfo();
        dept.setOrgId(10);
        dept.setDepartmentId(id);
        dept.setParentId(parentId);
        dept.setDepartmentName(name);
        dept.setWeight(weight);
        return dept;
    }

    private static OrgMember member(long memberId, long profileId) {
        OrgMember member = new OrgMember();
        member.setOrgId(10);
        member.setMemberId(memberId);
        member.setProfileId(profileId);
        member.setJid(profileId + "@localhost");
        return member;
    }

    /**
     * Arguments are link id, member id, profile id, department id and weight, all in org 10.
     */
    private static OrgMembDept membDept(long id, long memberId, long profileId, long deptId, int weight) {
        OrgMembDept membDept = new OrgMembDept();
        membDept.setOrgId(10);
        membDept.setMemberDeptId(id);
        membDept.setMemberId(memberId);
        membDept.setProfileId(profileId);
        membDept.setDepartmentId(deptId);
        membDept.setWeight(weight);
        return membDept;
    }

    /**
     * Every message is a self-sent text message from 1001 to 2001. Only the packet id,
     * conversation, sequence, content and state vary.
     */
    private static ChatMsg chatMsg(String packetId, String conversation, long sequence, String content, int state) {
        ChatMsg msg = new ChatMsg();
        msg.setPacketId(packetId);
        msg.setConversationId(conversation);
        msg.setFromUser("1001@localhost");
        msg.setToUser("2001@localhost");
        msg.setMsgType("chat");
        msg.setSrcType(ChatMsg.SRC_TYPE_SELF);
        msg.setType(ChatMsg.MSG_TYPE_TEXT_PIC_AT);
        msg.setSequence(sequence);
        msg.setContent(content);
        msg.setSndRcvState(state);
        msg.setDate(new Date());
        return msg;
    }

    private static ReliableNoticeInfo readState(String noticeId, String jid, boolean read) {
        ReliableNoticeInfo info = new ReliableNoticeInfo();
        info.setNoticeId(noticeId);
        info.setJid(jid);
        info.setStatus(read);
        return info;
    }
}
