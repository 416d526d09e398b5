/*
 * Builds an org/get-member-profile get request from jid to service for one profile id. It sends
 * four items, each holding the same single-row profile-id table. The first three items carry the
 * side, sort and member etags in that order, and the fourth carries none. The profile id is also
 * set as the packet's user.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

public class GetOrgMembPacket extends CommonInfoPacket {
	
	public static final String OPERATION = "get-member-profile";
	public static final String APPLICATION = "org";
	
	private static final String PARAMETER = "profile-id";
	
	public GetOrgMembPacket(String jid, String service,String sideEtag,String sortEtag,String memberEtag,String profileId){
		
		super(Type.get);
		List<Item> items = new ArrayList<Item>();
		
		// Each item gets its own Table, Row list and Row rather than sharing one. The four blocks
		// differ only in which etag they carry.
		Item item1 = new Item();
		item1.setEtag(sideEtag);
		Table table1 = new Table();
		List<Row> rowList1 = new ArrayList<Row>();
		Row row1 = new Row();
		row1.setrValue(profileId);
		rowList1.add(row1);
		
		table1.setH(PARAMETER);
		table1.setR(rowList1);
		
		item1.getTables().add(table1);
		
		Item item2 = new Item();
		item2.setEtag(sortEtag);
		Table table2 = new Table();
		List<Row> rowList2 = new ArrayList<Row>();
		Row row2 = new Row();
		row2.setrValue(profileId);
		rowList2.add(row2);
		
		table2.setH(PARAMETER);
		table2.setR(rowList2);
		
		item2.getTables().add(table2);
		
		Item item3 = new Item();
		item3.setEtag(memberEtag);
		Table table3 = new Table();
		List<Row> rowList3 = new ArrayList<Row>();
		Row row3 = new Row();
		row3.setrValue(profileId);
		rowList3.add(row3);
		table3.setH(PARAMETER);
		table3.setR(rowList3);
		
		item3.getTables().add(table3);
		
		// There is no setEtag call here, so this item is sent without an etag set by this
		// constructor.
		Item item4 = new Item();

		Table table4 = new Table();
		List<Row> rowList4 = new ArrayList<Row>();
		Row row4 = new Row();
		row4.setrValue(profileId);
		rowList4.add(row4);
		table4.setH(PARAMETER);
		table4.setR(rowList4);
		
		item4.getTables().add(table4);
		
		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		
		setType(Type.get);
		setApp(APPLICATION);
		setOper(OPERATION);
		// setUser repeats the profile id at packet level, in addition to the rows.
		setUser(profileId);
		setItems(items);
		setFrom(jid);
		setTo(service);
		
	}
	
	

}
