/*
 * Builds an ErrorPacket from the code and desp attributes of the parser's current start tag, and
 * reads nothing after that tag.
 */
package com.alverio.torvodex.protocol.exception.provider;

import com.alverio.torvodex.protocol.exception.packet.ErrorPacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ErrorProvider extends ExtensionElementProvider<ErrorPacket>{

	@Override
	public ErrorPacket parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		ErrorPacket packet = new ErrorPacket();
		String eCode = parser.getAttributeValue("", "code");
		String eDesp = parser.getAttributeValue("", "desp");
		// A missing attribute gives null here, replacing the empty-string default, and
		// ErrorPacket.toXML then leaves that attribute out.
		packet.setCode(eCode);
		packet.setDesp(eDesp);
		return packet;
	}

}
