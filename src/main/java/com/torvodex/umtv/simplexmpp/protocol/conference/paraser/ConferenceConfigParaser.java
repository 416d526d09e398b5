/*
 * Reads the children of a conference configuration element from an XmlPullParser into a
 * ConferenceConfigPacket of type result. The roomjid, subject and avatar text go into the packet's
 * GroupConfigEntity as read, invite, privacy and needaudit are stored as ints, and operator is set
 * on the packet itself.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.GroupConfigEntity;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConferenceConfigParaser extends ConferenceParaser{

	@Override
	public ConferenceIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ConferenceConfigPacket packet = new ConferenceConfigPacket(IQ.Type.result, new GroupConfigEntity(), "","");
		boolean done = false;
		String name;
		GroupConfigEntity config = packet.getGroupConfigEntity();
		while(!done)
		{
			// Tags other than those named below are skipped. nextText consumes a matched element's
			// text and its end tag, so only an end tag named x can end the loop.
			int eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG)
			{
				name = parser.getName();
				if ("roomjid".equals(name)) {
					config.setGroupJId(parser.nextText());
				} else if("subject".equals(name)){
					config.setSubject(parser.nextText());
				} else if("avatar".equals(name)){
					config.setAvatar(parser.nextText());
				} else if("invite".equals(name)){
					// The invite and privacy text goes through DataParseUtil.parseInt before it is stored.
					config.setInvite(DataParseUtil.parseInt(parser.nextText()));
				} else if("privacy".equals(name)){
					config.setPrivacy(DataParseUtil.parseInt(parser.nextText()));
				} else if("needaudit".equals(name)){
					config.setNeedaudit(DataParseUtil.parseInt(parser.nextText()));
				} else if("operator".equals(name)){
					packet.setOperator(parser.nextText());
				}
			}else if(eventType == XmlPullParser.END_TAG){
				
				// The first end tag named x, at any depth, stops parsing and leaves the parser on
				// that tag for the caller.
				if("x".equals(parser.getName()))
					done = true;
			}
		}
		
		return packet;
	}

}
