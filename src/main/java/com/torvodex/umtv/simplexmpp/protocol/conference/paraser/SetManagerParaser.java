package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.RoomItemsPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.SetManagerPacket;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the roomjid, operator and member items of a SetManagerPacket reply or push, up to the
 * closing x tag.
 */
public class SetManagerParaser extends RoomItemsParaser {

	@Override
	protected RoomItemsPacket newPacket(String orgId) {
		return new SetManagerPacket("", orgId, "", null);
	}

	@Override
	protected void readOther(RoomItemsPacket packet, String name, XmlPullParser parser) throws XmlPullParserException, IOException {
		if ("operator".equals(name)) {
			((SetManagerPacket) packet).setOperator(parser.nextText());
		}
	}
}
