/*
 * Parses an order-detail reply into an OrderDetailPacket whose OrderDetailResponse holds one
 * OrderBean. After copying the header attributes, the loop matches each child start tag by name
 * and stores its text in the bean, converting fees to float and status, timeout and amount to int.
 * One ProductBean collects product fields and is linked to the order at the product tag. The bean
 * reaches the response at the orderinfo end tag, and the item end tag ends the walk.
 */
package com.torvodex.umtv.simplexmpp.protocol.order.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.bean.OrderBean;
import com.torvodex.umtv.simplexmpp.protocol.bean.ProductBean;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderDetailPacket;
import com.torvodex.umtv.simplexmpp.protocol.order.packet.OrderIQ;
import com.torvodex.umtv.simplexmpp.protocol.order.response.OrderDetailResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderDetailRespParaser extends OrderRespParaser {
	@Override
	public OrderIQ parase(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		OrderDetailPacket aug = new OrderDetailPacket();
		String action = parser.getAttributeValue("", "action");
		aug.setAction(action);
		OrderDetailResponse response = new OrderDetailResponse();
		String text = parser.getAttributeValue("", "text");
		String code = parser.getAttributeValue("", "code");
		aug.text = text;
		aug.code = code;
		OrderBean orderBean = null;
		// It is created once before the loop and never reassigned, so the null checks below always
		// pass. Every product field lands in this one instance, whether the product tag comes
		// earlier, later or not at all.
		ProductBean productBean = new ProductBean();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (TextUtils.equals(name, "orderinfo")) {
					orderBean = new OrderBean();
				} else if (TextUtils.equals(name, "orderid")) {
					orderBean.setOrderId(parser.nextText());
				} else if (TextUtils.equals(name, "ordername")) {
					orderBean.setOrderName(parser.nextText());
				} else if (TextUtils.equals(name, "orderdetail")) {
					orderBean.setOrderDetail(parser.nextText());
				} else if (TextUtils.equals(name, "ordercontent")) {
					orderBean.setOrderContent(parser.nextText());
				} else if (TextUtils.equals(name, "ordertype")) {
					orderBean.setOrderType(parser.nextText());
				} else if (TextUtils.equals(name, "orderstatus")) {
				} else if (TextUtils.equals(name, "paytypeid")) {
					orderBean.setPayTypeId(parser.nextText());
				} else if (TextUtils.equals(name, "totalfee")) {
					// Fees are parsed as float, so "19.90" becomes 19.9f. An empty or malformed
					// value throws NumberFormatException.
					orderBean.setTotalFee(Float.parseFloat(parser.nextText()));
				} else if (TextUtils.equals(name, "generalfee")) {
					orderBean.setGeneralFee(Float.parseFloat(parser.nextText()));
				} else if (TextUtils.equals(name, "createdate")) {
					orderBean.setCreateDate(parser.nextText());
				} else if (TextUtils.equals(name, "paystatus")) {
					orderBean.setPayStatus(Integer.parseInt(parser.nextText()));
				} else if (TextUtils.equals(name, "paydate")) {
					orderBean.setPayDate(parser.nextText());
				} else if (TextUtils.equals(name, "ordertimeout")) {
					orderBean.setOrderTimeout(Integer.parseInt(parser.nextText()));
				} else if (TextUtils.equals(name, "product")) {
					// Links the shared productBean to the order. Because the same object is set,
					// it carries productid, productname and price whether they were read before
					// this tag or after it.
					orderBean.setProduct(productBean);
				} else if (TextUtils.equals(name, "productid")) {
					String productid = parser.nextText();
					if (productBean != null) {
						productBean.setId(productid);
					}
				} else if (TextUtils.equals(name, "productname")) {
					String productname = parser.nextText();
					if (productBean != null) {
						productBean.setName(productname);
					}
				} else if (TextUtils.equals(name, "price")) {
					String price = parser.nextText();
					if (productBean != null) {
						productBean.setSellingPrice(Float.parseFloat(price));
					}
				} else if (TextUtils.equals(name, "amount")) {
					orderBean.setAmount(Integer.parseInt(parser.nextText()));
				} else if (TextUtils.equals(name, "currentdate")) {
					orderBean.setCurrentDate(parser.nextText());
				}
			}
			// getEventType is checked instead of eventType because nextText above has already
			// moved the parser to the child's end tag.
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				String name = parser.getName();
				if (TextUtils.equals(name, "orderinfo")) {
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
