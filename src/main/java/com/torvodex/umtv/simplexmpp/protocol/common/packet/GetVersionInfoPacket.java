/*
 * Builds a sys/get-version get request to the given service address that reports the client
 * platform code and the current version in a single row.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import java.util.ArrayList;
import java.util.List;

public class GetVersionInfoPacket extends CommonInfoPacket {

	public static final String APPLICATION = "sys";
	public static final String OPERATION = "get-version";

	private static final String PARAMETER1 = "type";
	private static final String PARAMETER2 = "version";

	private static final int ADNROID_TYPE = 2;

	public GetVersionInfoPacket(String currentVersion, String service) {
		super(Type.get);
		List<Item> items = new ArrayList<Item>();
		Item item = new Item();
		Table table = new Table();
		List<Row> rowList = new ArrayList<Row>();
		Row row = new Row();
		// The row lines up field by field with the "type,version" header; with currentVersion
		// "1.3" the row is "2,1.3".
		row.setrValue(ADNROID_TYPE + "," + currentVersion);
		rowList.add(row);

		table.setH(PARAMETER1 + "," + PARAMETER2);
		table.setR(rowList);

		item.getTables().add(table);
		items.add(item);

		setType(Type.get);
		setApp(APPLICATION);
		setOper(OPERATION);
		setItems(items);
		setTo(service);

	}

}
