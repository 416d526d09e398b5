/*
 * Builds a sys/get-vc get request sent to toJid, carrying one phone number as the only row under
 * the "mobile" header, in the same Item, Table and Row nesting the other CommonInfoPacket requests
 * use.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import java.util.ArrayList;
import java.util.List;

public class GetVertificationPacket extends CommonInfoPacket {

	public static final String OPERATION = "get-vc";
	public static final String APPLICATION = "sys";

	private static final String PARAMETER = "mobile";

	public GetVertificationPacket(String toJid, String phoneNumber) {
		super(Type.get);

		List<Item> items = new ArrayList<Item>();
		Item item = new Item();
		Table table = new Table();
		List<Row> rowList = new ArrayList<Row>();
		Row row = new Row();
		row.setrValue(phoneNumber);
		rowList.add(row);

		table.setH(PARAMETER);
		table.setR(rowList);

		item.getTables().add(table);
		items.add(item);

		setType(Type.get);
		setApp(APPLICATION);
		setOper(OPERATION);
		setItems(items);
		setTo(toJid);

	}

}
