/*
 * Builds a profile/get-profile get request to a service for a batch of user ids, asking for a
 * chosen set of columns for each user. The public constructor fixes the lookup header to
 * profile-id and the columns to profile-id, avatar, name and sex. Subclasses can pass their own
 * header and columns through the protected constructor.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.ProfileTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 获取用户信息的包
 * 
 */

public class GetPersonInfoProfilePacket extends CommonInfoPacket {

	public static final String APPLICATION = "profile";

	public static final String OPERATION = "get-profile";

	private static final String PARAMETER = "profile-id";
	
	private static final String NEED_PARAMETER = "profile-id,avatar,name,sex";
	
	public GetPersonInfoProfilePacket(String service,List<String> userIds) {
		this(service, userIds, PARAMETER, NEED_PARAMETER);
	}

	/** One row a value under the header parameter, asking for the needParameter columns. */
	protected GetPersonInfoProfilePacket(String service, List<String> userIds, String parameter, String needParameter) {
		
		super(Type.get);
		List<Item> items = new ArrayList<Item>();
		Item item = new Item();
		ProfileTable table = new ProfileTable();
		List<Row> rowList = new ArrayList<Row>();
		
		// Adds one row per id in list order. An empty list sends a table with no rows, and a null
		// list throws NullPointerException.
		for(int i = 0 ; i < userIds.size(); i++){
			Row row = new Row();
			row.setrValue(userIds.get(i));
			rowList.add(row);
		}

		// The comma-separated needParameter string goes into the ProfileTable's P field,
		// alongside the H header.
		table.setP(needParameter);
		table.setH(parameter);
		table.setR(rowList);
		
		item.getTables().add(table);
		items.add(item);

		setType(Type.get);
		setApp(APPLICATION);
		setOper(OPERATION);
		setItems(items);
		// Only the recipient is set here; no sender is set.
		setTo(service);
	}

}
