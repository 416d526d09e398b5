package com.alverio.torvodex.protocol.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnection;
import com.torvodex.umtv.simplexmpp.connection.UXMPPTCPConnectionConfiguration;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server's error.star detail inside an IQ error becomes the stanza's error as the connection
 * receives it, so callers' {@code getError() instanceof ErrorPacket} checks see its code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorPacketTest {

    /** Hands a parsed stanza to the connection as its reader would. */
    private static class ReceivingConnection extends UXMPPTCPConnection {
        ReceivingConnection() {
            super(UXMPPTCPConnectionConfiguration.builder().setServiceName("y").setHost("localhost").setPort(5222).build());
        }

        void receive(Stanza stanza) throws InterruptedException {
            processPacket(stanza);
        }
    }

    @Test
    public void errorDetailOfAnIqErrorBecomesItsError() throws Exception {
        // The connection registers the error.star provider and attaches its detail to what it receives.
        ReceivingConnection connection = new ReceivingConnection();
        PacketCollector collector = connection.createPacketCollector(new StanzaIdFilter("r1"));
        connection.receive(PacketParserUtils.parseStanza("<iq type='error' id='r1' from='group.y'>"
                + "<error type='cancel'><undefined-condition xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>"
                + "<error xmlns='error.star' code='0070703' desp='admin cannot exit'/></error></iq>"));
        Stanza reply = collector.nextResult(5000);
        assertTrue(reply.getError() instanceof ErrorPacket);
        assertEquals("0070703", ((ErrorPacket) reply.getError()).getCode());
        assertEquals("admin cannot exit", ((ErrorPacket) reply.getError()).getDesp());
    }

    @Test
    public void plainXmppErrorHasNoDetail() throws Exception {
        Stanza reply = PacketParserUtils.parseStanza("<iq type='error' id='r2'>"
                + "<error type='cancel'><item-not-found xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
        ErrorPacket.attach(reply);
        assertNull(ErrorPacket.from(reply));
    }
}
