/*
 * Parses a work-circle IQ by reading its oper attribute, then hands the element body to the parser
 * registered for that oper in WorkLineParaserManager.
 */
package com.torvodex.umtv.simplexmpp.protocol.workcircle.provider;

import com.torvodex.umtv.simplexmpp.protocol.workcircle.packet.WorkLineIQ;
import com.torvodex.umtv.simplexmpp.protocol.workcircle.paraser.WorkLineRespParaser;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Important：数据Provider
 * 
 */
public class WorkLineProvider extends IQProvider<WorkLineIQ>{

	@Override
	public WorkLineIQ parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		WorkLineIQ packet = new WorkLineIQ("");
		
		// This is read before any next() call, while the parser still sits on the child element's
		// start tag where the attribute lives.
		String oper = parser.getAttributeValue("", "oper");
		
		packet.setOper(oper);
		
		WorkLineRespParaser paraser=WorkLineParaserManager.getParaser(oper);
		// With no parser, the bare packet holding only oper is returned and the body is left
		// unread; a matched parser's packet is returned without this oper value.
		return paraser != null ? paraser.parase(parser) : packet;
	}

}
