/*
 * Reads a callpay result IQ into a CallPayPacket. The action attribute comes from the element the
 * parser stands on when parase is called. Events are then pulled until the closing item tag,
 * building a PayInfo from the payinfo children and storing it in a CallPayResponse that is
 * attached to the packet.
 */
package com.torvodex.umtv.simplexmpp.protocol.pay.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.bean.PayInfo;
import com.torvodex.umtv.simplexmpp.protocol.pay.packet.CallPayPacket;
import com.torvodex.umtv.simplexmpp.protocol.pay.packet.PayIQ;
import com.torvodex.umtv.simplexmpp.protocol.pay.response.CallPayResponse;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 请求付款
 * 
 * <iq id='' type='result' to='' from=''> <query xmlns='xp:iq:pay'
 * action='callpay'> <item> <payinfo> <orderid>orderid</orderid>
 * <paytypeid>paytypeid</paytypeid> <paymethodid>paymethodid</paymethodid>
 * <postdata>data</postdata> </payinfo> </item> </query> </iq>
 * 
 */
public class CallPayRespParaser extends PayRespParaser {

	@Override
	public PayIQ parase(XmlPullParser xpp) throws XmlPullParserException, IOException {
		CallPayPacket packet = new CallPayPacket();
		String action = xpp.getAttributeValue("", "action");
		packet.setAction(action);

		CallPayResponse response = new CallPayResponse();
		boolean done = false;
		PayInfo payInfo = null;
		// Child fields are assigned to the PayInfo created at the payinfo start tag, so they must
		// appear inside payinfo.
		while (!done) {
			int eventType = xpp.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (TextUtils.equals(name, "payinfo")) {
					payInfo = new PayInfo();
				} else if (TextUtils.equals(name, "orderid")) {
					payInfo.setOrderId(xpp.nextText());
				} else if (TextUtils.equals(name, "paytypeid")) {
					payInfo.setPayTypeId(xpp.nextText());
				} else if (TextUtils.equals(name, "paymethodid")) {
					payInfo.setPayMethodId(xpp.nextText());
				} else if (TextUtils.equals(name, "postdata")) {
					payInfo.setPostData(xpp.nextText());
				}
			}
			// Checks the parser's current event rather than eventType because nextText leaves the
			// parser on the field's end tag; those end tags match neither branch.
			if (xpp.getEventType() == XmlPullParser.END_TAG) {
				String name = xpp.getName();
				if (TextUtils.equals(name, "item")) {
					done = true;
				} else if (TextUtils.equals(name, "payinfo")) {
					response.setPayInfo(payInfo);
				}
			}
		}
		packet.setResponse(response);
		return packet;
	}

}
