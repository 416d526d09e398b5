/*
 * Parses an order-creation reply into an OrderCreatePacket carrying an OrderCreateResponse. Header
 * attributes come from the current element. Each orderinfo start tag opens a fresh OrderBean, its
 * orderid, paystatus and createtime children fill it, and the orderinfo end tag hands it to the
 * response. Reading stops at the item end tag.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderCreatePacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderIQ;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderCreateResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderCreateRespParaser extends OrderRespParaser {
	@Override
	public OrderIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		OrderCreatePacket aug = new OrderCreatePacket();
		String action = parser.getAttributeValue("", "action");
		aug.setAction(action);
		OrderCreateResponse response = new OrderCreateResponse();
		String text = parser.getAttributeValue("", "text");
		String code = parser.getAttributeValue("", "code");
		aug.text = text;
		aug.code = code;
		OrderBean orderBean = null;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (TextUtils.equals(name, "orderinfo")) {
					// The child branches below write into this bean, so those tags are expected
					// only after an orderinfo start tag.
					orderBean = new OrderBean();
				} else if (TextUtils.equals(name, "orderid")) {
					orderBean.setOrderId(parser.nextText());
				} else if (TextUtils.equals(name, "paystatus")) {
					orderBean.setPayStatus(Integer.parseInt(parser.nextText()));
				} else if (TextUtils.equals(name, "createtime")) {
					orderBean.setCreateDate(parser.nextText());
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				String name = parser.getName();
				if (TextUtils.equals(name, "orderinfo")) {
					// If the reply holds several orderinfo blocks, each end tag overwrites the
					// response's order, so the last one is kept.
					response.setOrder(orderBean);
				} else if (TextUtils.equals(name, "item")) {
					done = true;
				}
			}
		}
		aug.setResponse(response);
		return aug;
	}
}
