/*
 * Smack IQ provider for conference IQs: it reads the action and orgid attributes and hands the
 * rest of the parsing to the parser registered for that action.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.provider;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.paraser.ConferenceParaser;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceProvider extends IQProvider<ConferenceIQ>{

	public ConferenceProvider() {
		super();
		
	}

	@Override
	public ConferenceIQ parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		ConferenceIQ conferenceIQ = new ConferenceIQ("", "");
		// getAttributeValue gives null when the attribute is absent, and a null action finds no
		// parser below.
		String action = parser.getAttributeValue("", "action");
		String orgid = parser.getAttributeValue("", "orgid");
		conferenceIQ.setAction(action);
		conferenceIQ.setOrgId(orgid);
		ConferenceParaser paraser = ConferenceParaserManager.getParaser(action);
		// A registered parser's result replaces conferenceIQ entirely, so the action and orgid set
		// above reach the caller only when no parser matches.
		if(paraser != null) return paraser.parase(parser);
		
		return conferenceIQ;
	}

}
