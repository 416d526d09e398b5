/*
 * Builds an org/modify-member set request from jid to service that changes a member's answer
 * number. Its single item holds two tables: one naming the profile id, and one pairing the member
 * id with the new answer number.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

public class ModifyPhoneAccountPacket extends CommonInfoPacket {

	public static final String OPERATION = "modify-member";
	public static final String APPLICATION = "org";

	public ModifyPhoneAccountPacket(String jid, String service,
			String answerNumber, String profileId, String memberId) {

		super(Type.set);

		List<Item> items = new ArrayList<Item>();
		Item item = new Item();

		Table table = new Table();
		List<Row> rowList = new ArrayList<Row>();
		table.setH("profile-id");
		Row row = new Row();
		row.setrValue(profileId);
		rowList.add(row);
		table.setR(rowList);
		item.getTables().add(table);

		Table table1 = new Table();
		List<Row> rowList1 = new ArrayList<Row>();
		table1.setH("member-id,answer-number");
		Row row1 = new Row();
		// Gives two fields for the two-column header; memberId 5 and answerNumber 42 produce
		// "5,42".
		row1.setrValue(memberId + "," + answerNumber);
		rowList1.add(row1);
		table1.setR(rowList1);
		item.getTables().add(table1);

		items.add(item);

		setType(Type.set);
		setApp(APPLICATION);
		setOper(OPERATION);
		setUser(profileId);
		setItems(items);
		setFrom(jid);
		setTo(service);
	}
}
