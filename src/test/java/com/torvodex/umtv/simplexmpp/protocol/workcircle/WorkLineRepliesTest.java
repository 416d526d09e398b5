/*
 * Each test registers the provider itself, parses a full iq string and then checks the resulting
 * stanza by cast and getters, so the class choice and the field mapping are both exercised.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineDelPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorklineNewMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.provider.WorkLineProvider;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A work-circle reply, with WorkLineProvider registered as MainApplication.registerProviders does,
 * parses through WorkLineParaserManager into the packet class of its oper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkLineRepliesTest {

    @Test
    public void deleteReplyParsesIntoItsPacket() throws Exception {
        // Registering the provider for element workline in namespace workline.star routes this
        // child to WorkLineProvider. Each test repeats the registration so it works whatever order
        // the tests run in.
        ProviderManager.addIQProvider("workline", "workline.star", new WorkLineProvider());
        Stanza reply = PacketParserUtils.parseStanza("<iq type='result' id='w1' from='workline.y'>"
                + "<workline xmlns='workline.star' oper='delwmsg' text='OK' code='0000000'>"
                + "<item opt='moment'><momentid>m42</momentid></item></workline></iq>");
        // oper='delwmsg' makes the result a WorkLineDelPacket.
        assertTrue(reply instanceof WorkLineDelPacket);
        WorkLineDelPacket deleted = (WorkLineDelPacket) reply;
        assertEquals("0000000", deleted.getCode());
        assertEquals("m42", deleted.getItem().getMomentid());
        // The id of the enclosing iq is carried onto the parsed packet.
        assertEquals("w1", deleted.getStanzaId());
    }

    @Test
    public void unreadReplyParsesIntoTheCountsTheMineTabReads() throws Exception {
        ProviderManager.addIQProvider("workline", "workline.star", new WorkLineProvider());
        Stanza reply = PacketParserUtils.parseStanza("<iq type='result' id='w2' from='workline.y'>"
                + "<workline xmlns='workline.star' oper='querymsgunread'>"
                + "<item recnewmsg='2'><unsend>3</unsend></item></workline></iq>");
        WorklineNewMsgPacket unread = (WorklineNewMsgPacket) reply;
        // The unsend child gives 3, and the recnewmsg attribute of item gives getNewMsg 2.
        assertEquals(3, unread.item.getUnsend());
        assertEquals(2, unread.item.getNewMsg());
    }
}
