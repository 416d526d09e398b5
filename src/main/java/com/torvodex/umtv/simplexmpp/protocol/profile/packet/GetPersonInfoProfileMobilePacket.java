package com.torvodex.umtv.simplexmpp.protocol.profile.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.ProfileTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 按手机号获取用户信息的包
 * 
 */

public class GetPersonInfoProfileMobilePacket extends CommonInfoPacket {

	public static final String APPLICATION = "profile";

	public static final String OPERATION = "get-profile";

	private static final String PARAMETER = "mobile";
	
	private static final String NEED_PARAMETER = "profile-id,mobile,avatar,name,sex";
	
	/**
	 * mobiles must not be null, and each mobile number becomes one "mobile" row. Only the target
	 * service is set; there is no from address.
	 */
	public GetPersonInfoProfileMobilePacket(String service, List<String> mobiles) {
		
		super(Type.get);
		List<Item> items = new ArrayList<Item>();
		Item item = new Item();
		ProfileTable table = new ProfileTable();
		List<Row> rowList = new ArrayList<Row>();
		
		for(int i = 0 ; i < mobiles.size(); i++){
			Row row = new Row();
			row.setrValue(mobiles.get(i));
			rowList.add(row);
		}

		// The comma-separated NEED_PARAMETER string goes into the ProfileTable's P field,
		// alongside the H header.
		table.setP(NEED_PARAMETER);
		table.setH(PARAMETER);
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
