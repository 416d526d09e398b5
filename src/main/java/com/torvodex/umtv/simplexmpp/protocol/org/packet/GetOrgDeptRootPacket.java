/*
 * Builds a get request to the org application for root department data of a profile, with the
 * caller's etag on the one item and the profile id as both row and user.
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
 * 获取组织根部门信息
 *
 */
public class GetOrgDeptRootPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String OPERATION = "get-dept-root";
    private static final String PARAMETER = "profile-id";


    public GetOrgDeptRootPacket(String from, String to, String etag, String profileId) {
        super(IQ.Type.get);

        List<Item> itemList = new ArrayList<>();
        Item item = new Item();
        // The etag goes on the item unchanged.
        item.setEtag(etag);

        Table table = new Table();
        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        // There is a single column, profile-id, so the row is the bare id.
        row.setrValue(profileId);
        rows.add(row);
        table.setH(PARAMETER);
        table.setR(rows);
        item.getTables().add(table);

        itemList.add(item);

        // The get type is set again after super, and the user matches the row value.
        setType(Type.get);
        setApp(APPLICATION);
        setOper(OPERATION);
        setUser(profileId);
        setItems(itemList);

        setFrom(from);
        setTo(to);
    }
}
