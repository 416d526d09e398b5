/*
 * Reads a conference member list into a GetConferenceMembsPacket. The roomjid and etag text set
 * packet fields, and every item element appends an Item built from its jid, affiliation, code and
 * flag attributes. Parsing stops at the end tag named x.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.GetConferenceMembsPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetConfMembsParaser extends ConferenceParaser{

	@Override
	public ConferenceIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		GetConferenceMembsPacket packet = new GetConferenceMembsPacket("", "", "", "");
		boolean done = false;
		
		while(!done){
			int eventType = parser.next();
			String name;
			if(eventType == XmlPullParser.START_TAG){
				name = parser.getName();
				if ("roomjid".equals(name)) {
					packet.setRoomJid(parser.nextText());
				} else if("item".equals(name)){
					
					// Attributes are read on the start tag without consuming its content, and a
					// missing attribute gives null. Unlike CreateConferenceParaser and
					// ManageMemberParaser, this parser also copies the flag attribute into the
					// Item.
					String attrName = parser.getAttributeValue("", "jid");
					String affiliation = parser.getAttributeValue("", "affiliation");
					String code = parser.getAttributeValue("", "code");
					String flag = parser.getAttributeValue("", "flag");
					Item item = new Item();
					item.setMemberJid(attrName);
					item.setAffiliation(affiliation);
					item.setErrorCode(code);
					item.setFlag(flag);
					packet.getItems().add(item);
					
				} else if("etag".equals(name)){
					packet.setEtag(parser.nextText());
				}
			}else if(eventType == XmlPullParser.END_TAG){
				if("x".equals(parser.getName()))
					done = true;
			}
		}
		
		return packet;
	}

}
