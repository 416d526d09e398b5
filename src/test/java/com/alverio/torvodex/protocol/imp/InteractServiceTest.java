/*
 * Drives InteractService's static calls through the XmppManager singleton, whose private
 * connection field is set by reflection to a FakeConnection. Each test calls the service and takes
 * its request from the fake's sent list. It then builds a result or error reply with the same
 * stanza id, sent from the request's recipient, and feeds it back through processPacket so the
 * service's collectors see it. The listener records success and payload and counts down a latch
 * the test awaits. setUp initialises the manager and starts the modules on the fake; tearDown
 * clears both.
 */
package com.alverio.torvodex.protocol.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.XmppModuleConfig;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.protocol.ModuleAPI;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.torvodex.umtv.simplexmpp.protocol.org.response.ApplyListResponse;
import com.torvodex.umtv.simplexmpp.protocol.org.response.IsSameOrgResponse;
import com.torvodex.umtv.simplexmpp.protocol.profile.response.UserInfoResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * InteractService against a connection faked at the socket boundary: what it sends is captured,
 * and the reply is fed back through the connection's own receive path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InteractServiceTest {

    /** A connection that is "connected", keeps what is sent and can be handed incoming stanzas. */
    static class FakeConnection extends UXMPPTCPConnection {
        /**
         * Every stanza the service sends is kept here in order. A copy-on-write list does not
         * throw if the test reads it while another thread adds to it.
         */
        final List<Stanza> sent = new CopyOnWriteArrayList<>();

        FakeConnection() {
            super(UXMPPTCPConnectionConfiguration.builder().setServiceName("y").setHost("localhost").setPort(5222).build());
            // The flag is set directly, with no socket opened, so isConnected reports true and
            // sends pass the check below.
            connected = true;
        }

        /**
         * Sending depends on the flag alone, so setConnected(false) makes the service meet a
         * NotConnectedException.
         */
        @Override
        protected void throwNotConnectedExceptionIfAppropriate() throws SmackException.NotConnectedException {
            if (!isConnected()) {
                throw new SmackException.NotConnectedException();
            }
        }

        @Override
        protected void sendStanzaInternal(Stanza packet) {
            sent.add(packet);
        }

        void setConnected(boolean isConnected) {
            connected = isConnected;
        }

        /**
         * processPacket is the connection's own receive path, so the collectors and listeners the
         * service registered see the reply as if it came from the server.
         */
        void receive(Stanza stanza) throws InterruptedException {
            processPacket(stanza);
        }
    }

    private FakeConnection connection;
    private boolean success;
    private Object result;
    /**
     * The latch has a count of one: each test waits for a single onResult, since the reply may be
     * handled off the test thread.
     */
    private final CountDownLatch answered = new CountDownLatch(1);

    /**
     * The listener stores the outcome in fields that the tests read only after the latch is
     * awaited, except in the no-connection case.
     */
    private final InteractService.OnInteractListener listener = new InteractService.OnInteractListener() {
        @Override
        public void onResult(boolean isSuccess, Object obj) {
            success = isSuccess;
            result = obj;
            answered.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        // Domain y matches the fake connection's service name.
        XmppModuleConfig.Builder config = XmppModuleConfig.builder();
        config.setDomain("y");
        config.setResource("android");
        XmppManager.getInstance().init(config.build());
        connection = new FakeConnection();
        // After the singleton holds the fake, startAll binds the modules to it, so every request
        // the service makes lands in the sent list.
        setConnection(connection);
        ModuleAPI.startAll(connection);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the singleton's connection and the modules lets the next test start from its
        // own fake.
        setConnection(null);
        ModuleAPI.startAll(null);
    }

    /**
     * Writes XmppManager's private connection field on the singleton. getDeclaredField throws
     * NoSuchFieldException if no field of that name is declared.
     */
    private static void setConnection(UXMPPTCPConnection connection) throws Exception {
        Field field = XmppManager.class.getDeclaredField("connection");
        field.setAccessible(true);
        field.set(XmppManager.getInstance(), connection);
    }

    /**
     * Builds a server-style result that carries the request's stanza id, so the service's
     * collector matches it, and comes from the request's recipient. It holds one item with the
     * given status and code; each test adds its own tables.
     */
    private CommonInfoPacket reply(IQ request, String status, String code) {
        CommonInfoPacket reply = new CommonInfoPacket(IQ.Type.result);
        reply.setStanzaId(request.getStanzaId());
        reply.setFrom(request.getTo());
        Item item = new Item();
        item.setStatus(status);
        item.setCode(code);
        List<Item> items = new ArrayList<>();
        items.add(item);
        reply.setItems(items);
        return reply;
    }

    @Test
    public void getApplyListAsksForTheApplicationsAndHandsOnTheParsedList() throws Exception {
        InteractService.getApplyList("1001", 4, listener, RuntimeEnvironment.getApplication());

        assertEquals(1, connection.sent.size());
        CommonInfoPacket request = (CommonInfoPacket) connection.sent.get(0);
        assertEquals(IQ.Type.get, request.getType());
        assertEquals(ServiceDomain.getServiceGroup(), request.getTo());
        assertEquals("org", request.getApp());
        assertEquals("get-member-apply-info", request.getOper());
        Table table = request.getItems().get(0).getTables().get(0);
        assertEquals("profile-id,join-status", table.getH());
        // Row values follow the header order: 1001 for profile-id and 0;0 for join-status.
        assertEquals("1001,0;0", table.getR().get(0).getrValue());

        CommonInfoPacket reply = reply(request, "200", null);
        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        // Values follow the reply's header: apply id 7, org 3001, profile 1001, name Ann,
        // join-status 0.
        row.setrValue("7,3001,1001,Ann,0");
        rows.add(row);
        reply.getItems().get(0).getTables().add(new Table("member-apply-id,org-id,profile-id,name,join-status", rows));
        connection.receive(reply);

        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertTrue(success);
        ApplyListResponse response = (ApplyListResponse) result;
        assertEquals("200", response.getGetApplyListStatus());
        assertEquals(1, response.getApplyInfos().size());
        assertEquals("3001", response.getApplyInfos().get(0).getOrgId());
        assertEquals("0", response.getApplyInfos().get(0).getJoinStatus());
    }

    @Test
    public void usersAskedWithoutBroadcastComeBackAsAUserInfoResponse() throws Exception {
        InteractService.getUserInfoNoBroad("1001@y", "group.y", new ArrayList<com.torvodex.umtv.simplexmpp.db.account.UserInfo>(),
                RuntimeEnvironment.getApplication(), listener);
        // The reply answers the first sent request. Its single row, 1002,Ann, brings profile-id as
        // text, which the response reads back as the long 1002.
        CommonInfoPacket reply = reply((IQ) connection.sent.get(0), "200", null);
        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        row.setrValue("1002,Ann");
        rows.add(row);
        reply.getItems().get(0).getTables().add(new Table("profile-id,name", rows));
        connection.receive(reply);

        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertTrue(success);
        UserInfoResponse response = (UserInfoResponse) result;
        assertEquals("Ann", response.getNewUserInfos().get(0).getName());
        assertEquals(1002L, response.getNewUserInfos().get(0).getProfileId());
    }

    @Test
    public void aSameOrgBatchAnswersEachOtherPersonByProfileId() throws Exception {
        InteractService.isSameOrg("1001", Arrays.asList("1002", "1003"), listener);
        // isSameOrg sends one request per other person, two here. The first is answered with 1 and
        // the second with 0.
        for (int i = 0; i < 2; i++) {
            CommonInfoPacket reply = reply((IQ) connection.sent.get(i), "200", null);
            List<Row> rows = new ArrayList<>();
            Row row = new Row();
            row.setrValue(i == 0 ? "1" : "0");
            rows.add(row);
            reply.getItems().get(0).getTables().add(new Table("is-same-org", rows));
            connection.receive(reply);
        }

        // The latch falls once for the whole batch, with a list holding one answer per person. The
        // loop pairs 1002 with same and 1003 with not same, whatever their order.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        List<IsSameOrgResponse> answers = (List<IsSameOrgResponse>) result;
        assertEquals(2, answers.size());
        for (IsSameOrgResponse answer : answers) {
            assertEquals(answer.getProfileId1() == 1002L, answer.isSame());
        }
    }

    @Test
    public void aHistoryAnswerWithoutItemsIsNoSuccess() throws Exception {
        InteractService.getHistoryNotices(RuntimeEnvironment.getApplication(), null, new ArrayList<String>(),
                QueryHistoryMsgPacket.Role.receiver, listener);
        IQ request = (IQ) connection.sent.get(0);
        // The reply is a result with no items, which the service reports as a failure rather than
        // as an empty history.
        QueryHistoryMsgPacket reply = new QueryHistoryMsgPacket(null, null);
        reply.setType(IQ.Type.result);
        reply.setStanzaId(request.getStanzaId());
        reply.setFrom(request.getTo());
        connection.receive(reply);

        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertFalse(success);
    }

    @Test
    public void aPasswordChangeGoesThroughTheProfileModuleWithNewThenOldPassword() throws Exception {
        // The header puts the new password before the old one, matching the argument order here.
        InteractService.modifyPwd(0, "1001", "new-pw", "old-pw", listener);

        CommonInfoPacket request = (CommonInfoPacket) connection.sent.get(0);
        Table table = request.getItems().get(0).getTables().get(0);
        assertEquals("profile-id,password,old-password", table.getH());
        assertEquals("1001,new-pw,old-pw", table.getR().get(0).getrValue());
    }

    @Test
    public void aRefusedCodeReportsTheServersErrorCode() throws Exception {
        InteractService.getVertificationCode("group.y", "13800000000", listener);
        IQ request = (IQ) connection.sent.get(0);

        // With status 400 and code 0210301, the listener gets failure and that code string as its
        // payload.
        connection.receive(reply(request, "400", "0210301"));

        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertFalse(success);
        assertEquals("0210301", result);
    }

    /** The captcha sign-in's SMS request carries the registered flag and the image captcha the user typed. */
    @Test
    public void aCaptchaSignInCodeRequestCarriesTheTypedCaptcha() throws Exception {
        // The group is empty and registered is true, which the row writes as 1.
        InteractService.getVertificationCode("", true, "13800000000", "ab12", listener);

        CommonInfoPacket request = (CommonInfoPacket) connection.sent.get(0);
        assertEquals("get-vc", request.getOper());
        Table table = request.getItems().get(0).getTables().get(0);
        assertEquals("mobile,registered,image-code", table.getH());
        assertEquals("13800000000,1,ab12", table.getR().get(0).getrValue());
    }

    @Test
    public void anErrorReplyIsReportedAsFailure() throws Exception {
        InteractService.getVertificationCode("group.y", "13800000000", listener);
        IQ request = (IQ) connection.sent.get(0);

        // For an XMPP error reply, the payload is the condition's string form rather than an
        // error.star code.
        connection.receive(IQ.createErrorResponse(request, new XMPPError(XMPPError.Condition.not_allowed)));

        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertFalse(success);
        assertEquals(XMPPError.Condition.not_allowed.toString(), result);
    }

    @Test
    public void withoutAConnectionTheListenerHearsTheNetworkError() throws Exception {
        // When disconnected before the call, the service sends nothing and calls the listener
        // before returning, so these checks need no latch await.
        connection.setConnected(false);

        InteractService.getVertificationCode("group.y", "13800000000", listener);

        assertTrue(connection.sent.isEmpty());
        assertFalse(success);
        assertEquals(XmppManager.ERROR_NET_EXCEPTION, result);
    }

    /** The older system-config request (protocol.system.config), for one empty key, still closes its element. */
    @Test
    public void anOlderSystemConfigRequestForAnEmptyKeyIsWellFormed() {
        // The packet is built but never sent, and only its serialised XML is checked. For an empty
        // key the test expects an open tag and a close tag rather than a self-closing element.
        String xml = new com.alverio.torvodex.protocol.system.config.packet.SystemConfigPacket("systemconfig.y", "1001@y/android", "")
                .toXML().toString();
        assertTrue(xml, xml.contains("<systemConfig xmlns='systemConfig.star'></systemConfig>"));
    }
}
