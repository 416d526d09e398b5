/*
 * Reads a table element made of item groups into Table objects added to the packet's table list.
 * Each group holds one h header and several r rows. A new Table and row list start at each opening
 * item tag, and on its closing tag the table is kept only if it received at least one row. The
 * closing table tag ends parsing.
 */
package com.torvodex.umtv.simplexmpp.protocol.record.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.record.packet.QueryRecordPacket;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.RecordIQ;
import com.torvodex.umtv.simplexmpp.protocol.record.packet.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryRecordRespParaser extends RecordRespParaser
{

	@Override
	public RecordIQ parase(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		QueryRecordPacket packet = new QueryRecordPacket("", "", 0, null);
		// This is the packet's own list, so adding to it fills the returned packet.
		List<Table> tables = packet.getTables();
		Table table = null;
		String tag;
		boolean isFinish = false;
		List<String> rs = null;
		while (!isFinish)
		{

			int eventType = parser.next();
			switch (eventType)
			{
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (TextUtils.equals(tag, "item"))
				{
					// Items without any r element are dropped. For example, three items where the
					// second has no rows give two tables.
					if (rs != null && rs.size() > 0)
					{
						table.setR(rs);
						tables.add(table);
					}
				}

				if (TextUtils.equals(tag, "table"))
				{
					isFinish = true;
				}
				break;
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (TextUtils.equals(tag, "item"))
				{
					table = new Table();
					rs = new ArrayList<>();
				}
				else if (TextUtils.equals(tag, "h"))
				{
					String tempH = parser.nextText();
					table.setH(tempH);
				}
				else if (TextUtils.equals(tag, "r"))
				{
					rs.add(parser.nextText());
				}
				break;
			default:
				break;
			}
		}
		return packet;
	}

}
