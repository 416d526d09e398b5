/*
 * Rebuilds a PresencePacket from an incoming IQ start tag by copying its type, to and from
 * attributes. No child elements are read and the parser is not advanced.
 */
package com.torvodex.umtv.simplexmpp.protocol.presence.provider;

import com.torvodex.umtv.simplexmpp.protocol.presence.packet.PresencePacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PresenceProvider extends IQProvider<PresencePacket>
{

	@Override
	public PresencePacket parse( XmlPullParser parser, int initialDepth ) throws XmlPullParserException, IOException,
			SmackException
	{
		PresencePacket packet = new PresencePacket();
		String type = parser.getAttributeValue("", "type");
		String to = parser.getAttributeValue("", "to");
		String from = parser.getAttributeValue("", "from");
		// IQ.Type.fromString is called only when the attribute is present; to and from are copied
		// as given, even when absent.
		if (type != null)
		{
			packet.setType(IQ.Type.fromString(type));
		}
		packet.setTo(to);
		packet.setFrom(from);
		return packet;
	}

}
