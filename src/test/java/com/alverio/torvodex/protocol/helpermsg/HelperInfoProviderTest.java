/*
 * Parses a hand-written sec.star getconfig result through Smack's stanza parser with
 * HelperInfoProvider registered. It checks that the header and row columns become the packet's
 * item fields.
 */
package com.alverio.torvodex.protocol.helpermsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alverio.torvodex.protocol.helpermsg.packet.HelperInfoPacket;
import com.alverio.torvodex.protocol.helpermsg.provider.HelperInfoProvider;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The helper's profile reply becomes the HelperInfoPacket whose item InteractService.getHelperInfo
 * reads; a reply without a row has no item (the failure it reports).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelperInfoProviderTest {

    private static HelperInfoPacket reply(String items) throws Exception {
        // The provider is registered on each call for the packet's element and namespace, so
        // parseStanza builds a HelperInfoPacket. Without the provider the cast below would fail.
        ProviderManager.addIQProvider(HelperInfoPacket.ELEMENT, HelperInfoPacket.NAME_SPACE, new HelperInfoProvider());
        Stanza stanza = PacketParserUtils.parseStanza("<iq type='result' id='s1' from='sec.y'>"
                + "<sec xmlns='sec.star' action='getconfig'>" + items + "</sec></iq>");
        return (HelperInfoPacket) stanza;
    }

    @Test
    public void profileColumnsFillTheItem() throws Exception {
        // The h header names the columns and r holds the values in the same order, split on
        // commas: avator takes the URL, name takes Helper, and sex takes 2, read as a number.
        HelperInfoPacket packet = reply("<item type='1'><h>avator,name,sex,birthday,hometown,address,area,school</h>"
                + "<r>http://h/a.png,Helper,2,,,,,</r></item>");
        assertEquals("Helper", packet.getItem().getName());
        assertEquals("http://h/a.png", packet.getItem().getAvator());
        assertEquals(2, packet.getItem().getSex());
    }

    @Test
    public void replyWithoutRowHasNoItem() throws Exception {
        // An empty sec element yields no item, so getItem returns null rather than an empty item.
        assertNull(reply("").getItem());
    }
}
