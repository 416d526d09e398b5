/*
 * Reads a member's view of a conference configuration into a MembConferenceConfigPacket of type
 * result. It stores the roomjid text and the notice value in the packet's MembGroupConfigEntity
 * and ignores every other element, and the loop exits on the end tag named x.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.MembGroupConfigEntity;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.MembConferenceConfigPacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MembConfCfgParaser extends ConferenceParaser{

	@Override
	public ConferenceIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		MembConferenceConfigPacket packet = new MembConferenceConfigPacket(IQ.Type.result, "", new MembGroupConfigEntity(), "");
		boolean done = false;
		String name;
		// Fields are set on the entity taken from the packet, so any field the reply lacks keeps
		// whatever the new MembGroupConfigEntity held when the packet was built.
		MembGroupConfigEntity config = packet.getMembGroupConfigEntity();
		while(!done)
		{
			int eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG)
			{
				name = parser.getName();
				if ("roomjid".equals(name)) {
					config.setGroupJId(parser.nextText());
				}else if ("notice".equals(name)) {
					// The notice text goes through DataParseUtil.parseInt before it is stored.
					config.setNotice(DataParseUtil.parseInt(parser.nextText()));
				}
			}else if(eventType == XmlPullParser.END_TAG){
				
				if("x".equals(parser.getName()))
					done = true;
			}
		}
		
		return packet;
	}

}
