/*
 * Builds a get IQ for the sys application's confirm-vc operation, sending one row under the header
 * "mobile,vc". The first argument fills the mobile column and the second the vc column, both
 * XML-escaped and joined by a comma; only toJid addresses the packet.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class SetVertificationPacket extends CommonInfoPacket
{
	public SetVertificationPacket(String toJid, String imeiCode, String vertification)
	{
		super(Type.get);
		List<Item> itemList = new ArrayList<Item>();
		Item item = new Item();
		Table table = new Table();
		List<Row> rowList = new ArrayList<Row>();
		
		Row r = new Row();
		r.setrValue(StringUtils.escapeForXML(imeiCode) + "," + StringUtils.escapeForXML(vertification));
		rowList.add(r);
		table.setH(PARAMETER);
		table.setR(rowList);
		item.getTables().add(table);
		itemList.add(item);
		setType(Type.get);		
		setApp(APPLICATION);
		setOper(OPERATION);
		setItems(itemList);
		setTo(toJid);
	}
	
	private static final String PARAMETER = "mobile,vc";
	public static final String APPLICATION = "sys";
	public static final String OPERATION = "confirm-vc";
}
