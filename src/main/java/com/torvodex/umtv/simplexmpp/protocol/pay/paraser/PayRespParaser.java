/*
 * Base type for pay-reply parsers, registered by action in PayParaserManager and invoked by
 * PayProvider.
 */
package com.torvodex.umtv.simplexmpp.protocol.pay.paraser;

import com.torvodex.umtv.simplexmpp.protocol.pay.packet.PayIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class PayRespParaser {
	public abstract PayIQ parase(XmlPullParser xpp) throws XmlPullParserException, IOException;
}
