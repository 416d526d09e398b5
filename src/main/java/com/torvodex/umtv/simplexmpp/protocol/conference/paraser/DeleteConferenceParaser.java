/*
 * Fills a DeleteConferencePacket with the roomjid and operator text found before the end tag named
 * x. Other elements are skipped, and fields never seen keep the empty strings passed to the
 * constructor.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.DeleteConferencePacket;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteConferenceParaser extends ConferenceParaser{

	@Override
	public ConferenceIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		DeleteConferencePacket deletePacket = new DeleteConferencePacket("", "", "");
		boolean done = false;
		while(!done){
			int eventType = parser.next();
			String name;
			if(eventType == XmlPullParser.START_TAG){
				name = parser.getName();
				if ("roomjid".equals(name)) {
					deletePacket.setRoomJid(parser.nextText());
				} else if("operator".equals(name)){
					deletePacket.setOperator(parser.nextText());
				}
			}else if(eventType == XmlPullParser.END_TAG){
				// An end tag named x closes the loop. The roomjid and operator end tags never
				// reach this check, because nextText has already consumed them.
				if("x".equals(parser.getName()))
					done = true;
			}
		}
		return deletePacket;
	}

}
