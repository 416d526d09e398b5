/*
 * Turns a remindall reply's x element into a RemindAllConferencePacket by pulling events up to the
 * closing x tag. It keeps the roomjid text and the atcount text passed through
 * DataParseUtil.parseInt, and builds the packet only after the loop.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.RemindAllConferencePacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the roomjid and the used @-all count of a remindall reply, up to the closing x tag.
 */
public class RemindAllParaser extends ConferenceParaser {

	@Override
	public ConferenceIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException {
		String roomJid = null;
		// Stays 0 when the reply has no atcount child.
		int atcount = 0;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("roomjid".equals(parser.getName())) {
					roomJid = parser.nextText();
				} else if ("atcount".equals(parser.getName())) {
					atcount = DataParseUtil.parseInt(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("x".equals(parser.getName())) {
					done = true;
				}
			}
		}
		// From and to are passed as null because this parser reads only the children of x.
		RemindAllConferencePacket packet = new RemindAllConferencePacket(roomJid, null, null);
		packet.setAtcount(atcount);
		return packet;
	}
}
