/*
 * Builds a CreateConferencePacket from a room creation reply. It reads the roomjid, subject and
 * operator text, and adds one Item for each item element to the packet's item list, until the end
 * tag named x.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.CreateConferencePacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreateConferenceParaser extends ConferenceParaser{

	@Override
	public ConferenceIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		CreateConferencePacket packet = new CreateConferencePacket(null, "", null);
		boolean done = false;
		while(!done)
		{
			int eventType = parser.next();
			String name;
			String attrName;
			if(eventType == XmlPullParser.START_TAG)
			{
				name = parser.getName();
				if ("roomjid".equals(name)) {
					packet.setRoomJid(parser.nextText());
				} else if("subject".equals(name)){
					packet.setSubject(parser.nextText());
				} else if("item".equals(name)){
					
					// An item carries its data in its jid, affiliation and code attributes, which
					// are read while the parser is still on the start tag. An absent attribute
					// yields null, so Item fields may be null. Each item element appends a new
					// Item, so repeated jids give repeated entries.
					attrName = parser.getAttributeValue("", "jid");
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
