/*
 * Builds a get IQ for the org application's search-org-summary operation, carrying one row of name
 * pattern, start index and page size. userId fills the user field and the two JIDs address the
 * packet.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class SearchOrgPacket extends CommonInfoPacket {


    public SearchOrgPacket(String userJid, String serverJid, String userId,
                           String text, int page, int pageCount) {
        super(Type.get);
        List<Item> items = new ArrayList<Item>();
        Item item = new Item();
        Table table = new Table();
        List<Row> rows = new ArrayList<Row>();
        Row row = new Row();
        // The text is XML-escaped and wrapped in % signs on both sides, and page is sent as the
        // start index exactly as given. For text "dev", page 2 and pageCount 20, the row is
        // "%dev%,2,20".
        row.setrValue("%" + StringUtils.escapeForXML(text) + "%" + "," + page + "," + pageCount);
        rows.add(row);
        table.setH(PARAMETER);
        table.setR(rows);
        item.getTables().add(table);
        items.add(item);
        setApp(APPLICATION);
        setOper(OPERATION);
        setUser(userId);
        setItems(items);
        setFrom(userJid);
        setTo(serverJid);
    }

    private static final String PARAMETER = "name,start-index,page-size";

    public static final String APPLICATION = "org";

    public static final String OPERATION = "search-org-summary";

}
