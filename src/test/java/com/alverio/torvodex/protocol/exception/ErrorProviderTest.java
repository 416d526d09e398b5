/*
 * Checks that ErrorProvider reads back the error.star element an ErrorPacket writes. A packet's
 * own XML, parsed again, keeps its code and description; a missing desp attribute stays null and
 * is left out when the packet is written again.
 */
package com.alverio.torvodex.protocol.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;
import com.alverio.torvodex.protocol.exception.provider.ErrorProvider;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorProviderTest {

    /**
     * Parsing starts at the parser's current depth, as Smack hands an extension provider a parser
     * already on its element.
     */
    private static ErrorPacket parse(String xml) throws Exception {
        XmlPullParser parser = PacketParserUtils.getParserFor(xml);
        return new ErrorProvider().parse(parser, parser.getDepth());
    }

    @Test
    public void serverErrorRoundTripsThroughProvider() throws Exception {
        ErrorPacket sent = new ErrorPacket();
        sent.setCode("3015");
        sent.setDesp("wrong password");
        ErrorPacket read = parse(sent.toXML().toString());
        assertEquals("3015", read.getCode());
        assertEquals("wrong password", read.getDesp());
    }

    @Test
    public void missingAttributesStayAbsent() throws Exception {
        ErrorPacket read = parse("<error xmlns='error.star' code='500'/>");
        assertEquals("500", read.getCode());
        assertNull(read.getDesp());
        // The written form leaves desp out entirely rather than writing it as an empty attribute.
        assertEquals("<error xmlns='error.star' code='500'/>", read.toXML().toString());
    }
}
