/*
 * Turns an order-cancel reply into an OrderCancelPacket. Action, text and code come from the
 * attributes of the element the parser is on when called, then the loop scans child elements for
 * orderid until an item end tag. The attached OrderCancelResponse is left empty.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderCancelPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderIQ;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderCancelResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderCancelRespParaser extends OrderRespParaser {

	@Override
	public OrderIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		OrderCancelPacket aug = new OrderCancelPacket();
		String action = parser.getAttributeValue("", "action");
		aug.setAction(action);
		OrderCancelResponse response = new OrderCancelResponse();
		String text = parser.getAttributeValue("", "text");
		String code = parser.getAttributeValue("", "code");
		aug.text = text;
		aug.code = code;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (TextUtils.equals(name, "orderinfo")) {
					
				} else if (TextUtils.equals(name, "orderid")) {
					// nextText leaves the parser on the orderid end tag, so the end-tag check
					// below sees orderid and not item.
					aug.setOrderId(parser.nextText());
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
