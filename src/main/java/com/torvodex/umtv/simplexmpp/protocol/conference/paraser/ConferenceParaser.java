/*
 * Declares the one method every conference parser implements: read from the parser's current
 * position and return the ConferenceIQ built from what it finds.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ConferenceParaser {
	
	public abstract ConferenceIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException;

}
