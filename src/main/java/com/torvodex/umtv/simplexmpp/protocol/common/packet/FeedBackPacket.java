/*
 * Builds a feedback request on the common info packet. Only the add operation is filled in, as one
 * item holding one table whose header names the columns and whose single row carries the matching
 * values.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 反馈信息
 *
 */
public class FeedBackPacket extends CommonInfoPacket {

    public static final String APPLICATION = "feedback";
    public static final String OPERATION_ADD = "add-feedback";
    private static final String PARAMETER_ADD = "profile-id,text";
    public static final int OPER_TYPE_ADD = 0x0000;
    public static final int OPER_TYPE_MODIFY = OPER_TYPE_ADD + 0x0001;
    public static final int OPER_TYPE_DELETE = OPER_TYPE_ADD + 0x0002;
    public static final int OPER_TYPE_QUERY = OPER_TYPE_ADD + 0x0003;


    public FeedBackPacket(IQ.Type type) {
        super(type);
    }

    /**
     * Only OPER_TYPE_ADD fills the packet; any other value leaves just the get type set, with no
     * app, operation, items or addresses.
     */
    public FeedBackPacket(String from, String to, String middle, String userId, int feedBackOperType) {
        super(IQ.Type.get);
        if (feedBackOperType == FeedBackPacket.OPER_TYPE_ADD) {
            List<Item> itemList = new ArrayList<Item>();
            Item item = new Item();

            Table table = new Table();
            List<Row> rows = new ArrayList<Row>();
            Row row = new Row();
            // Values follow the header order profile-id then text, so userId "u1" and middle "hi"
            // give the row "u1,hi".
            row.setrValue(userId + "," + middle);
            rows.add(row);
            table.setH(PARAMETER_ADD);

            table.setR(rows);
            item.getTables().add(table);

            itemList.add(item);
            setType(IQ.Type.set);
            setApp(APPLICATION);
            setOper(OPERATION_ADD);
            setUser(userId);
            setItems(itemList);
            setFrom(from);
            setTo(to);
        }
    }
}
