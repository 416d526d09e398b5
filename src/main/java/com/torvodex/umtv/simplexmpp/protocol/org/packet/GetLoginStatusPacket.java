/*
 * Builds a get request to the org application for a profile's login status, sending the profile id
 * both as the only row and as the packet user.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取用户的登录状态
 */
public class GetLoginStatusPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String OPERATION = "get-login-status";
    private static final String PARAMETER = "profile-id";


    /**
     * There is no null or empty check, so whatever profileId is given is sent.
     */
    public GetLoginStatusPacket(String from, String to, String profileId) {
        super(Type.get);

        List<Item> itemList = new ArrayList<>();
        Item item = new Item();

        Table table = new Table();
        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        // The single-column header profile-id means the row is the bare id with no commas.
        row.setrValue(profileId);
        rows.add(row);
        table.setH(PARAMETER);
        table.setR(rows);
        item.getTables().add(table);

        itemList.add(item);

        setApp(APPLICATION);
        setOper(OPERATION);
        setUser(profileId);
        setItems(itemList);

        setFrom(from);
        setTo(to);
    }
}
