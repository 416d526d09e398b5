/*
 * Common base for the order reply parsers: each subclass reads one reply type from an
 * XmlPullParser and returns an OrderIQ.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.paraser;

import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class OrderRespParaser {

	public abstract OrderIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException;

}
