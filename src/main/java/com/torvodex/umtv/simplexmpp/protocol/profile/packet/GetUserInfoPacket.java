/*
 * Builds a profile/get-profile-summary request from jid to service that asks about several users
 * at once. Each UserInfo becomes its own item, holding a one-row profile-id table and that user's
 * etag.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import com.torvodex.umtv.simplexmpp.db.account.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class GetUserInfoPacket extends CommonInfoPacket {

	public static final String APPLICATION = "profile";
	public static final String OPERATION = "get-profile-summary";
	private static final String PARAMETER1 = "profile-id";
	private static final String PARAMETER2 = "etag";

	public GetUserInfoPacket(String jid, String service, List<UserInfo> users) {
		super(Type.get);
		List<Item> itemList = new ArrayList<Item>();

		// A null or empty list still sends the packet, with an empty item list.
		if (null != users && users.size() > 0) {
			for (UserInfo user : users) {
				Item item = new Item();
				Table table = new Table();
				List<Row> rowList = new ArrayList<Row>();
				Row row = new Row();
				// Appending "" turns the profile id into a string, whatever its type.
				row.setrValue(user.getProfileId() + "");
				rowList.add(row);

				table.setH(PARAMETER1);
				table.setR(rowList);

				item.getTables().add(table);
				item.setEtag(user.getEtag());

				itemList.add(item);
			}
		}

		setApp(APPLICATION);
		setOper(OPERATION);
		setItems(itemList);
		setFrom(jid);
		setTo(service);
	}

}
