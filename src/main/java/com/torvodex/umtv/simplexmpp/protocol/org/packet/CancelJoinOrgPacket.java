/*
 * Builds a set request to the org application that withdraws a pending membership application,
 * identified by its application id in a one-row table.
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
 * 取消申请加入组织
 *
 */
public class CancelJoinOrgPacket extends CommonInfoPacket {

    public static final String APPLICATION = "org";
    public static final String OPERATION = "remove-member-apply";
    public static final String SER = "cancel-member-apply";
    private static final String PARAMETER = "member-apply-id";

    /**
     * The member argument is the application id placed under member-apply-id, while user is passed
     * to setUser.
     */
    public CancelJoinOrgPacket(String from, String to, String member,String user) {
        super(IQ.Type.set);

        List<Item> itemList = new ArrayList<>();
        Item item = new Item();

        Table table = new Table();
        List<Row> rows = new ArrayList<>();
        Row row = new Row();
        row.setrValue(member);
        rows.add(row);
        table.setH(PARAMETER);

        table.setR(rows);
        item.getTables().add(table);

        itemList.add(item);

        setApp(APPLICATION);
        setOper(OPERATION);
        // The service value cancel-member-apply differs from the operation remove-member-apply,
        // and both are sent.
        setSer(SER);
        setUser(user);
        setItems(itemList);

        setFrom(from);
        setTo(to);
    }
}
