/*
 * Parses an SMS-balance response into a QuerySmsBalancePacket. The packet carries one Item built
 * from the account-type, account-id, sms and call attributes of the item tag. Parsing ends at the
 * first closing item tag, and the item is attached only if an opening item tag was seen.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.record.packet.QuerySmsBalancePacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.RecordIQ;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuerySmsBalanceParaser extends RecordRespParaser
{

	@Override
	public RecordIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		QuerySmsBalancePacket packet = new QuerySmsBalancePacket("", "");
		QuerySmsBalancePacket.Item item = null;
		boolean isFinish = false;
		while (!isFinish)
		{

			int eventType = parser.next();
			switch (eventType)
			{
			case XmlPullParser.END_TAG:

				String tag = parser.getName();
				if (TextUtils.equals(tag, "item"))
				{
					isFinish = true;
				}
				break;
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (TextUtils.equals(tag, "item"))
				{
					item = new QuerySmsBalancePacket.Item();
					String accountType = parser.getAttributeValue("", "account-type");
					String id = parser.getAttributeValue("", "account-id");
					String sms = parser.getAttributeValue("", "sms");
					String call = parser.getAttributeValue("", "call");
					item.setAccount_type(accountType);
					item.setAccount_id(id);
					// Integer.valueOf throws NumberFormatException when call or sms is missing or
					// not a decimal number.
					item.setCall(Integer.valueOf(call));
					item.setSms(Integer.valueOf(sms));
				}
				break;
			default:
				break;
			}
		}
		// Without an opening item tag, the packet is returned with no item set.
		if (item != null)
		{
			packet.setItem(item);
		}
		return packet;
	}

}
