/*
 * Parses the list of conferences the user belongs to into a GetSelfConferencesPacket. Each item
 * element starts a new GetSelfConferencesPacket.Item with its jid and flag attributes. The
 * subject, avatar, type, numbers, notice and orgid elements that follow fill in that latest item.
 * An etag element sets the packet's etag, and the end tag named x ends parsing.
 */
package com.torvodex.umtv.simplexmpp.protocol.conference.paraser;

import com.torvodex.umtv.simplexmpp.protocol.conference.packet.ConferenceIQ;
import com.torvodex.umtv.simplexmpp.protocol.conference.packet.GetSelfConferencesPacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetSelfConfParaser extends ConferenceParaser{

	@Override
	public ConferenceIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		GetSelfConferencesPacket packet = new GetSelfConferencesPacket("", "", null);
		boolean done = false;
		// Holds the item most recently opened. It stays null until the first item element, so
		// detail elements that come before it are read and dropped.
		GetSelfConferencesPacket.Item item = null;
		while(!done)
		{
			int eventType = parser.next();
			String name;
			if(eventType == XmlPullParser.START_TAG)
			{
				name = parser.getName();
				if ("etag".equals(name)) {
					packet.setEtag(parser.nextText());
				} else if("subject".equals(name)){
					// The text is read even when no item exists yet, so the parser moves past this
					// element either way. For example, <item
					// jid="a"><subject>S</subject></item><item jid="b"/> gives item a the subject
					// S and leaves b without one.
					String subject = parser.nextText();
					if(item != null)
					item.setSubject(subject);
				}else if("avatar".equals(name)){
					String avatar = parser.nextText();
					if(item != null)
					item.setAvatar(avatar);
				}else if("type".equals(name)){
					// The type, numbers and notice text goes through DataParseUtil.parseInt before it is stored.
					int type = DataParseUtil.parseInt(parser.nextText());
					if(item != null)
					item.setType(type);
				}else if("numbers".equals(name)){
					int numbers = DataParseUtil.parseInt(parser.nextText());
					if(item != null)
					item.setNumbers(numbers);
				}else if("notice".equals(name)){
					int notice = DataParseUtil.parseInt(parser.nextText());
					if(item != null)
					item.setNotice(notice);
				}else if("orgid".equals(name)){
					// The orgid text goes through DataParseUtil.parseString before it is stored.
					String  orgId = DataParseUtil.parseString(parser.nextText());
					if(item != null)
					item.setOrgId(orgId);
				}
				else if("item".equals(name)){
					
					String attrName = parser.getAttributeValue("", "jid");
					String flag = parser.getAttributeValue("", "flag");
					item = new GetSelfConferencesPacket.Item();
					item.setJid(attrName);
					item.setFlag(flag);
					packet.getItems().add(item);
					
				}
				
			}else if(eventType == XmlPullParser.END_TAG){
				
				if("x".equals(parser.getName()))
					done = true;
			}
		}
		
		return packet;
	}

}
