/*
 * Parses an order-list reply into an OrderListPacket with an OrderListResponse. The current
 * element's text and code attributes go onto the packet, and an inner item start tag supplies the
 * list's etag and maxId. Each orderinfo block builds an OrderBean that is appended at its end tag,
 * and the item end tag stops the walk. Product and amount come from productinfo attributes rather
 * than child text.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderIQ;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderListPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderListResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderListRespParaser extends OrderRespParaser {

	@Override
	public OrderIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		OrderListPacket aug = new OrderListPacket();
		parser.getAttributeValue("", "action");
		// These stay null when no item start tag is met, and a later item start tag overwrites
		// earlier values.
		String orderEtag = null;
		String orderMaxId = null;
		String text = parser.getAttributeValue("", "text");
		String code = parser.getAttributeValue("", "code");
		aug.text = text;
		aug.code = code;
		List<OrderBean> orderlist = new ArrayList<OrderBean>();
		OrderBean orderBean = null;
		OrderListResponse oaResponse = new OrderListResponse();
		boolean done = false;
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (TextUtils.equals(name, "item")) {
					orderEtag = parser.getAttributeValue("", "etag");
					orderMaxId = parser.getAttributeValue("", "maxId");
				} else if (TextUtils.equals(name, "orderlist")) {

				} else if (TextUtils.equals(name, "orderinfo")) {
					// A new bean is made per orderinfo, so each list entry is a separate object.
					// The child branches below assume this has already run.
					orderBean = new OrderBean();
				} else if (TextUtils.equals(name, "orderid")) {
					orderBean.setOrderId(parser.nextText());
				} else if (TextUtils.equals(name, "ordername")) {
					orderBean.setOrderName(parser.nextText());
				} else if (TextUtils.equals(name, "orderdetail")) {
					orderBean.setOrderDetail(parser.nextText());
				} else if (TextUtils.equals(name, "totalfee")) {
					orderBean.setTotalFee(Float.parseFloat(parser.nextText()));
				} else if (TextUtils.equals(name, "paystatus")) {
					orderBean.setPayStatus(Integer.parseInt(parser.nextText()));
				} else if (TextUtils.equals(name, "paytypeid")) {
					orderBean.setPayTypeId(parser.nextText());
				} else if (TextUtils.equals(name, "generalfee")) {
					orderBean.setGeneralFee(Float.parseFloat(parser.nextText()));
				} else if (TextUtils.equals(name, "createdate")) {
					orderBean.setCreateDate(parser.nextText());
				} else if (TextUtils.equals(name, "etag")) {
					orderBean.setEtag(parser.nextText());
				} else if (TextUtils.equals(name, "etag")) {
					orderBean.setEtag(parser.nextText());
				} else if (TextUtils.equals(name, "currentdate")) {
					orderBean.setCurrentDate(parser.nextText());
				} else if (TextUtils.equals(name, "orderEntrys")) {
				} else if (TextUtils.equals(name, "productinfo")) {
					ProductBean productInfo = new ProductBean();
					// productinfo carries its data as attributes, which are read without advancing
					// the parser. amount must be present and numeric, since Integer.parseInt
					// throws NumberFormatException on null or on text such as "x".
					productInfo.setId( parser.getAttributeValue("", "productid"));
					productInfo.setName( parser.getAttributeValue("", "productname"));
					orderBean.setProduct(productInfo);
					orderBean.setAmount(Integer.parseInt( parser.getAttributeValue("", "amount")));
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				String name = parser.getName();
				if (TextUtils.equals(name, "orderinfo")) {
					// Adding at the end tag means the bean goes in after all its fields are set.
					// An orderinfo with no recognised children still adds an empty bean.
					orderlist.add(orderBean);
				} else if (TextUtils.equals(name, "item")) {
					done = true;
				}
			}
		}
		oaResponse.setEtag(orderEtag);
		oaResponse.setMaxId(orderMaxId);
		// An empty list, not null, is passed when no orderinfo appears.
		oaResponse.setOrders(orderlist);
		aug.setResponse(oaResponse);
		return aug;
	}
}
