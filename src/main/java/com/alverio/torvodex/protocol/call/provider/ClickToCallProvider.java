/*
 * Smack IQ provider that turns a media element into a packet by its oper attribute. A clickToCall
 * reply gets its torvodex-tel and callid children read into a ClickToCallPacket. A cancelcall
 * reply gives an empty CancelCallPacket.
 */
package com.alverio.torvodex.protocol.call.provider;

import android.text.TextUtils;

import com.alverio.torvodex.protocol.call.packet.CallPacket;
import com.alverio.torvodex.protocol.call.packet.CancelCallPacket;
import com.alverio.torvodex.protocol.call.packet.ClickToCallPacket;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClickToCallProvider extends IQProvider<CallPacket> {

	public ClickToCallProvider() {

	}

	@Override
	public CallPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
		CallPacket callPacket = null;
		// The parser stands on the media start tag, so its oper attribute is read before any
		// child.
		String oper = parser.getAttributeValue("", "oper");
		if (TextUtils.equals(oper, ClickToCallPacket.oper)) {
			ClickToCallPacket clickToCallPacket = new ClickToCallPacket();
			boolean done = false;
			// Reads until the closing media tag. Only torvodex-tel and callid are kept; other
			// children are skipped.
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					String elementName = parser.getName();
					if ("torvodex-tel".equals(elementName)) {
						// Each value passes through DataParseUtil.parseString before it is stored.
						clickToCallPacket.setTorvodex_tel(DataParseUtil.parseString(parser.nextText()));
					} else if ("callid".equals(elementName)) {
						clickToCallPacket.setCallId(DataParseUtil.parseString(parser.nextText()));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Only the end of media stops the loop; end tags of the children are passed
					// over.
					if ("media".equals(parser.getName())) {
						done = true;
					}
				}

			}
			callPacket = clickToCallPacket;
		} else if (TextUtils.equals(oper, CancelCallPacket.oper)) {
			// a cancel reply carries no payload to read
			callPacket = new CancelCallPacket();
		}

		// Stays null when oper is missing or matches neither constant.
		return callPacket;
	}

}
