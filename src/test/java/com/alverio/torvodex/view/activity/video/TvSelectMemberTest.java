package com.alverio.torvodex.view.activity.video;

import static com.alverio.torvodex.Steps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alverio.torvodex.Steps;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.CommandItem;
import com.torvodex.umtv.simplexmpp.protocol.command.commands.SelectUserCommand;
import com.torvodex.umtv.simplexmpp.protocol.command.packet.CommandPacket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.IQ;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 82: the user's meeting TV (the same account, resource tv) sends a user-select command; the
 * main screen opens the member picker for that meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class TvSelectMemberTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Steps.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Steps.stopServer();
    }

    @Test
    public void theTvsSelectCommandOpensTheMemberPicker() throws Exception {
        Steps.login("13800000001");
        UXMPPTCPConnection tv = new UXMPPTCPConnection(UXMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName("y").setHost("127.0.0.1").setPort(Steps.server.xmppPort).setSendPresence(false).build());
        try {
            tv.connect();
            tv.login("13800000001", "123456", "tv", XmppManager.LoginType.phone_password.getVaule());
            CommandPacket command = new CommandPacket("push");
            command.setType(IQ.Type.set);
            command.setTo("1001@y/android");
            CommandItem select = new SelectUserCommand();
            select.setId("c1");
            select.setName(SelectUserCommand.NAME);
            select.addParams("meeting-id", new CommandItem.Params("string", "meeting-id", "m9"));
            select.addParams("oper-id", new CommandItem.Params("string", "oper-id", "1001@y/tv"));
            command.getItems().add(select);
            tv.sendStanza(command);

            Intent picker = waitForStart(DetailActivity.class, 100);
            assertTrue(picker.getBooleanExtra("isTVSelectMember", false));
            assertEquals("m9", picker.getStringExtra("meetingId"));
            assertEquals("1001@y", picker.getStringExtra("operatorJid"));
        } finally {
            tv.disconnect();
        }
    }
}
