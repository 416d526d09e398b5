/*
 * Builds an org/get-all-member-summary-profile get request from jid to service. It sends three
 * items, each carrying the same one-row profile-id table and tagged with etag1, etag2 and etag3 in
 * order. The profile id is also set as the packet's user.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

public class GetOrgMembSumPacket extends CommonInfoPacket {

	public static final String OPERATION = "get-all-member-summary-profile";
	public static final String APPLICATION = "org";

	private static final String PARAMETER = "profile-id";

	public GetOrgMembSumPacket(String jid, String service, String etag1,
			String etag2, String etag3, String profileId) {

		super(Type.get);
		List<Item> items = new ArrayList<Item>();

		// Each item needs its own Table, Row list and Row. The three blocks differ only in the
		// etag they carry.
		Item item1 = new Item();
		item1.setEtag(etag1);

		Table table1 = new Table();
		List<Row> rowList1 = new ArrayList<Row>();
		Row row1 = new Row();
		row1.setrValue(profileId);
		rowList1.add(row1);

		table1.setH(PARAMETER);
		table1.setR(rowList1);

		item1.getTables().add(table1);

		Item item2 = new Item();
		item2.setEtag(etag2);

		Table table2 = new Table();
		List<Row> rowList2 = new ArrayList<Row>();
		Row row2 = new Row();
		row2.setrValue(profileId);
		rowList2.add(row2);

		table2.setH(PARAMETER);
		table2.setR(rowList2);

		item2.getTables().add(table2);

		Item item3 = new Item();
		item3.setEtag(etag3);

		Table table3 = new Table();
		List<Row> rowList3 = new ArrayList<Row>();
		Row row3 = new Row();
		row3.setrValue(profileId);
		rowList3.add(row3);

		table3.setH(PARAMETER);
		table3.setR(rowList3);

		item3.getTables().add(table3);

		items.add(item1);
		items.add(item2);
		items.add(item3);

		setType(Type.get);
		setApp(APPLICATION);
		setOper(OPERATION);
		// setUser repeats the profile id at packet level, in addition to the rows inside each
		// item.
		setUser(profileId);
		setItems(items);
		setFrom(jid);
		setTo(service);

	}

}
