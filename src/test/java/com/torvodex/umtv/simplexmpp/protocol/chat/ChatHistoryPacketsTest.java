/*
 * Checks the chat history protocol both ways: QueryHistoryMsgPacket requests are built and their
 * XML is matched as text, and history and session replies are parsed from strings with
 * QueryHistoryMsgProvider and ChatListEntityProvider. PacketParserUtils.getParserFor leaves the
 * parser on the first start tag, so each provider is handed the root element and its depth.
 */
package com.torvodex.umtv.simplexmpp.protocol.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvodex.umtv.simplexmpp.protocol.chat.packet.ChatListEntityPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.packet.QueryHistoryMsgPacket;
import com.torvodex.umtv.simplexmpp.protocol.chat.provider.ChatListEntityProvider;
import com.torvodex.umtv.simplexmpp.protocol.chat.provider.QueryHistoryMsgProvider;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatHistoryPacketsTest {

    @Test
    public void historyRequestNamesJidSequencesAndRole() {
        QueryHistoryMsgPacket packet = new QueryHistoryMsgPacket("history.y", Collections.singletonList(
                new QueryHistoryMsgPacket.RequestItem("bob@y", QueryHistoryMsgPacket.Role.all, Arrays.asList("5", "7"))));
        String xml = packet.toXML().toString();
        // The request is addressed to the history service given as the first constructor argument.
        assertTrue(xml, xml.contains("to='history.y'"));
        // Sequences given as a list are joined with commas and no spaces, and each item writes
        // jid, sequences and role in that order.
        assertTrue(xml, xml.contains("<query xmlns='history.star'><item><jid>bob@y</jid>"
                + "<sequences>5,7</sequences><role>all</role></item></query>"));
    }

    @Test
    public void historyRequestWithoutListAsksForTheLastRange() {
        QueryHistoryMsgPacket packet = new QueryHistoryMsgPacket("history.y", Collections.singletonList(
                new QueryHistoryMsgPacket.RequestItem("bob@y", QueryHistoryMsgPacket.Role.receiver, 50, 20)));
        // The two numbers become a closed range ending at the first one: 50 and 20 give a start of
        // 50 - 20 = 30, so [30,50] is sent in place of a list.
        assertTrue(packet.toXML().toString().contains("<sequences>[30,50]</sequences><role>receiver</role>"));
    }

    @Test
    public void historyReplyItemsCarryTheStoredMessageText() throws Exception {
        // The stored message can arrive either entity-escaped or inside a CDATA section, and both
        // items must give back plain markup.
        String reply = "<query xmlns='history.star'>"
                + "<item jid='bob@y'>&lt;message id='m1' type='chat'&gt;&lt;body&gt;hi&lt;/body&gt;&lt;/message&gt;</item>"
                + "<item jid='ann@y'><![CDATA[<message id='m2'/>]]></item></query>";
        XmlPullParser parser = PacketParserUtils.getParserFor(reply);
        QueryHistoryMsgPacket packet = new QueryHistoryMsgProvider().parse(parser, parser.getDepth());
        assertEquals(2, packet.getItems().size());
        assertEquals("bob@y", packet.getItems().get(0).getJid());
        // Entities in the item text are decoded, so the getter returns raw message XML rather than
        // &lt; forms.
        assertEquals("<message id='m1' type='chat'><body>hi</body></message>", packet.getItems().get(0).getMessage());
        assertEquals("<message id='m2'/>", packet.getItems().get(1).getMessage());
    }

    @Test
    public void negotiateReplyGivesTheConversationRowsAndAnchor() throws Exception {
        String reply = "<x xmlns='session.star' action='negotiate' dataid='0004' synType='fullScale'>"
                + "<item><h>sid,jid,maxsequence,status,flag</h><r>1,bob@y,12,3,0</r><r>2,room@muc.y,40,0,2</r></item>"
                + "<lastAnchor>20260101</lastAnchor></x>";
        XmlPullParser parser = PacketParserUtils.getParserFor(reply);
        ChatListEntityPacket packet = new ChatListEntityProvider().parse(parser, parser.getDepth());
        assertEquals("negotiate", packet.getAction());
        assertEquals("fullScale", packet.getSynType());
        assertEquals("20260101", packet.getLastAnchor());
        assertEquals("sid,jid,maxsequence,status,flag", packet.getItems().get(0).getH());
        // The header and each r row come back as unsplit comma strings, one list entry per r
        // element.
        assertEquals(Arrays.asList("1,bob@y,12,3,0", "2,room@muc.y,40,0,2"), packet.getItems().get(0).getR());
    }
}
