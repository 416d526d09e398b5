/*
 * Builds relnotice requests and notice bodies and matches their XML as text, then parses a
 * jabber:iq:group notify reply through NoticePacketProvider into its list of items.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.NoticePacket;
import com.torvodex.umtv.simplexmpp.protocol.common.provider.NoticePacketProvider;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.DestUser;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.Notice;
import com.torvodex.umtv.simplexmpp.protocol.msg.packet.RelNoticePacket;

import org.jivesoftware.smack.packet.IQ;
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
public class NoticePacketsTest {

    @Test
    public void readStatusQueryNamesTheNotice() {
        // NoticeType.query is written as the type attribute of the relnotice element, and the null
        // argument shows nowhere in the checked XML.
        RelNoticePacket packet = new RelNoticePacket("me@y/android", "relnotice.y", IQ.Type.get, null, Notice.NoticeType.query);
        Notice notice = new Notice();
        notice.setId("n1");
        packet.setNotices(Collections.singletonList(notice));
        String xml = packet.toXML().toString();
        // a notice outside any organisation is sent with orgid -1
        assertTrue(xml, xml.contains("<relnotice xmlns='relnotice.star' type='query' orgid='-1'><notice id='n1'>"));
    }

    @Test
    public void noticeCarriesSubjectDetailsAndReceivers() {
        Notice notice = new Notice();
        notice.setSubject("Meeting");
        notice.setDetails("at 9");
        notice.setOrgId("7");
        // The first list becomes did elements and the third becomes user elements, and the null
        // middle list adds nothing between them.
        notice.setDestUser(new DestUser(Arrays.asList("d1"), null, Arrays.asList("bob@y")));
        // Notice renders itself without a packet around it, with orgid taken from setOrgId.
        String xml = notice.toXml();
        assertTrue(xml, xml.contains("orgid='7'"));
        assertTrue(xml, xml.contains("<subject>Meeting</subject><details>at 9</details>"
                + "<users><did>d1</did><user>bob@y</user></users>"));
    }

    @Test
    public void orgChangeNotificationItemsAreRead() throws Exception {
        // The second item has only action-code and org-id, so missing attributes must not stop the
        // items from being read.
        XmlPullParser parser = PacketParserUtils.getParserFor("<notify xmlns='jabber:iq:group'>"
                + "<item action-code='0203' action-text='joined' org-id='7' dept-id='3'/>"
                + "<item action-code='0101' org-id='8'/></notify>");
        NoticePacket packet = new NoticePacketProvider().parse(parser, parser.getDepth());
        assertEquals(2, packet.getItems().size());
        // The action-code attribute is what getType returns.
        assertEquals("0203", packet.getItems().get(0).getType());
        assertEquals("7", packet.getItems().get(0).getOrgId());
        assertEquals("8", packet.getItems().get(1).getOrgId());
    }
}
