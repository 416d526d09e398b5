/*
 * Builds an org/get-member-mobile request that looks up a member by phone number, sending one row
 * under the "mobile" header.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import com.torvodex.umtv.simplexmpp.ServiceDomain;
import com.torvodex.umtv.simplexmpp.protocol.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class GetProfilePacket extends CommonInfoPacket {

	public static final String OPERATION = "get-member-mobile";
	public static final String APPLICATION = "org";

	private static final String PARAMETER = "mobile";

	public GetProfilePacket(String phoneNumber) {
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

		setApp(APPLICATION);
		setOper(OPERATION);
		setItems(items);
		// The sender and recipient are read from the XmppManager singleton and from ServiceDomain
		// during construction. They therefore reflect the session at the time the packet is built,
		// not the time it is sent.
		setFrom(XmppManager.getInstance().getUserJid());
		setTo(ServiceDomain.getServiceGroup());

	}

}
