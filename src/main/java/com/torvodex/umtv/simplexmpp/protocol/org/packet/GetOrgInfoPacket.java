/*
 * Builds a get request for information on several organisations, one row per organisation id, all
 * in one table headed org-id.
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
 * 获取指定组织信息
 *
 */
public class GetOrgInfoPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String OPERATION = "get-org";
    private static final String PARAMETER = "org-id";


    /**
     * The parameter order is user, orgs, from, to, unlike most builders here, which start with
     * from and to.
     */
    public GetOrgInfoPacket(String user, List<String> orgs, String from, String to) {
        super(IQ.Type.get);

        List<Item> itemList = new ArrayList<>();
        Item item = new Item();

        Table table = new Table();
        List<Row> rows = new ArrayList<>();
        // Ids keep list order, so ["a","b"] gives rows "a" and "b". An empty list sends a table
        // with no rows, and a null list throws NullPointerException.
        for (String org : orgs) {
            Row row = new Row();
            row.setrValue(org);
            rows.add(row);
        }
        table.setH(PARAMETER);
        table.setR(rows);
        item.getTables().add(table);

        itemList.add(item);

        setType(Type.get);
        setApp(APPLICATION);
        setOper(OPERATION);
        setUser(user);
        setItems(itemList);

        setFrom(from);
        setTo(to);
    }

}
