/*
 * Covers the jabber:iq:group operate exchange. Request packets are built and their XML is matched
 * as text. Replies go through CommonInfoProvider, by way of the parse helper, into a
 * CommonInfoPacket. CommonRespParaser.parseToMaps then turns that packet's items into rows keyed
 * by the header columns. The last two tests check how profile edits escape ampersands and replace
 * commas inside row values.
 */
package com.torvodex.umtv.simplexmpp.protocol.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;
import com.torvodex.umtv.simplexmpp.protocol.common.provider.CommonInfoProvider;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.GetDeptOrgMembPacket;
import com.torvodex.umtv.simplexmpp.protocol.org.packet.SetOrgMembPacket;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.Map;

/**
 * The contacts (organisation members) requests: the generic operate request and its reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrgRequestsTest {

    /**
     * getParserFor leaves the parser on the operate start tag, which is the depth the provider is
     * given.
     */
    private static CommonInfoPacket parse(String xml) throws Exception {
        XmlPullParser parser = PacketParserUtils.getParserFor(xml);
        return new CommonInfoProvider().parse(parser, parser.getDepth());
    }

    @Test
    public void deptMembersRequestIsAnOperateWithItsTable() {
        // The last two arguments form the single row 7,1 under dept-id,root-type, and the e1
        // argument is not part of the checked XML.
        GetDeptOrgMembPacket packet = new GetDeptOrgMembPacket("me@y/android", "group.y", "e1", "7", 1);
        String xml = packet.toXML().toString();
        assertTrue(xml, xml.contains("type='get'"));
        assertTrue(xml, xml.contains("<operate xmlns='jabber:iq:group' app='org' oper='get-all-member-summary-dept'"));
        assertTrue(xml, xml.contains("<table><h>dept-id,root-type</h><r>7,1</r></table>"));
    }

    @Test
    public void replyItemsBecomeRowsKeyedByTheHeader() throws Exception {
        CommonInfoPacket reply = parse("<operate xmlns='jabber:iq:group' app='org' oper='get-org' status='200'>"
                + "<item etag='e2' status='200'><table><h>org-id,name</h><r>7,Acme</r><r>8,</r></table></item>"
                + "<item status='204'/></operate>");
        assertEquals("200", reply.getStatus());
        List<Item> items = reply.getItems();
        assertEquals(2, items.size());
        assertEquals("e2", items.get(0).getEtag());
        // Each r becomes one map from header name to value: 7,Acme gives name Acme, and 8, gives
        // name as an empty string. The 204 item has no table and adds no row, so two rows remain.
        List<Map<String, String>> rows = CommonRespParaser.parseToMaps(items);
        assertEquals(2, rows.size());
        assertEquals("Acme", rows.get(0).get("name"));
        assertEquals("", rows.get(1).get("name"));
    }

    @Test
    public void failureCodeIsReadFromTheOperateElement() throws Exception {
        CommonInfoPacket reply = parse("<operate xmlns='jabber:iq:group' status='400' code='0070703' text='admin'>"
                + "<item status='400' code='0070703'/></operate>");
        assertEquals("0070703", reply.getCode());
        assertEquals("0070703", reply.getItems().get(0).getCode());
        // An error item without a table gives an empty list, not null.
        assertTrue(CommonRespParaser.parseToMaps(reply.getItems()).isEmpty());
    }

    /** A profile edit whose school holds an ampersand (the profile's 学校) goes as well-formed XML. */
    @Test
    public void aProfileEditEscapesItsTextForXml() {
        PersonInfo school = new PersonInfo();
        school.setProfileId(1001);
        school.setSex(1);
        school.setSchool("Texas A&M");
        // Only the three fields set on the PersonInfo appear in the header, so unset fields are
        // expected to be left out of both h and r.
        String xml = new SetOrgMembPacket("me@y/android", "group.y", school, null, "1001").toXML().toString();
        assertTrue(xml, xml.contains("<h>profile-id,sex,school</h><r>1001,1,Texas A&amp;M</r>"));
    }

    /** A school typed with a comma keeps the row's values in step with its header. */
    @Test
    public void aCommaInTheSchoolStaysInItsColumn() {
        PersonInfo school = new PersonInfo();
        school.setProfileId(1001);
        school.setSex(1);
        school.setSchool("北京大学, 医学部");
        String xml = new SetOrgMembPacket("me@y/android", "group.y", school, null, "1001").toXML().toString();
        // The ASCII comma in the value becomes U+FF0C, a fullwidth comma, so the row still splits
        // into the three columns of its header.
        assertTrue(xml, xml.contains("<h>profile-id,sex,school</h><r>1001,1,北京大学\uFF0C 医学部</r>"));
    }
}
