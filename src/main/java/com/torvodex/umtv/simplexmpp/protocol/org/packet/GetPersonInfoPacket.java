/*
 * Builds an org/get-member-profile get request from jid to service for one profile id, tagged with
 * the caller's member etag. It uses the same operation as GetOrgMembPacket but sends a single item
 * and sets no packet-level user.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 获取个人信息的包
 * 
 */
public class GetPersonInfoPacket extends CommonInfoPacket {

	public static final String OPERATION = "get-member-profile";
	public static final String APPLICATION = "org";

	private static final String PARAMETER = "profile-id";

	public GetPersonInfoPacket(String jid, String service, String profileId,
			String memberEtag) {
		super(Type.get);
		List<Item> items = new ArrayList<Item>();
		Item item = new Item();
		// The etag is carried on the item, next to the one-row profile-id table.
		item.setEtag(memberEtag);
		Table table = new Table();
		List<Row> rowList = new ArrayList<Row>();
		Row row = new Row();
		row.setrValue(profileId);
		rowList.add(row);

		table.setH(PARAMETER);
		table.setR(rowList);
		item.getTables().add(table);
		items.add(item);

		setType(Type.get);
		setApp(APPLICATION);
		setOper(OPERATION);
		setItems(items);
		setFrom(jid);
		setTo(service);
	}

}
