/*
 * Reads an order-count reply into an OrderCountPacket. It copies action, text and code from the
 * current element's attributes, then walks events until an item end tag and stores the ordercount
 * value in an OrderCountResponse attached to the packet.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderCountPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderIQ;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderCountResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderCountRespParaser extends OrderRespParaser {
	@Override
	public OrderIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		OrderCountPacket aug = new OrderCountPacket();
		String action = parser.getAttributeValue("", "action");
		aug.setAction(action);
		OrderCountResponse response = new OrderCountResponse();
		String text = parser.getAttributeValue("", "text");
		String code = parser.getAttributeValue("", "code");
		aug.text = text;
		aug.code = code;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (TextUtils.equals(name, "item")) {
					
				} else if (TextUtils.equals(name, "ordercount")) {
					// The count must be a plain integer such as "7". An empty or non-numeric value
					// makes parseInt throw NumberFormatException, and no packet is returned.
					response.setCount(Integer.parseInt(parser.nextText()));
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (TextUtils.equals(parser.getName(), "item")) {
					done = true;
				}
			}
		}
		aug.setResponse(response);
		return aug;
	}
}
