/*
 * Builds a set IQ that asks the profile application to add a profile. It holds one item with one
 * table: the header names the mobile and password columns, and the single row carries both values
 * XML-escaped and joined by a comma. The constructor fills everything, and only toJid addresses
 * it.
 */
package com.alverio.torvodex.protocol.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class RegisterPacket extends CommonInfoPacket
{
	public static final String APPLICATION = "profile";
	public static final String OPERATION = "add-profile";
	private static final String PARAMETER = "mobile,password";

	public RegisterPacket(String toJid, String imeiCode, String userPwd)
	{
		super(Type.set);
		List<Item> itemList = new ArrayList<Item>();
		Item item = new Item();
		Table table = new Table();
		List<Row> rowList = new ArrayList<Row>();
		
		Row r = new Row();
		r.setrValue(StringUtils.escapeForXML(imeiCode) + "," + StringUtils.escapeForXML(userPwd));
		rowList.add(r);
		table.setH(PARAMETER);
		table.setR(rowList);
		item.getTables().add(table);
		itemList.add(item);
		setType(Type.set);
		setApp(APPLICATION);
		setOper(OPERATION);
		setItems(itemList);
		setTo(toJid);
	}
}
