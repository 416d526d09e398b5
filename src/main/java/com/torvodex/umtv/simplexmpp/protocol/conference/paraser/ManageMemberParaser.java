/*
 * Reads a member management reply into a ManageMemberPacket. The roomjid and operator text set
 * packet fields, and each item element adds an Item carrying its jid, affiliation and code
 * attributes. Everything up to the end tag named x is consumed, and other elements are ignored.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ManageMemberPacket;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ManageMemberParaser extends ConferenceParaser{

	@Override
	public ConferenceIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ManageMemberPacket  packet = new ManageMemberPacket("", "", "",null);
		boolean done = false;
		
		while(!done){
			int eventType = parser.next();
			String name;
			if(eventType == XmlPullParser.START_TAG){
				name = parser.getName();
				if ("roomjid".equals(name)) {
					packet.setRoomJid(parser.nextText());
				} else if("item".equals(name)){
					
					// These values come from attributes of the start tag, so nextText is not
					// called here. An absent attribute leaves null in the Item.
					String attrName = parser.getAttributeValue("", "jid");
					String affiliation = parser.getAttributeValue("", "affiliation");
					String code = parser.getAttributeValue("", "code");
					Item item = new Item();
					item.setMemberJid(attrName);
					item.setAffiliation(affiliation);
					item.setErrorCode(code);
					packet.getItems().add(item);
					
				} else if("operator".equals(name)){
					packet.setOperator(parser.nextText());
				}
			}else if(eventType == XmlPullParser.END_TAG){
				if("x".equals(parser.getName()))
					done = true;
			}
		}
		
		return packet;
	}

}
