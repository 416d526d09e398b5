package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.SetManagerPacket;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the roomjid, operator and member items of a SetManagerPacket reply or push, up to the
 * closing x tag.
 */
public class SetManagerParaser extends ConferenceParaser {

	@Override
	public ConferenceIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
		SetManagerPacket packet = new SetManagerPacket("", parser.getAttributeValue("", "orgid"), "", null);
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("roomjid".equals(name)) {
					packet.setRoomJid(parser.nextText());
				} else if ("item".equals(name)) {
					Item item = new Item();
					item.setMemberJid(parser.getAttributeValue("", "jid"));
					item.setAffiliation(parser.getAttributeValue("", "affiliation"));
					item.setErrorCode(parser.getAttributeValue("", "code"));
					packet.getItems().add(item);
				} else if ("operator".equals(name)) {
					packet.setOperator(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("x".equals(parser.getName())) {
					done = true;
				}
			}
		}
		return packet;
	}
}
