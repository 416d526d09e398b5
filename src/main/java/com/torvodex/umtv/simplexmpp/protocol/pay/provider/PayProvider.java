/*
 * Parses pay reply IQs for Smack: reads the action attribute and passes the pull parser, unmoved,
 * to the PayRespParaser registered for that action, or returns a bare PayIQ carrying only the
 * action.
 */
package com.torvodex.umtv.simplexmpp.protocol.pay.provider;

import com.torvodex.umtv.simplexmpp.protocol.pay.packet.PayIQ;
import com.torvodex.umtv.simplexmpp.protocol.pay.paraser.PayRespParaser;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PayProvider extends IQProvider<PayIQ> {

	@Override
	public PayIQ parse(XmlPullParser xpp, int initialDepth) throws XmlPullParserException, IOException, SmackException {
		PayIQ iq = new PayIQ("");
		String action = xpp.getAttributeValue("", "action");
		iq.setAction(action);
		PayRespParaser respParaser = PayParaserManager.getParaser(action);
		// A registered parser's packet replaces the bare iq.
		return respParaser == null ? iq : respParaser.parase(xpp);
	}

}
