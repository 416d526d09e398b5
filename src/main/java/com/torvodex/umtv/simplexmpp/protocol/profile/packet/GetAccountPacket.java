/*
 * Builds a get request to the profile application that looks up the user name for a mobile number,
 * sent to the given org server.
 */
package com.torvodex.umtv.simplexmpp.protocol.profile.packet;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.CommonInfoPacket;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 登录账号
 *
 */
public class GetAccountPacket extends CommonInfoPacket {

    public static final String APPLICATION = "profile";
    public static final String OPERATION = "get-user-name";
    private static final String PARAMETER = "mobile";


    /**
     * Only the target address is set; no from address and no user are given.
     */
    public GetAccountPacket(String mobile, String orgServer) {
        super(IQ.Type.get);

        List<Item> itemList = new ArrayList<>();
        Item item = new Item();

        Table table = new Table();
        List<Row> rows = new ArrayList<Row>();
        Row row = new Row();
        // The mobile number is the only column, so it is sent as given, with no check.
        row.setrValue(mobile);
        rows.add(row);
        table.setH(PARAMETER);

        table.setR(rows);
        item.getTables().add(table);

        itemList.add(item);

        setApp(APPLICATION);
        setOper(OPERATION);
        setItems(itemList);

        setTo(orgServer);
    }
}
