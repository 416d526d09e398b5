package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.RoomItemsPacket;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the roomjid and member items of a RoomItemsPacket reply or push, up to the closing x tag;
 * other children go to readOther.
 */
public abstract class RoomItemsParaser extends ConferenceParaser {

	/** The packet to fill, carrying the orgid of the x element. */
	protected abstract RoomItemsPacket newPacket(String orgId);

	/** Reads a child other than roomjid and item; the default skips it. */
	protected void readOther(RoomItemsPacket packet, String name, XmlPullParser parser) throws XmlPullParserException, IOException {
	}

	@Override
	public ConferenceIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
		RoomItemsPacket packet = newPacket(parser.getAttributeValue("", "orgid"));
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
				} else {
					readOther(packet, name, parser);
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
