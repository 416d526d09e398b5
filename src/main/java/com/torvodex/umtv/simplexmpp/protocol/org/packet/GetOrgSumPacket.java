/*
 * Builds an org/get-org-summary request from jid to service that lists one or more organization
 * ids, with the profile id set as the packet's user.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

public class GetOrgSumPacket extends CommonInfoPacket {

	public static final String OPERATION = "get-org-summary";
	public static final String APPLICATION = "org";

	private static final String PARAMETER = "org-id";

	public GetOrgSumPacket(String jid, String service, List<String> orgId,
			String profileId) {
		super(Type.get);
		List<Item> items = new ArrayList<Item>();

		Item item1 = new Item();

		Table table = new Table();
		List<Row> rowList = new ArrayList<Row>();

		// Adds one row per id in list order, all under a single org-id table. An empty list sends
		// a table with no rows, and a null list throws NullPointerException.
		for (String string : orgId) {
			Row row1 = new Row();
			row1.setrValue(string);
			rowList.add(row1);
		}

		table.setH(PARAMETER);
		table.setR(rowList);

		item1.getTables().add(table);

		items.add(item1);

		// Unlike the sibling packets, this constructor never calls setType, so the request type
		// comes only from super(Type.get).
		setApp(APPLICATION);
		setOper(OPERATION);
		setUser(profileId);
		setItems(items);
		setFrom(jid);
		setTo(service);
	}
}
