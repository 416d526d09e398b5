/*
 * Builds a get request for the member summaries of a department, with an etag on the item and one
 * row giving the id and root type.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 获取组织部门电话
 *
 */
public class GetDeptOrgMembPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String OPERATION = "get-all-member-summary-dept";
    private static final String PARAMETER = "dept-id,root-type";


    public GetDeptOrgMembPacket(String from, String to, String etag, String orgId, int rootType) {
        super(IQ.Type.get);

        List<Item> itemList = new ArrayList<>();
        Item item = new Item();
        // The caller's etag rides on the single item unchanged.
        item.setEtag(etag);

        Table table = new Table();
        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        // The orgId argument fills the dept-id column, so orgId "42" with rootType 1 gives "42,1".
        row.setrValue(orgId + "," + rootType);
        rows.add(row);
        table.setH(PARAMETER);
        table.setR(rows);
        item.getTables().add(table);

        itemList.add(item);
        setType(Type.get);
        setApp(APPLICATION);
        setOper(OPERATION);
        // Unlike most requests here, no user is set.
        setItems(itemList);

        setFrom(from);
        setTo(to);
    }
}
