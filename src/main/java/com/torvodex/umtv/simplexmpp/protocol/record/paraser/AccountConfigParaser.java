/*
 * Turns the child elements of an account-config IQ into an AccountConfigPacket that holds a single
 * item, reading pull-parser events until the closing item tag. The attributes on the opening item
 * tag seed the item. Its status, desp, code, text, type and value child elements then fill in or
 * overwrite its fields. Other elements are passed over.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.record.packet.AccountConfigPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.RecordIQ;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccountConfigParaser extends RecordRespParaser
{

	@Override
	public RecordIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		String tag;
		// The packet is built as a get-type IQ with a null second argument, and only its items
		// list is filled here.
		AccountConfigPacket packet = new AccountConfigPacket(IQ.Type.get, null);
		AccountConfigPacket.Item item = null;
		List<AccountConfigPacket.Item> items = new ArrayList<>();
		boolean isFinish = false;
		while (!isFinish)
		{

			int eventType = parser.next();
			switch (eventType)
			{
			case XmlPullParser.END_TAG:

				tag = parser.getName();
				// The first closing item tag stores the list and ends the loop, so the list holds
				// one entry. If no opening item tag came first, that entry is null.
				if (TextUtils.equals(tag, "item"))
				{
					items.add(item);
					packet.setItems(items);
					isFinish = true;
				}
				break;
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				// The type, value and islocal attributes on item are set first; child type or value
				// elements read later replace them.
				if (TextUtils.equals(tag, "item"))
				{
					// The item comes from packet.getItem() rather than a constructor, so its
					// fields are set on whatever instance the packet hands out.
					item = packet.getItem();
					String type = parser.getAttributeValue("", "type");
					String value = parser.getAttributeValue("", "value");
					item.setType(type);
					item.setValue(value);
					item.setIslocal(parser.getAttributeValue("", "islocal"));
				}
				else if (TextUtils.equals(tag, "status"))
				{
					// parseInt throws NumberFormatException on empty or non-numeric status text,
					// which aborts the whole parse.
					int status = Integer.parseInt(parser.nextText());
					item.setStatus(status);
				}
				else if (TextUtils.equals(tag, "desp"))
				{
					String desp = parser.nextText();
					item.setDesp(desp);
				}
				else if (TextUtils.equals(tag, "code"))
				{
					String code = parser.nextText();
					item.setCode(code);
				}
				else if (TextUtils.equals(tag, "text"))
				{
					String text = parser.nextText();
					item.setText(text);
				}
				else if (TextUtils.equals(tag, "type"))
				{
					String type = parser.nextText();
					item.setType(type);
				}
				else if (TextUtils.equals(tag, "value"))
				{
					String value = parser.nextText();
					item.setValue(value);
				}
				break;
			default:
				break;
			}
		}
		return packet;
	}

}
