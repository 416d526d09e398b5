/*
 * Collects every item element inside an ecommerce element into a QueryAccountPacket, one Item per
 * item tag. Each Item is filled from the attributes of its opening tag and appended to the list
 * when its tag closes. The closing ecommerce tag stores the list in the packet and ends the loop.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryAccountPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.RecordIQ;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryAccountParaser extends RecordRespParaser
{

	@Override
	public RecordIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		QueryAccountPacket packet = new QueryAccountPacket(null);
		String tag;
		QueryAccountPacket.Item item = null;
		boolean isFinish = false;
		List<QueryAccountPacket.Item> addDatas = new ArrayList<>();
		while (!isFinish)
		{

			int eventType = parser.next();
			switch (eventType)
			{
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (TextUtils.equals(tag, "item"))
				{
					// Appends the Item opened most recently, so the list keeps the document order
					// of the item tags.
					addDatas.add(item);
				}
				else if (TextUtils.equals(tag, "ecommerce"))
				{
					packet.setItems(addDatas);
					isFinish = true;
				}
				break;
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (TextUtils.equals(tag, "item"))
				{
					// Each Item comes from packet.getItem(). Whether every call yields a new
					// instance is up to QueryAccountPacket.
					item = packet.getItem();
					String accountType = parser.getAttributeValue("", "accountType");
					String id = parser.getAttributeValue("", "id");
					// Integer.valueOf throws NumberFormatException when sms or call is missing or
					// not a decimal number, and that aborts the whole parse.
					int sms = Integer.valueOf(parser.getAttributeValue("", "sms"));
					int call = Integer.valueOf(parser.getAttributeValue("", "call"));
					item.setAccountType(accountType);
					item.setId(id);
					item.setSms(sms);
					item.setCall(call);
				}
				break;
			default:
				break;
			}
		}
		return packet;
	}

}
