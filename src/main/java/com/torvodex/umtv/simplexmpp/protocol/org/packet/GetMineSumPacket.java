/*
 * Builds a get request to the org application for the member summary of a user name. It is sent as
 * three identical items, each with an empty etag and one table holding a single user-name row.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取自己或者好友的信息
 *
 */
public class GetMineSumPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String OPERATION = "get-member-summary-jid";
    private static final String PARAMETER = "user-name";

    /**
     * userName goes into every row unchanged; from and to become the packet addresses.
     */
    public GetMineSumPacket(String from, String to, String userName) {
        super(Type.get);

        List<Item> itemList = new ArrayList<>();
        Item item = new Item();
        // The etag is set to the empty string on each item rather than left unset.
        item.setEtag("");

        Table table = new Table();
        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        row.setrValue(userName);
        rows.add(row);
        table.setH(PARAMETER);
        table.setR(rows);
        item.getTables().add(table);

        Item item1 = new Item();
        item1.setEtag("");

        Table table1 = new Table();
        List<Row> rows1 = new ArrayList<>();
        Row row1 = new Row();
        row1.setrValue(userName);
        rows1.add(row1);
        table1.setH(PARAMETER);
        table1.setR(rows1);
        item1.getTables().add(table1);

        Item item2 = new Item();
        item2.setEtag("");

        Table table2 = new Table();
        List<Row> rows2 = new ArrayList<>();
        Row row2 = new Row();
        row2.setrValue(userName);
        rows2.add(row2);
        table2.setH(PARAMETER);
        table2.setR(rows2);
        item2.getTables().add(table2);

        // All three items are added in order, so the request carries the user name three times.
        itemList.add(item);
        itemList.add(item1);
        itemList.add(item2);

        // Repeats the get type from super; no user is set on this packet.
        setType(Type.get);
        setApp(APPLICATION);
        setOper(OPERATION);
        setItems(itemList);

        setFrom(from);
        setTo(to);
    }
}
