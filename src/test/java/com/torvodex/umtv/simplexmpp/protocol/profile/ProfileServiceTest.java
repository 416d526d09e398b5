/*
 * Runs ProfileService and ProfileAPI against a StubServer started before each test on local ports.
 * Before each test the client is configured through ClientManager and logged in; after each test
 * it is logged out and the server is stopped. Callbacks hand their answers to the test thread
 * through a LinkedBlockingQueue polled for up to ten seconds. The packet tests only build
 * RegisterPacket, ModifyPwdPacket and PerfectPersonInfoPacket and match their XML, checking that
 * ampersands are escaped and that commas in values are replaced by U+FF0C.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.umtv.simplexmpp.XmppModuleConfig;
import com.torvodex.umtv.simplexmpp.XmppModuleManager;
import com.torvodex.umtv.simplexmpp.connection.entity.LoadBalanceInfo;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.protocol.AbstractModule;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.ModifyPwdPacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.PerfectPersonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.profile.packet.RegisterPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The meeting layer's user lookup (MeetingUtils.getUserInfos2 waits for its answer) against the
 * stand-in server, logged in as 1001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileServiceTest {
    private StubServer server;

    @Before
    public void login() throws Exception {
        Properties p = new Properties();
        p.setProperty("xmppPort", "0");
        p.setProperty("httpPort", "0");
        p.setProperty("data", "stubs/server/data.txt");
        // Each test gets its own fresh temporary directory for the server's files property.
        p.setProperty("files", Files.createTempDirectory("stub-files").toString());
        server = new StubServer(p);
        XmppModuleConfig.Builder builder = XmppModuleConfig.builder();
        builder.setResource("android");
        // Port 0 is passed in the properties, so the HTTP port in use is read back from
        // server.httpPort for the load balance entry.
        builder.setLoadBalanceServers(Collections.singletonList(new LoadBalanceInfo.ServerInfo("127.0.0.1", server.httpPort)));
        // The config must be stored on ClientManager before initial, which receives that same
        // manager.
        ClientManager.getInstance().setModuleConfig("xmppmodule", builder.build());
        XmppModuleManager.getInstance().initial(RuntimeEnvironment.getApplication(), ClientManager.getInstance());
        // login returns an RxJava Observable, and toBlocking().first() waits for its first value,
        // which must be true.
        assertTrue(XmppManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000001", "123456").toBlocking().first());
    }

    @After
    public void stopServer() throws Exception {
        // Disconnecting first, again blocking on the first value, closes the client's connection
        // before the server it talks to is stopped.
        XmppManager.getInstance().disDiedconnect().toBlocking().first();
        server.stop();
    }

    private List<UserInfo> lookUp(String jid) throws InterruptedException {
        final BlockingQueue<List<UserInfo>> answers = new LinkedBlockingQueue<>();
        ProfileService.getInstance().getUserInfos(RuntimeEnvironment.getApplication(), Collections.singletonList(jid),
                ProfileService.GetType.DBPriority, new ProfileService.OnGetUserInfosResult() {
                    @Override
                    public void onResult(boolean success, List<UserInfo> list) {
                        // If this assertion fails it throws before add, so nothing reaches the
                        // queue and the test fails at assertNotNull once the poll times out.
                        assertTrue(success);
                        answers.add(list);
                    }
                });
        // poll returns null after ten seconds without an answer.
        List<UserInfo> answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(jid + " was answered with no list", answer);
        return answer;
    }

    @Test
    public void answersFromTheStoredProfilesAndEmptyForAnUnknownUser() throws Exception {
        List<UserInfo> found = lookUp("1002@y");
        assertEquals(1, found.size());
        assertEquals("李四", found.get(0).getName());
        // An unknown user is still a successful answer, just with an empty list.
        assertEquals(0, lookUp("1099@y").size());
    }

    /** Signing up (PerfectInfoActivity) with a name that holds an ampersand sends well-formed XML. */
    @Test
    public void aSignUpNameIsEscapedForXml() {
        String xml = new RegisterPacket("group.y", "13800000009", "abc123", 1, "Tom & Jerry", "").toXML().toString();
        // The empty last argument leaves an empty column between the name and the final 1.
        assertTrue(xml, xml.contains("<r>13800000009,abc123,1,Tom &amp; Jerry,,1</r>"));
    }

    /** Changing the password (UpdatePasswordActivity) with an old password that holds an ampersand sends well-formed XML. */
    @Test
    public void aPasswordIsEscapedForXml() {
        String xml = new ModifyPwdPacket(ModifyPwdPacket.MODIFY_TYPE_OLD_PWD, "1001", "abc789", "12&456").toXML().toString();
        assertTrue(xml, xml.contains("<r>1001,abc789,12&amp;456</r>"));
    }

    /** A sign-up name typed with a comma stays in the name column, so sex, avatar and improved keep theirs. */
    @Test
    public void aCommaInTheSignUpNameStaysInItsColumn() {
        String xml = new RegisterPacket("group.y", "13800000009", "abc123", 1, "Li, Wei", "").toXML().toString();
        assertTrue(xml, xml.contains("<r>13800000009,abc123,1,Li\uFF0C Wei,,1</r>"));
        PersonInfo info = new PersonInfo();
        info.setProfileId(1001);
        info.setName("Li, Wei");
        info.setSchool("Texas A&M, Qatar");
        xml = new PerfectPersonInfoPacket("1001@y", "profile.y", info).toXML().toString();
        // Both the name and the school have their comma replaced, and the school's ampersand is
        // escaped as well; the columns between them are not checked.
        assertTrue(xml, xml.contains("<r>1001,Li\uFF0C Wei,") && xml.contains(",Texas A&amp;M\uFF0C Qatar</r>"));
    }

    /** A profile update that the server answers with another status than 200 (404: no such profile) is no success. */
    @Test
    public void aRefusedProfileUpdateIsReportedAsFailed() throws Exception {
        PersonInfo unknown = new PersonInfo();
        unknown.setProfileId(1099);
        final BlockingQueue<Boolean> answers = new LinkedBlockingQueue<>();
        ProfileAPI.getInstance().perfectPersonInfo(unknown, new AbstractModule.OnInteractListener() {
            @Override
            public void onResult(boolean success, Object desp) {
                answers.add(success);
            }
        }, RuntimeEnvironment.getApplication());
        // A timeout yields null, which fails here too, so only a real false answer passes.
        assertEquals(Boolean.FALSE, answers.poll(10, TimeUnit.SECONDS));
    }
}
